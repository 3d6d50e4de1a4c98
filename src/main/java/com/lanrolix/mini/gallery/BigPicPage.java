/*
 * Full-screen photo pager for the big-picture view, built on PagerView. loadChildren takes the
 * shared PhotoItem list from BigPictureSceneManager; layoutPages must follow to set a three-column
 * cell geometry and hand that list to the pager as pages. createPageView turns each PhotoItem into
 * a BigPicEntity on a copied texture, starting at the photo's current screen position. During a
 * drag, scrollToPage places the current page and its two neighbours and sets their split rates.
 * animateToPage settles on a page from the swipe direction and sends that entity back to its slot
 * in the PictureScene.
 */
package com.lanrolix.mini.gallery;

import android.content.Context;

import com.lanrolix.mini.gallery.animation.BigPicEntity;
import com.lanrolix.mini.gallery.animation.PageAnimation;
import com.lanrolix.mini.gesture.PagerView;
import com.lanrolix.mini.scene.BigPictureScene;
import com.lanrolix.mini.scene.BigPictureSceneManager;
import com.lanrolix.mini.scene.PictureScene;
import com.lanrolix.opengl.bean.MediaSet;
import com.lanrolix.opengl.entity.SceneNode;
import com.lanrolix.opengl.glTexture.MediaTexture;
import com.lanrolix.opengl.glTexture.TextureManager;
import com.lanrolix.opengl.util.Logger;
import com.lanrolix.opengl.util.UnitConverter;

import java.util.ArrayList;
import java.util.List;

public class BigPicPage extends PagerView {
    private final static String TAG = BigPicPage.class.getCanonicalName();
    /**
     * Owning scene; its isStateFinished result decides how many pages getVisibleChildren returns.
     */
    private BigPictureScene pageCallback;
    private MediaSet mediaSet;

    /**
     * Null until loadChildren runs; layoutPages hands it to setPages as it is.
     */
    private List<PhotoItem> children;

    public BigPicPage(Context context, BigPictureScene pageCallback, MediaSet mediaSet) {
        super(pageCallback.getEngine());
        this.pageCallback = pageCallback;
        this.mediaSet = mediaSet;
    }


    /**
     * Treats the full width as 2.0 normalized units and splits what remains after two gaps and
     * both margins across three columns. For example, a gap of 0.01 gives (2.0 - 0.02 - 0.01 -
     * 0.01) / 3 ≈ 0.653. Cell height is converted from that width with a ratio of 1.0.
     */
    public void layoutPages() {
        setColumnCount(3);
        float gapSize = UnitConverter.pixelsToNormalizedWidth(2, getEngine());
        setLeftMargin(gapSize);
        setExtraMargin(gapSize);
        setHorizontalGap(gapSize);
        setVerticalGap(UnitConverter.pixelsToNormalizedHeight(2, getEngine()));

        float imagePieceWidth = (2.0f - gapSize * (getColumnCount() - 1) - getLeftMargin()
                - getExtraMargin()) / getColumnCount();
        setCellWidth(imagePieceWidth);
        setCellHeight(UnitConverter.normalizedWidthToHeight(imagePieceWidth, 1.0f, getEngine()));

        // Relies on loadChildren having filled children before this call.
        setPages(children);
        updateVisibleItems();
    }


    public void setMediaSet(MediaSet mediaSet) {
        this.mediaSet = mediaSet;
    }

    /**
     * Takes the manager's current picture list; call this before layoutPages.
     */
    public void loadChildren() {
        children = BigPictureSceneManager.getInstance().getPictureList();
    }

    /**
     * Returns null unless pageData is a PhotoItem. Otherwise it wraps a copy of the photo's
     * texture in a BigPicEntity. The entity's position and initial position are both set to the
     * photo's current on-screen coordinates.
     */
    @Override
    public SceneNode createPageView(float initialX, float initialY, float width, float height, Object pageData) {
        BigPicEntity entity = null;

        if (pageData != null && pageData instanceof PhotoItem) {
            PhotoItem photoItem = (PhotoItem) pageData;
            MediaTexture newTexture = TextureManager.copyTexture(photoItem.getImageTexture(), true);
            float scrollX = photoItem.getCurrGLInScreenX();
            float scrollY = photoItem.getCurrGLInScreenY();
            entity = new BigPicEntity(context.getResources(), context,
                    newTexture, photoItem);
            entity.loadTexture();
            entity.setX(scrollX);
            entity.setY(scrollY);
            entity.setInitialX(scrollX);
            entity.setInitialY(scrollY);

            entity.finishSetup();
        }
        return entity;
    }

