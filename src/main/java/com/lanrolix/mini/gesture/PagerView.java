/*
 * Horizontal pager of full-screen photo pages built on a scrollable scene node. setPages creates
 * one hidden child per page, shows the current one and lays out the scroll edges. Drags reach a
 * DragController through onDragMove and onDragRelease, and scrolling calls back into scrollTo and
 * scrollToAndStop, which act according to the status field. Pinches go through a PageScaleListener
 * that sets the scaling status; settleScale then installs zoomed edges or returns to the normal
 * layout. layoutEdges derives leftEdgeX, centerX, rightEdgeX and farEdgeX from currentPage and
 * pageCount, and page snapping compares positions against them, so it has to run again whenever
 * currentPage changes.
 */
package com.lanrolix.mini.gesture;

import android.util.Log;

import com.lanrolix.mini.gallery.EdgeBounceScroller;
import com.lanrolix.mini.gallery.PhotoItem;
import com.lanrolix.mini.gallery.animation.AnimatedPhotoNode;
import com.lanrolix.mini.scene.BigPictureSceneManager;
import com.lanrolix.opengl.bean.Vector3f;
import com.lanrolix.opengl.entity.GLSceneController;
import com.lanrolix.opengl.entity.SceneNode;
import com.lanrolix.opengl.modifier.EntityModifier;
import com.lanrolix.opengl.modifier.TimedModifier;
import com.lanrolix.opengl.scroll.ScrollableNode;
import com.lanrolix.opengl.util.Logger;

import java.util.List;

public abstract class PagerView extends ScrollableNode {

    /**
     * Page data as given to setPages. findCurrentPage uses an index into this list directly as a
     * child index, so children are expected in the same order.
     */
    private List pages;
    private PageScaleListener scaleListener;
    private DragController scrollHelper;
    /**
     * One of the VIEWPAGER_STATUS constants; scrollTo, scrollToAndStop and snapToPage each branch
     * on it.
     */
    private int status = VIEWPAGER_STATUS_NORMAL;

    private int columnCount;
    private int rowCount;

    private float cellWidth;
    private float cellHeight;

    private float horizontalGap;
    private float verticalGap;

    private float leftMargin;
    private float topMargin;
    private float extraMargin;

    /**
     * Index used for both pages and getChildren(). resetPages and removeCurrentPage index children
     * with it directly, so it must lie within the child list when they run.
     */
    private int currentPage;
    /**
     * Set from pages.size() in setPages and decremented by removeCurrentPage. The edge and
     * page-index logic reads this count, not the child count.
     */
    private int pageCount;


    public PagerView(GLSceneController glSceneController) {
        super(glSceneController);
        setThisWithNoTexture(true);
        setMoveAble(true);
        setScaleAble(true);
        setUseIndexDraw(true);
        initHelpers();
    }

    /**
     * Replacing both helpers restarts the scale factor at 1 and discards the drag state.
     * resetPages and removeCurrentPage rely on this when they rebuild the pager.
     */
    private void initHelpers() {
        scaleListener = new PageScaleListener(this);
        setOnScaleGestureListener(scaleListener);
        scrollHelper = new DragController(this);
    }