    /**
     * Only the current page's entity gets the listener, and any animation already running on it is
     * stopped first.
     */
    public void setChildListener(PageAnimation.AnimatorUpdateListener listener) {
        List<SceneNode> children = getChildren();
        if (children != null && children.size() > 0) {
            SceneNode node = children.get(getCurrentPage());
            if (node instanceof BigPicEntity) {
                BigPicEntity entity = (BigPicEntity) node;
                entity.stopAnimation();
                entity.setListener(listener);
            }
        }
    }

    /**
     * Picks the page a gesture settles on and stores it as the current page. Swiping left with a
     * positive split rate moves back one page unless already at the first. Swiping right with a
     * negative rate moves forward unless already at the last. For example, page 3 of 6, swiping
     * right with split rate -0.3, returns 4 and sets scrolling to true.
     */
    private int updateCurrentIndex() {
        int page = getCurrentPage();

        List<SceneNode> children = getChildren();
        if (children != null && children.size() > 0 && page >= 0 && page < children.size()) {
            SceneNode node = children.get(page);
            if (node instanceof BigPicEntity) {
                BigPicEntity entity = (BigPicEntity) node;
                Logger.logDebug("BigPicEntity.getmScreenSpliteRateX()" + entity.getSplitRateX());
                if (entity.isSwipingLeft()) {//向左滑动
                    scrolling = true;
                    if(entity.getSplitRateX() > 0 && page != 0) {
                        page -= 1;
                        scrolling = false;
                    }
                } else {//向右滑动
                    scrolling = false;
                    if(entity.getSplitRateX() < 0 && page < children.size() - 1) {
                        page += 1;
                        scrolling = true;
                    }
                }
            }
        }
        setCurrentPage(page);
        return page;
    }

    /**
     * Written by updateCurrentIndex. It is true after a left swipe that stayed on its page or a
     * right swipe that advanced, and false otherwise.
     */
    boolean scrolling;//表示向两侧滑动

    /**
     * With no pages, the callback completes at once. Otherwise the pager enters scaling status,
     * the settled index comes from updateCurrentIndex, and the neighbours are hidden before the
     * entity is sent toward its grid slot. The page argument is only passed on to closeToGrid.
     */
    public void animateToPage(int page, PageAnimation.Callback callback) {
        List<SceneNode> children = getChildren();
        if (children != null && children.size() > 0) {
            setScalingStatus();
            int index = updateCurrentIndex();
            if (index >= 0 && index < children.size()) {
                SceneNode node = children.get(index);
                if (node instanceof BigPicEntity) {
                    BigPicEntity entity = (BigPicEntity) node;
                    hideNeighbours();
                    PictureScene scene = BigPictureSceneManager.getInstance()
                            .findPictureScene();
                    // The callback and target position are set only when a PictureScene is found.
                    if (scene != null) {
                        entity.setTargetPosition(scene.getItemPosition(entity));
                        entity.setCallback(callback);
                        entity.closeToGrid(page);
                    }
                }
            }
        } else {
            callback.onComplete();
        }
    }

    /**
     * Hides the pages directly before and after the current one, so only the current page shows
     * while it animates back.
     */
    private void hideNeighbours() {
        List<SceneNode> children = getChildren();
        if (children != null && children.size() != 0) {
            int page = getCurrentPage();

            if (page - 1 >= 0) {
                SceneNode left = children.get(page - 1);
                float xLeft = left.getCurrGLInScreenX();
                float yLeft = left.getCurrGLInScreenY();
                left.setVisible(false);
            }

            if (page + 1 >= 0 && page + 1 < children.size()) {
                SceneNode right = children.get(page + 1);
                float xRight = right.getCurrGLInScreenX();
                float yRight = right.getCurrGLInScreenY();
                right.setVisible(false);
            }

            if (page >= 0 && page < children.size()) {
                SceneNode middle = children.get(page);
            }
        }
    }

    /**
     * Puts the pager into VIEWPAGER_STATUS_SCALING before the close animation starts.
     */
    private void setScalingStatus() {
        setStatus(VIEWPAGER_STATUS_SCALING);

    }

    /**
     * Until the scene reports its state finished, only the current page is returned. After that,
     * it returns the current page plus any in-range neighbours in page order, up to three,
     * skipping null entries.
     */
    @Override
    public List<SceneNode> getVisibleChildren() {
        List<SceneNode> visibleChildren = new ArrayList<SceneNode>();
        List<SceneNode> children = getChildren();
        if (children != null && children.size() > 0) {
            if (!pageCallback.isStateFinished()) {
                int page = getCurrentPage();
                visibleChildren.add(children.get(page));
            } else {
                int page = getCurrentPage();
                for (int i = page - 1; i <= page + 1; i++) {
                    if (i >= 0 && i < children.size()) {
                        SceneNode entity = children.get(i);
                        if (entity != null) {
                            visibleChildren.add(entity);
                        }
                    }

                }

            }
        }

        return visibleChildren;
    }

    public void recycleItems() {

    }

    /**
     * Last page laid out as the middle by scrollToPage; -1 before the first call.
     */
    private int currentIndex = -1;

    @Override
    public void scrollToPage(int page, float scrollX, boolean inScaleMode) {
        List<SceneNode> children = getChildren();
        if (children != null && children.size() != 0) {
            int curPage = getCurrentPage();
            float[] shiftResult = computeEdgeShift(scrollX);
            float splitRate = shiftResult[0];
            float boundaryShift = shiftResult[1];

            float leftX = 0;
            float middleX = 0;
            float rightX = 0;
            if (boundaryShift < 0) {
                // 向左滚动
                // 如果左边的图片的已经没了的话，那么复位(边界就到头了)
                // 中间的图片左移
                float leftShiftScale = Math.abs((1 + splitRate) / 2);
                // The left page moves from -0.6 toward 0 as leftShiftScale grows and is clamped at
                // 0. For example, splitRate -0.5 gives scale 0.25, leftX -0.45 and middleX 0.125.
                leftX = -0.6f - leftShiftScale * (-0.6f);
                if (leftX > 0) {
                    leftX = 0f;
                }
                middleX = 0.5f * leftShiftScale;
                rightX = 0.0f;
            } else if (boundaryShift == 0) {
                // 不滚动
                leftX = 0;
                middleX = scrollX;
                rightX = 0;
            } else if (boundaryShift > 0) {
                // 向右滚动
                float shiftX = (splitRate - 1) / 2;
                // With shiftX = (splitRate - 1) / 2, splitRate 0.5 gives shiftX -0.25, middleX
                // -0.125 and rightX 0.45. A negative rightX resets both side offsets to 0.
                middleX = shiftX * 0.5f;
                rightX = 0.6f + shiftX * 0.6f;
                if (rightX < 0) {
                    leftX = 0f;
                    rightX = 0f;
                }
            } else {
                // Reached only when boundaryShift is NaN, since the three comparisons above cover
                // every other float.
                middleX = scrollX;
            }

            // 焦距图片以及相邻的图片
            if (curPage - 1 >= 0) {
                // 向左边展开
                SceneNode left = children.get(curPage - 1);
                ((BigPicEntity) left).setReversed(false);
                ((BigPicEntity) left).setSplitRateX(splitRate);
                // The left neighbour's offset is (1 + splitRate) / 2, for example 0.25 at
                // splitRate -0.5, and it is only applied while scrollX is non-zero.
                float splitOffset = (1 + splitRate) / 2;
                if (scrollX != 0) {
                    ((BigPicEntity) left).setSplitOffset(splitOffset);
                }
                left.setX(leftX);
                left.setY(0);
                // The left page shows only when boundaryShift is negative.
                if (boundaryShift >= 0) {
                    left.setVisible(false);
                } else {
                    left.setVisible(true);
                }
            }

            if (curPage + 1 >= 0 && curPage + 1 < children.size()) {
                // 向右边展开
                SceneNode right = children.get(curPage + 1);
                ((BigPicEntity) right).setReversed(true);
                ((BigPicEntity) right).setSplitRateX(splitRate);
                // The right neighbour uses the mirrored offset (1 - splitRate) / 2, for example
                // 0.25 at splitRate 0.5, and shows only when boundaryShift is positive.
                float splitOffset = (1 - splitRate) / 2;
                if (scrollX != 0) {
                    ((BigPicEntity) right).setSplitOffset(splitOffset);
                }
                right.setY(0);
                right.setX(rightX);
                if (boundaryShift <= 0) {
                    right.setVisible(false);
                } else {
                    right.setVisible(true);
                }
            }

            if (curPage >= 0 && curPage < children.size()) {
                // 向左右展开
                if (currentIndex == -1 || currentIndex == curPage) {
                }
                // Records the page used as the middle on this pass.
                currentIndex = curPage;
                SceneNode middle = children.get(curPage);

                ((BigPicEntity) middle).setReversed(boundaryShift < 0);
                float middleSplitRate = splitRate;
                // With no shift, the middle gets split rate 4, the same value scrollTo uses.
                if (boundaryShift == 0) {
                    middleSplitRate = 4f;
                }
                ((BigPicEntity) middle).setSplitRateX(middleSplitRate);

                middle.setVisible(true);
                // When inScaleMode is true, the middle page keeps its position and only its split
                // state changes.
                if (!inScaleMode) {
                    middle.setX(middleX);
                    middle.setY(0);
                }
            }
            refreshNeighbours();
        }
    }