    public List getPages() {
        return this.pages;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getRightEdgeX() {
        return rightEdgeX;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCellWidth(float width) {
        this.cellWidth = width;
    }

    public void setCellHeight(float height) {
        this.cellHeight = height;
    }

    public float getLeftMargin() {
        return leftMargin;
    }

    public void setLeftMargin(float margin) {
        this.leftMargin = margin;
    }

    public float getExtraMargin() {
        return this.extraMargin;
    }

    public void setExtraMargin(float margin) {
        this.extraMargin = margin;
    }

    public void setVerticalGap(float gap) {
        this.verticalGap = gap;
    }

    public void setHorizontalGap(float gap) {
        this.horizontalGap = gap;
    }

    public int getColumnCount() {
        return this.columnCount;
    }

    public void setColumnCount(int count) {
        this.columnCount = count;
    }

    /**
     * columnCount, cellWidth and cellHeight must all be positive beforehand; otherwise the call
     * returns without storing pages.
     */
    public void setPages(List pages) {
        if (columnCount <= 0 || cellWidth <= 0 || cellHeight <= 0) {
            return;
        }

        this.pages = pages;

        if (pages != null && pages.size() > 0) {
            // Ceiling division; for example, 7 pages in 3 columns give 2 + 1 = 3 rows.
            rowCount = pages.size() / columnCount + (pages.size() % columnCount > 0 ? 1 : 0);
            // The pager spans 2×2, the full -1..1 range, so firstItemY = 1 - 2/2 = 0 and the pager
            // starts at the origin.
            textureWidth = 2f ;
            textureHeight = 2f ;

            float firstItemX = 0;
            float firstItemY = 1 - textureHeight / 2f;

            setX(firstItemX);
            setY(firstItemY);
            setInitialX(firstItemX);
            setInitialY(firstItemY);
            for (int i = 0; i < pages.size(); i++) {
                int row = i / columnCount;
                int column = i % columnCount;

                // Grid cell in a top-left-origin space. For example, column 1 with cellWidth 0.5,
                // gap 0.1 and margin 0 gives a left edge of 0.6 and a centre of 0.85.
                float cellLeftX = leftMargin + column * cellWidth + column * horizontalGap;
                float cellCenterX = cellLeftX + cellWidth / 2.0f;

                float cellTopY = topMargin + row * cellHeight + row * verticalGap;
                float cellCenterY = cellTopY + cellHeight / 2.0f;

                //转为在view中的坐标
                float centerX = cellCenterX - 1;
                float centerY = 1 - cellCenterY;

                // Each page node is full size at the origin and attached hidden, in pages order;
                // only the current page is made visible below.
                SceneNode item = this.createPageView(0, 0, 2.0f,
                        2.0f, pages.get(i));
                item.setVisible(false);
                this.attachChild(item);
            }

            pageCount = pages.size();
            // If no page matches the scene manager's current view, currentPage keeps its earlier
            // value, which the clamp below then bounds.
            findCurrentPage();
            // A current page past the end (its photo was removed) falls back to the last one.
            currentPage = Math.min(currentPage, pageCount - 1);
            List allChildren = getChildren();
            if (allChildren != null && allChildren.size() > 0) {
                ((SceneNode) allChildren.get(currentPage)).setVisible(true);
            }
            // Runs after currentPage is final, because the edge values depend on it.
            layoutEdges();
        }

    }

    /**
     * Resets every AnimatedPhotoNode child whose user data is null. Children that carry user data
     * are left untouched.
     */
    private void recycleItems() {
        List allItems = getChildren();
        if (allItems != null && allItems.size() > 0) {
            for (int i = 0; i < allItems.size(); i++) {
                SceneNode item = (SceneNode) allItems.get(i);
                if (item != null && item.getUserData() == null) {
                    if (item instanceof AnimatedPhotoNode) {
                        ((AnimatedPhotoNode) item).reset();
                    }
                }
            }
        }
    }

    /**
     * Picks the first PhotoItem that the scene manager reports as the current view. Other entries
     * are skipped, and when nothing matches, currentPage is unchanged.
     */
    private void findCurrentPage() {
        if (pages != null) {
            for (int i = 0; i < pages.size(); i++) {
                Object itemIt = pages.get(i);
                if (itemIt != null && itemIt instanceof PhotoItem) {
                    if (BigPictureSceneManager.getInstance()
                            .isCurrentView((PhotoItem) itemIt)) {
                        currentPage = i;
                        break;
                    }
                }
            }
        }
    }

    public void resetPages() {
        // Back to normal status, with a fresh helper and no pending reset animation, so a pinch
        // that was in progress cannot keep moving the page afterwards.
        status = VIEWPAGER_STATUS_NORMAL;
        initHelpers();
        if (resetAnimator != null) {
            unregisterEntityModifier(resetAnimator);
        }

        // The old current page is hidden before findCurrentPage may change the index, and the new
        // one is shown afterwards, so the page shown at the end is always the current one.
        List allChildren = getChildren();
        if (allChildren != null && allChildren.size() > 0) {
            ((SceneNode) allChildren.get(currentPage)).setVisible(false);
        }

        findCurrentPage();

        // Edges are laid out only after findCurrentPage, since they depend on the index it sets.
        layoutEdges();
        updateVisibleItems();

        if (allChildren != null && allChildren.size() > 0) {
            ((SceneNode) allChildren.get(currentPage)).setVisible(true);
        }
        scrollToPage(currentPage, 0, false);
    }

    /**
     * Only decrements pageCount and rebuilds layout and state; the pages list and the child nodes
     * are not changed here, and currentPage keeps its value.
     */
    protected void removeCurrentPage() {
        pageCount--;
        recycleItems();
        status = VIEWPAGER_STATUS_NORMAL;
        initHelpers();
        if (resetAnimator != null) {
            unregisterEntityModifier(resetAnimator);
        }

        List allChildren = getChildren();

        layoutEdges();
        updateVisibleItems();

        if (allChildren != null && allChildren.size() > 0) {
            ((SceneNode) allChildren.get(currentPage)).setVisible(true);
        }

        scrollToPage(currentPage, 0, false);

    }

    /**
     * Loads textures for the range that getVisibleChildren reports, hides one child on each side
     * of it, and asks up to five children beyond each side to preload. For example, visible
     * indices 4..5 load 4 and 5, hide 3 and 6, and preload 3, 2, 1, 0 and 6..10.
     */
    @Override
    public void updateVisibleItems() {
        List allChildren = getChildren();
        boolean needCallReset = true;
        if (allChildren != null && allChildren.size() > 0) {
            // These currentPage±1 defaults are used only when getVisibleChildren returns null; in
            // that case no textures load, and children currentPage-2 and currentPage+2 are hidden.
            int beginIndex = currentPage - 1;
            int endIndex = currentPage + 1;
            List visibleChildList = getVisibleChildren();
            if (visibleChildList != null) {
                // indexOf returns -1 for a node that is not a child, and -1 switches off the
                // matching side loops below.
                beginIndex = allChildren.indexOf(visibleChildList.get(0));
                endIndex = allChildren.indexOf(visibleChildList
                        .get(visibleChildList.size() - 1));
                setRealNeedDrawChildIndexBegin(beginIndex);
                setRealNeedDrawChildIndexEnd(endIndex);

                for (int i = beginIndex; i <= endIndex; i++) {
                    if (i >= 0 && i < allChildren.size()) {
                        SceneNode currentChild = (SceneNode) allChildren.get(i);
                        if (currentChild instanceof AnimatedPhotoNode) {
                            SceneNode inset = ((AnimatedPhotoNode) currentChild).getImageNode();
                            if (inset != null) {
                                // The texture is tagged with its child index before it is handed
                                // to the texture manager.
                                inset.getTextureItem().setIndex(i);
                                getTextureManager().loadTexture(
                                        inset.getTextureItem());
                            }
                        }
                    }
                }

                // When exactly one child is visible, its neighbours are hidden but their images
                // are kept.
                if (visibleChildList.size() == 1) {
                    needCallReset = false;
                }

            }

            if (beginIndex != -1) {
                // Runs for the single index beginIndex - 1.
                for (int i = beginIndex - 1; i >= beginIndex - 1; i--) {
                    if (i >= 0 && i < allChildren.size()) {
                        SceneNode child = (SceneNode) allChildren.get(i);
                        // Children carrying user data are never hidden here.
                        if (child != null && child.getUserData() == null) {
                            child.setVisible(false);
                            // The cast requires such a child to be an AnimatedPhotoNode.
                            if (needCallReset) {
                                ((AnimatedPhotoNode) child).hideImage();
                            }
                        }
                    }
                }
            }

            if (endIndex != -1) {
                for (int i = endIndex + 1; i <= endIndex + 1; i++) {
                    if (i >= 0 && i < allChildren.size()) {
                        SceneNode child = (SceneNode) allChildren.get(i);
                        if (child != null && child.getUserData() == null) {
                            child.setVisible(false);
                            if (needCallReset) {
                                ((AnimatedPhotoNode) child).hideImage();
                            }
                        }
                    }
                }
            }


            if (beginIndex != -1) {
                // Walks up to five indices before the visible range, stopping at index 0; every
                // child reached is cast to AnimatedPhotoNode.
                for (int i = beginIndex - 1; i >= beginIndex - 5; i--) {
                    if (i >= 0 && i < allChildren.size()) {
                        SceneNode child = (SceneNode) allChildren.get(i);
                        if (child != null) {
                            ((AnimatedPhotoNode) child).preload();
                        }
                    }
                }
            }
            if (endIndex != -1) {
                for (int i = endIndex + 1; i <= endIndex + 5; i++) {
                    if (i >= 0 && i < allChildren.size()) {
                        SceneNode child = (SceneNode) allChildren.get(i);
                        if (child != null) {
                            ((AnimatedPhotoNode) child).preload();
                        }
                    }
                }
            }

        }
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getCurrentPage() {
        return currentPage ;
    }

    /**
     * Free two-axis move used in larger-move mode.
     */
    public abstract void scrollTo(float glX, float glY);

    /**
     * Horizontal scroll of one page. inScaleMode is true from the reset animation and in
     * normal-move mode.
     */
    public abstract void scrollToPage(int pageIndex, float glX, boolean inScaleMode);

    /**
     * Dispatches a scroll step by status. In the scaling status nothing happens, so drags during a
     * pinch are ignored. Larger-move pans in both axes, normal-move pans the current page
     * horizontally, and normal also refreshes the visible items and pins touchY to 0.
     */
    @Override
    public void scrollTo(float glX, float glY, float seqID) {
        if (Logger.warnEnabled) {
        }
        switch (status) {
            case VIEWPAGER_STATUS_INSCALELARGERMOVEMODE:
                BigPictureSceneManager.getInstance().refresh();
                scrollTo(glX, glY);
                touchX = glX;
                touchY = glY;
                break;
            case VIEWPAGER_STATUS_INSCALENORMALMOVEMODE:
                BigPictureSceneManager.getInstance().refresh();
                scrollToPage(currentPage, glX, true);
                touchX = glX;
                break;
            case VIEWPAGER_STATUS_NORMAL:
                BigPictureSceneManager.getInstance().refresh();
                updateVisibleItems();
                scrollToPage(currentPage, glX, false);
                touchX = glX;
                touchY = 0;
                break;
        }
    }

    /**
     * Scroll position that getPosition reports, and from which snapToPage and
     * resetPositionAnimated work.
     */
    private float touchX;
    private float touchY;
    private float touchZ;

    public void setTouchPosition(float touchX, float touchY, float touchZ) {
        this.touchX = touchX;
        this.touchY = touchY;
        this.touchZ = touchZ;
    }

    /**
     * Returns the getVector3f() instance with x and y overwritten; its z is left as it was.
     */
    @Override
    public Vector3f getPosition() {
        Vector3f touchP = getVector3f();
        touchP.setX(touchX);
        touchP.setY(touchY);
        return touchP;
    }


    /**
     * Acts only when isScrollEnd is false. Normal and normal-move statuses snap to a page;
     * larger-move and scaling leave the position alone.
     */
    @Override
    public void scrollToAndStop(float glX, float glY, boolean isScrollEnd) {
        if (!isScrollEnd) {
            if (Logger.warnEnabled) {
                Log.d("jdoe", "onScrollFinished orign mCurrPageIndex" + currentPage
                        + "currGLX" + glX);
            }
            switch (status) {
                case VIEWPAGER_STATUS_NORMAL:
                case VIEWPAGER_STATUS_INSCALENORMALMOVEMODE:
                    snapToPage(glX);
                    break;
                case VIEWPAGER_STATUS_INSCALELARGERMOVEMODE:
                    break;
            }
        }
    }


    public abstract List<SceneNode> getVisibleChildren();

    /**
     * Only an exact match with rightEdgeX or centerX changes the page. For example, on page 2 of 5
     * layoutEdges sets centerX 2 and rightEdgeX -2, so glX -2 gives 3, glX 2 gives 1 and glX 0.5
     * stays at 2. On the first page centerX is 0, so only rightEdgeX moves forward.
     */
    public int getPageIndexForX(float glX) {
        int pageIndex = currentPage;
        if (pageCount == 0) {
            pageIndex = currentPage;
        } else if (pageCount == 1) {
            pageIndex = 0;
        } else {
            if (currentPage == 0) {
                if (glX == rightEdgeX) {
                    pageIndex = currentPage + 1;
                } else {
                    pageIndex = currentPage;
                }
            } else if (currentPage < pageCount - 1) {
                if (glX == rightEdgeX) {
                    pageIndex = currentPage + 1;
                } else if (glX == centerX) {
                    pageIndex = currentPage - 1;
                } else {
                    pageIndex = currentPage;
                }

            } else {
                if (glX == centerX) {
                    pageIndex = currentPage - 1;
                } else {
                    pageIndex = currentPage;
                }
            }

            // Clamps the result to 0..pageCount-1.
            if (pageIndex < 0) {
                pageIndex = 0;
            }
            if (pageIndex > pageCount - 1) {
                pageIndex = pageCount - 1;
            }
        }
        return pageIndex;
    }

    /**
     * Settles on the page chosen by getPageIndexForX, resets zoom on it and its neighbours, and
     * relays out the edges. glX 0 is the resting position of the current page, so it returns with
     * no change.
     */
    public void snapToPage(float glX) {
        if (glX == 0) {
            return;
        }

        currentPage = getPageIndexForX(glX);


        switch (status) {
            // In normal-move mode, staying on the same page restores the drag helper's state and
            // returns without relayout; a page change drops back to normal.
            case VIEWPAGER_STATUS_INSCALENORMALMOVEMODE:
                if (scrollHelper.getLastPageIndex() != currentPage) {
                    setStatus(VIEWPAGER_STATUS_NORMAL);
                } else {
                    scrollHelper.restoreState();
                    return;
                }
                break;
        }


        List allPagerChildrens = this.getChildren();
        if (allPagerChildrens == null || allPagerChildrens.size() == 0) {
            return;
        }

        // The next pinch starts from 1 again, matching the neighbours' scale reset below.
        scaleListener.setScaleFactor(1.0f);
        int neighbourIndex = 0;
        // Only the lower bound is checked here, so currentPage must already index a child.
        if ((neighbourIndex = currentPage - 1) >= 0) {
            SceneNode page = (SceneNode) allPagerChildrens.get(neighbourIndex);
            page.setScaleX(1.0f);
            page.setScaleY(1.0f);
        }

        if ((neighbourIndex = currentPage + 1) >= 0 && neighbourIndex < allPagerChildrens.size()) {
            SceneNode page = (SceneNode) allPagerChildrens.get(neighbourIndex);
            page.setScaleX(1.0f);
            page.setScaleY(1.0f);
        }

        BigPictureSceneManager.getInstance().refresh();
        if (Logger.warnEnabled) {
            Log.d("jdoe", "onScrollFinished mCurrPageIndex" + currentPage
                    + "currGLX" + glX);
        }

        //确保滚动到正确的位置,更新边界参数的同时，更新当前位移,但是增加
        //一些过滤条件

        float currentBeforeStopX = touchX;
        layoutEdges();
        //如果当前有动画的情况下，不需要进行touchX的调整
        if (isAnimating()) {
            return;
        }
        //回弹检查只在日志开关打开时进行
        if (!Logger.warnEnabled) {
            return;
        }
        boolean triggerRebound = false;
        Log.d("jdoe",
                "trigger rebound" + currentPage
                        + "currGLX" + glX);
        if (pageCount == 0) {

        } else if (pageCount == 1) {
        } else {

            if (currentPage == 0) {
                // On the first page leftEdgeX is 1.6, so the rebound point is 0.32; a stop within
                // 0.01 of it sets touchX back to 0.32 and bounces. On the last page the point is
                // -1.6 / 5 = -0.32.
                if (Math.abs(currentBeforeStopX - leftEdgeX / 5f) < 0.01) {
                    triggerRebound = true;
                    touchX = leftEdgeX / 5f;
                }
            } else if (currentPage >= pageCount - 1) {
                if (Math.abs(currentBeforeStopX - farEdgeX / 5f) < 0.01) {
                    triggerRebound = true;
                    touchX = farEdgeX / 5f;
                }
            }
        }
        if (triggerRebound) {
            ((EdgeBounceScroller) this.getScrollAnimator().getAnimationHandler())
                    .returnToCenter();
        }
    }

    /**
     * Most recent reset animation; it is registered on this node.
     */
    private EntityModifier resetAnimator;

    /**
     * Moves linearly from the current touchX to 0 over 0.3 s. For example, a start of 0.8 at
     * percent 0.5 gives 0.4.
     */
    public void resetPositionAnimated() {
        // Captured once, so the interpolation always starts from where touchX was when the reset
        // began.
        final float centerXSrc = touchX;

        Logger.logDebug("changeScreenSpliteXAfterScaleBegin");
        resetAnimator = new TimedModifier(0.3f) {
            @Override
            public void onUpdate(float percent) {
                float targetCenterX = 0f;
                float moveDistance = targetCenterX - centerXSrc;
                float currentAnimX = centerXSrc + moveDistance * percent;
                // Each frame scrolls the current page in scale mode to the interpolated x.
                scrollToPage(currentPage, currentAnimX, true);
            }
        };

        // Kept in resetAnimator so resetPages and removeCurrentPage can unregister it. A second
        // call overwrites the reference.
        registerEntityModifier(resetAnimator);
    }

    /**
     * Settles a finished pinch through AnimatedPhotoNode.startScale. The array it returns holds
     * the four edges at 0..3, touchX at 4, the settled scale at 5 and the vertical extent at 6. A
     * scale above 1 installs zoomed bounds and enters larger-move mode when the animation
     * finishes; otherwise the normal layout is restored at once. The settled scale is finally
     * written back to the listener.
     */
    public void settleScale(final float pinchedScale) {


        List allPagerChildrens = this.getChildren();
        if (allPagerChildrens == null || allPagerChildrens.size() == 0) {
            return;
        }
        if (currentPage < 0 || currentPage >= allPagerChildrens.size()) {
            return;
        }
        SceneNode page = (SceneNode) allPagerChildrens.get(currentPage);

        // Here the method returns without touching status or the listener's factor.
        if (page == null || !(page instanceof AnimatedPhotoNode)) {
            return;
        }


        float srcScale = pinchedScale;
        final float[] settleResult = ((AnimatedPhotoNode) page)
                .startScale(new EntityModifier.Listener() {

                    @Override
                    public void onModifierStarted(EntityModifier pModifier, Object pItem) {

                    }

                    @Override
                    public void onModifierProgress(EntityModifier pModifier, Object pItem, float aProgress) {


                    }

                    @Override
                    public void onModifierFinished(EntityModifier pModifier, Object pItem) {
                        if (pinchedScale > 1.0f) {
                            status = VIEWPAGER_STATUS_INSCALELARGERMOVEMODE;
                            Logger.logDebug("status change initScaleViewFour VIEWPAGER_STATUS_INSCALELARGERMOVEMODE");
                        } else {
                            status = VIEWPAGER_STATUS_NORMAL;
                            Logger.logDebug("status change initScaleViewFour VIEWPAGER_STATUS_NORMAL");
                        }

                    }
                });

        // The settled scale replaces the pinched one; it is what the listener receives at the end.
        srcScale = settleResult[5];
        if (pinchedScale > 1.0f) {
            leftEdgeX = settleResult[0];
            centerX = settleResult[1];
            rightEdgeX = settleResult[2];
            farEdgeX = settleResult[3];
            touchX = settleResult[4];
            float touchYShift = settleResult[6];
            // Zoomed bounds use y from -touchYShift to touchYShift, so panning in larger-move mode
            // can also move vertically; layoutEdges keeps y at 0.
            Vector3f topLeft = new Vector3f(leftEdgeX, -touchYShift, mZIndex);
            Vector3f topRight = new Vector3f(centerX, -touchYShift, mZIndex);
            Vector3f bottomLeft = new Vector3f(rightEdgeX, touchYShift, mZIndex);
            Vector3f bottomRight = new Vector3f(farEdgeX, touchYShift, mZIndex);

            setAnimationHandler(new EdgeBounceScroller());
            getScrollAnimator().initialize(context,
                    topLeft, topRight,
                    bottomLeft, bottomRight, this, this);
        } else {
            // Set immediately here, and set again to normal by onModifierFinished.
            status = VIEWPAGER_STATUS_NORMAL;
            layoutEdges();
        }

        Logger.logDebug("beforeScale" + pinchedScale
                + " afterS" + srcScale);
        scaleListener.setScaleFactor(srcScale);
    }

    /**
     * Horizontal scroll bounds from layoutEdges or settleScale, read by the page-index and target
     * logic.
     */
    protected float centerX;
    protected float leftEdgeX;
    protected float rightEdgeX;
    protected float farEdgeX;

    /**
     * First page: left 1.6, centre 0, right -2, far -2. Middle page: 2, 2, -2, -2. Last page: 2,
     * 2, 0, -1.6. Zero or one page: all 0. touchX is reset to 0 in every case. A new
     * EdgeBounceScroller is installed on each call, and since currentPage selects the case, it has
     * to be updated first.
     */
    public void layoutEdges() {
        if (pageCount == 0) {
            leftEdgeX = centerX = rightEdgeX = farEdgeX = 0;
            touchX = centerX;
        } else if (pageCount == 1) {
            leftEdgeX = centerX = rightEdgeX = farEdgeX = 0;
            touchX = 0;
        } else {
            if (currentPage == 0) {
                leftEdgeX = 2.0f - 0.4f;
                centerX = 0;
                rightEdgeX = -2.0f;
                farEdgeX = -2.0f;
                touchX = 0;
            } else {
                if (currentPage < pageCount - 1) {
                    leftEdgeX = 2.0f;
                    centerX = 2.0f;
                    rightEdgeX = -2.0f;
                    farEdgeX = -2.0f;
                    touchX = 0;
                } else {
                    leftEdgeX = 2.0f;
                    centerX = 2.0f;
                    rightEdgeX = 0;
                    farEdgeX = -2.0f + 0.4f;
                    touchX = 0;
                }
            }
        }

        // y is 0 on all four corners, so the normal layout scrolls only horizontally.
        Vector3f topLeft = new Vector3f(leftEdgeX, 0, mZIndex);
        Vector3f topRight = new Vector3f(centerX, 0, mZIndex);
        Vector3f bottomLeft = new Vector3f(rightEdgeX, 0, mZIndex);
        Vector3f bottomRight = new Vector3f(farEdgeX, 0, mZIndex);

        setAnimationHandler(new EdgeBounceScroller());
        getScrollAnimator().initialize(context, topLeft,
                topRight, bottomLeft, bottomRight, this, this);
        setScrollEnabled(true);
        if (Logger.warnEnabled) {
            Log.d("jdoe", "initFourEdge mCurrPageIndex" + currentPage);
        }

    }

    /**
     * Returns {dxPercent, leftShow}. Because itemSpaceX cancels out, the result is leftShow -
     * leftShow·|dx - c|, where c is centerX on the first page and 0 otherwise. For example, on a
     * middle page dx 0.5 gives leftShow -1 and dxPercent -0.5, and dx -0.5 gives leftShow 1 and
     * dxPercent 0.5. dx 0 gives {0, 0}.
     */
    public float[] computeEdgeShift(float dx) {
        float leftShow = 0;
        float dxPercent = 0;
        float itemSpaceX = 0;

        if (pageCount == 0) {
            dxPercent = 0;
        } else if (pageCount == 1) {
            dxPercent = 0;
        } else {
            if (currentPage == 0) {
                itemSpaceX = leftEdgeX - centerX;
                if (dx > 0) {//向next页面拖动
                    dxPercent = itemSpaceX * ((dx - centerX) / itemSpaceX);
                    leftShow = -1;
                } else if (dx < 0) {//向前页面拖动
                    itemSpaceX = centerX - farEdgeX;
                    dxPercent = itemSpaceX * ((dx - centerX) / itemSpaceX);
                    leftShow = 1;
                } else {
                    dxPercent = 0;
                }
                dxPercent = Math.abs(dxPercent) * -leftShow;
                dxPercent = dxPercent + leftShow;
            } else {
                if (currentPage < pageCount - 1) {
                    if (dx > 0) {
                        itemSpaceX = leftEdgeX - 0;
                        dxPercent = itemSpaceX * ((dx - 0) / itemSpaceX);
                        leftShow = -1;
                    } else if (dx < 0) {
                        itemSpaceX = 0 - rightEdgeX;
                        dxPercent = itemSpaceX * ((dx - 0) / itemSpaceX);
                        leftShow = 1;
                    } else {
                        dxPercent = 0;
                    }
                    dxPercent = Math.abs(dxPercent) * -leftShow;
                    dxPercent = dxPercent + leftShow;
                } else {
                    if (dx > 0) {
                        itemSpaceX = leftEdgeX - 0;
                        dxPercent = itemSpaceX * ((dx - 0) / itemSpaceX);
                        leftShow = -1;
                    } else if (dx < 0) {
                        itemSpaceX = 0 - farEdgeX;
                        dxPercent = itemSpaceX * ((dx - 0) / itemSpaceX);
                        leftShow = 1;
                    } else {
                        dxPercent = 0;
                    }
                    dxPercent = Math.abs(dxPercent) * -leftShow;
                    dxPercent = dxPercent + leftShow;
                }
            }
        }
        float[] res = {dxPercent, leftShow};
        return res;
    }

    /**
     * Maps a drag to a target x; 0 means staying on the current page. For leftShow < 0 the value
     * becomes |(p+1)/2|: on a middle page dx 0.5 gives 0.25 and stays, while dx 1.5 gives 0.75 and
     * targets centerX. For leftShow > 0 it becomes |(p-1)/2|: dx -1.5 gives 0.75 and targets
     * rightEdgeX. These are the exact values that getPageIndexForX tests. moveSpeedX is not read.
     */
    public float getTargetX(float dx, float moveSpeedX) {
        float targetX = 0;
        float[] eShift = computeEdgeShift(dx);
        float dxPercent = eShift[0];
        float leftShow = eShift[1];
        if (leftShow < 0) {         //向左页面拖动
            dxPercent = Math.abs((dxPercent + 1) / 2);
            if (dxPercent > 0.5) {
                if (pageCount == 0) {

                } else if (pageCount == 1) {

                } else {
                    if (currentPage == 0) {      //Next->Center

                    } else {
                        if (currentPage < pageCount - 1) {
                            targetX = centerX;
                        } else {
                            targetX = centerX;
                        }
                    }

                }
            } else {
                //Center->Next
                if (pageCount == 0) {

                } else if (pageCount == 1) {

                } else {
                    if (currentPage == 0) {

                    } else {
                        if (currentPage < pageCount - 1) {

                        } else {

                        }
                    }
                }
            }

        } else if (leftShow == 0) {
            dxPercent = 0;
        } else {
            dxPercent = Math.abs((dxPercent - 1) / 2);
            if (dxPercent < 0.5) {
                //Center->Pre
                if (pageCount == 0) {

                } else if (pageCount == 1) {

                } else {
                    // On the first page a short backward drag still targets centerX, which is 0
                    // there, so the page stays.
                    if (currentPage == 0) {
                        targetX = centerX;
                    } else {
                        if (currentPage < pageCount - 1) {

                        } else {

                        }
                    }
                }
            } else {
                //PRe->Center
                if (pageCount == 0) {

                } else if (pageCount == 1) {

                } else {
                    if (currentPage == 0) {
                        targetX = rightEdgeX;
                    } else {
                        if (currentPage < pageCount - 1) {
                            targetX = rightEdgeX;
                        } else {

                        }
                    }
                }

            }
        }
        if (Logger.warnEnabled) {
            Log.d("jdoe", "getTargetWhenSpeedNotTooMuch usedDxPercent"
                    + dxPercent + "targetX" + targetX + " leftShow"
                    + leftShow);
        }

        return targetX;
    }

    @Override
    public boolean isVertical() {
        return false;
    }

    /**
     * Values of the status field. SCALING is set by the pinch listener; the two move modes follow
     * a settled pinch or the drag controller.
     */
    public static final int VIEWPAGER_STATUS_NORMAL = 1;
    public static final int VIEWPAGER_STATUS_SCALING = 2;
    public static final int VIEWPAGER_STATUS_INSCALELARGERMOVEMODE = 3;
    public static final int VIEWPAGER_STATUS_INSCALENORMALMOVEMODE = 4;

    public abstract SceneNode createPageView(float initialX,
                                             float initialY, float width, float height, Object pageData);

    /**
     * Drag input is handled entirely by the DragController created in initHelpers.
     */
    public void onDragRelease(float touchX, float touchY,
                              float velocityX, float velocityY, EdgeBounceScroller strategy) {
        scrollHelper.onActionUp(touchX, touchY, velocityX, velocityY, strategy);
    }

    public void onDragMove(float currX, float distanceX,
                           float velocityX, float touchDownX, EdgeBounceScroller strategy,
                           float x,
                           float y, float z) {
        scrollHelper.onActionMove(currX, distanceX, velocityX, touchDownX, strategy, x, y, z);
    }

    /**
     * First page: left gives leftEdgeX / 5 = 0.32, the rebound point snapToPage checks, and right
     * gives -2 for the next page. Middle page: centerX 2 goes back a page and rightEdgeX -2 goes
     * forward. Last page: centerX 2, or farEdgeX / 5 = -0.32. With zero or one page the result is
     * 0, which snapToPage ignores.
     */
    public float getTargetXForDirection(boolean isLeftDirection) {
        float des = 0.0f;
        if (pageCount == 0) {

        } else if (pageCount == 1) {

        } else {
            if (currentPage == 0) {
                des = isLeftDirection ? leftEdgeX / 5f : getRightEdgeX();
            } else {
                if (currentPage < pageCount - 1) {
                    des = isLeftDirection ? getCenterX() : getRightEdgeX();
                } else {
                    des = isLeftDirection ? getCenterX() : farEdgeX / 5f;
                }
            }
        }
        return des;
    }

    /**
     * Returns null when there are no children or currentPage is out of range.
     */
    public Object getCurrentChild() {
        int currentIndex = getCurrentPage();
        List allPagerChildrens = this.getChildren();
        if (allPagerChildrens == null) {
            return null;
        }
        if (currentIndex < 0 || currentIndex >= allPagerChildrens.size()) {
            return null;
        }
        return allPagerChildrens.get(currentIndex);
    }
}