    /**
     * Moves only the current page, giving it split rate 4 and leaving its neighbours untouched.
     */
    @Override
    public void scrollTo(float x, float y) {
        List<SceneNode> children = getChildren();
        if (children != null && children.size() != 0) {
            int curPage = getCurrentPage();
            if (curPage >= 0 && curPage < children.size()) {

                SceneNode middle = children.get(curPage);
                ((BigPicEntity) middle).setSplitRateX(4f);
                middle.setVisible(true);
                middle.setX(x);
                middle.setY(y);
            }
        }
    }

    /**
     * Removes the node and the page data at the same index, then steps the current page back by
     * one, or keeps 0 when the first page is deleted. After that come removeCurrentPage and a
     * manager refresh. For example, deleting page 2 of 5 sets page 1 before removeCurrentPage
     * runs. A negative index does nothing.
     */
    public void deleteCurrentPage() {
        int curIndex = getCurrentPage();
        if (curIndex >= 0) {
            List<SceneNode> children = getChildren();
            if (children != null && curIndex >= 0 && curIndex < children.size()) {
                SceneNode node = children.remove(curIndex);
                detachChild(node);
            }
            List<PhotoItem> pages = getPages();
            if (pages != null && curIndex >= 0 && curIndex < pages.size()) {
                pages.remove(curIndex);
            }
            if (curIndex == 0) {
                setCurrentPage(0);
            } else if (curIndex > 0) {
                setCurrentPage(curIndex - 1);
            }
            Logger.logDebug("deleteOneIndex" + curIndex);
            removeCurrentPage();
            BigPictureSceneManager.getInstance().refresh();
        }
    }

    /**
     * Apart from reading the current page, this behaves as the superclass version.
     */
    @Override
    public void scrollToAndStop(float targetX, float targetY, boolean front) {
        super.scrollToAndStop(targetX, targetY, front);
        int page = getCurrentPage();

    }

    /**
     * Calls recycleTexture on every page within two positions of the current one that has a
     * texture, the current page included.
     */
    private void refreshNeighbours() {
        int page = getCurrentPage();
        recycleNode(page - 2);
        recycleNode(page - 1);
        recycleNode(page);
        recycleNode(page + 1);
        recycleNode(page + 2);
    }

    /**
     * Ignores an empty list, out-of-range indices and nodes whose texture is null.
     */
    private void recycleNode(int page) {
        List<SceneNode> children = getChildren();
        if (children != null && children.size() != 0) {
            if (page >= 0 && page < children.size()) {
                SceneNode entity = children.get(page);
                if (((BigPicEntity) entity).getTexture() != null) {
                    ((BigPicEntity) entity).recycleTexture();
                }
            }
        }

    }

}
