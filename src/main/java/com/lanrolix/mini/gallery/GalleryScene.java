/*
 * Shows a MediaSet as a three-column grid of PhotoItem nodes, built by createItem from the list
 * given to setTextures and laid out when refresh is called, so setTextures must come first. Each
 * visible-range update drops pending uploads just outside the view, prefetches the last rows, and
 * starts uploads for uncached visible textures, with at most threshold of them held in a
 * TextureQueue until each upload reports back. A scroll update triggers an entrance pass: visible
 * items are parked, allowed to load their own textures on 40 ms ticks, then slid in row by row,
 * after which scrolling is enabled and updateVisibleItems runs again.
 */
package com.lanrolix.mini.gallery;

import android.content.Context;

import com.lanrolix.mini.scene.BigPictureSceneManager;
import com.lanrolix.opengl.bean.MediaSet;
import com.lanrolix.opengl.bean.Vector3f;
import com.lanrolix.opengl.entity.GLSceneObject;
import com.lanrolix.opengl.entity.SceneNode;
import com.lanrolix.opengl.glTexture.MediaTexture;
import com.lanrolix.opengl.glTexture.TextureLoadState;
import com.lanrolix.opengl.glTexture.TextureManager;
import com.lanrolix.opengl.glTexture.TextureRequest;
import com.lanrolix.opengl.modifier.MoveModifier;
import com.lanrolix.opengl.scroll.GridList;
import com.lanrolix.opengl.util.Logger;
import com.lanrolix.opengl.util.UnitConverter;

import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

public class GalleryScene extends GridList {




    /**
     * The grid is built on the owner's engine, and the media set is handed to every PhotoItem made
     * by createItem.
     */
    public GalleryScene(Context context, GLSceneObject owner, MediaSet mediaSet) {
        super(owner.getEngine());
        this.owner = owner;
        this.mediaSet = mediaSet;
        textureQueue = new TextureQueue();
    }

    /**
     * Sets three columns with a one-pixel gap used for the side padding and both column gaps, and
     * derives item width from it.
     */
    public void refresh() {
        setColumns(3);
        float spacingItemDefaultHorizontal = UnitConverter.pixelsToNormalizedWidth(
                1, getEngine());
        setPaddingLeft(spacingItemDefaultHorizontal);
        setPaddingRight(spacingItemDefaultHorizontal);
        setColumnGap(spacingItemDefaultHorizontal);

        float spacingItemDefaultVertical = UnitConverter
                .pixelsToNormalizedHeight(1f, getEngine());

        setRowGap(spacingItemDefaultVertical);

        // The normalized width spans 2 (from −1 to 1), so with a one-pixel gap h this is (2 −
        // 4h)/3; for example, h = 0.002 gives about 0.664.
        float itemWidth = (2 - spacingItemDefaultHorizontal * (getColumns() - 1) - getPaddingLeft()
                - getPaddingRight()) / getColumns();
        setItemWidth(itemWidth);

        float itemHeight = UnitConverter.normalizedWidthToHeight(itemWidth, 1f, getEngine());
        setItemHeight(itemHeight);

        // Each call adds another EntranceListener, so every later scroll update runs playEntrance.
        addScrollListener(new EntranceListener());
        layoutItems(textures);
    }

    /**
     * With visible range 9..17, this drops queued requests for items 0..8 and 18..37, prefetches
     * 17..22, and then tries to upload uncached textures among 9..17.
     */
    @Override
    public void updateVisibleItems() {
        super.updateVisibleItems();
        List<SceneNode> children = getChildren();
        if (children != null && children.size() > 0) {
            int[] indexes = getVisibleRange();
            if (indexes == null || indexes[0] == -1 || indexes[1] == -1) {
                return;
            }
            int beginIndex = indexes[0];
            int lastIndex = indexes[1];

            // Only the 20 items on each side of the view are cleared; requests further away stay
            // in the queue until their own listener discards them.
            for (int i = beginIndex - 1; i >= (beginIndex - 20); i--) {
                if (i < 0 || i >= children.size()) {
                    continue;
                }
                PhotoItem child = (PhotoItem) children.get(i);
                TextureRequest req = child.getPhotoSprite().getTextureItem();
                textureQueue.discard(req);
            }

            for (int i = lastIndex + 1; i <= (lastIndex + 20); i++) {
                if (i < 0 || i >= children.size()) {
                    continue;
                }
                PhotoItem child = (PhotoItem) children.get(i);
                TextureRequest req = child.getPhotoSprite().getTextureItem();
                textureQueue.discard(req);
            }

            // Asks the texture manager for the last visible item and the five after it.
            for (int i = lastIndex; i < (lastIndex + 6); i++) {
                if (i < 0 || i >= children.size()) {
                    continue;
                }
                PhotoItem item = (PhotoItem) children.get(i);
                TextureRequest request = item.getPhotoSprite().getTextureItem();
                getTextureManager().getOrLoadTexture(request.getKey(), request);
            }

            // queueCount starts at the live queue size and grows locally as slots are used in this
            // pass, so with threshold 1 and an empty queue at most one upload is started per pass.
            float queueCount = textureQueue.count();
            boolean queueHasRoom = false;
            if (queueCount < threshold) {
                queueHasRoom = true;
            }

            for (int i = beginIndex; i < (lastIndex + 1); i++) {
                if (i < 0 || i >= children.size()) {
                    continue;
                }
                PhotoItem item = (PhotoItem) children.get(i);
                final TextureRequest request = item.getPhotoSprite().getTextureItem();
                boolean cached = request.isTextureCached(context);
                if (!cached) {
                    if (queueHasRoom) {
                        // Items whose sprite loads its own texture, which the entrance ticks
                        // switch on, are left out of the queue.
                        if (!item.getPhotoSprite().isLoadTextureBySelf()) {
                            if (queueCount < threshold) {
                                final TextureLoadState state = request.getLoadState();
                                // A request with no load state still uses up a slot in this pass
                                // but starts nothing.
                                if (state == null) {
                                    queueCount++;
                                    continue;
                                }
                                request.resolveTextureId(context);
                                queueCount++;
                                // Only mode 5 goes on to an upload; any other mode just resolves
                                // the texture id.
                                if (state.getMode() != 5) {
                                    continue;
                                }
                                // The listener, push and upload run later through the scene
                                // manager's event queue; when the upload reports, the listener
                                // removes itself, refreshes the big-picture manager and frees the
                                // slot by discarding the request.
                                getSceneManager().queueEvent(new Runnable() {
                                    @Override
                                    public void run() {
                                        request.addListener(new TextureManager.TextureListener() {
                                            @Override
                                            public void onResult(boolean result) {
                                                request.removeListener(this);
                                                BigPictureSceneManager.getInstance().refresh();
                                                textureQueue.discard(request);
                                            }
                                        });
                                        textureQueue.push(request);

                                        getTextureManager().uploadTexture(request);
                                    }
                                });

                            } else {
                                // The slot for this pass is used, so a render is requested and the
                                // remaining visible items are not scanned.
                                getSceneManager().requestRender();
                                break;
                            }
                        }
                    } else {
                        // When the queue was already full at the start, each uncached visible item
                        // requests a render.
                        getSceneManager().requestRender();
                    }
                }
            }
        }
    }

    /**
     * Laid out by refresh and searched or shortened by getItemPosition and removeItems; the grid
     * children follow its order.
     */
    private List<MediaTexture> textures;

    public void setTextures(List<MediaTexture> textures) {
        this.textures = textures;
    }

    /**
     * Returns null for data that is not a MediaTexture; the stored initial x and y are where
     * animateItems slides the item to, and loadTextureBySelf starts false so that
     * updateVisibleItems queues its upload.
     */
    @Override
    public SceneNode createItem(float x, float y, float width, float height, Object data) {
        PhotoItem photoSprite = null;
        if (data != null && data instanceof MediaTexture) {
            photoSprite = new PhotoItem(context.getResources(), context,
                    (MediaTexture) data, getEngine());
            photoSprite.setMediaSet(mediaSet);
            photoSprite.setTextureWidth(width);
            photoSprite.setTextureHeight(height);
            photoSprite.setX(x);
            photoSprite.setY(y);
            photoSprite.setInitialX(x);
            photoSprite.setInitialY(y);
            photoSprite.buildSprites();
            photoSprite.getPhotoSprite().setLoadTextureBySelf(false);
        }
        return photoSprite;
    }
	
	/**
	 * Matches by media id rather than by reference, scrolls the grid to the match, then returns
	 * that index's position; it returns null when either the list or txt is null or when no id
	 * matches.
	 */
	public Vector3f getItemPosition(MediaTexture txt) {
		if (textures != null) {
			for (int i=0;i< textures.size();i++) {
				MediaTexture t = textures.get(i);
				if (t != null ) {
					if (txt != null) {
						if (t.getMediaId() ==txt.getMediaId()) {
							scrollToItem(i);
							return getItemPosition(i);
						}
					} 
				}
			}
		}
		return null;
	}

    @Override
    public void onScroll(boolean scrolling, float x, float y, float dx, float dy) {
        super.onScroll(scrolling, x, y, dx, dy);
    }

    /**
     * Walks items from last to first, and pos keeps the largest index seen, counted after earlier
     * removals. For example, removing [D, B] from [A, B, C, D, E] finds B at 1, then D at 2 in [A,
     * C, D, E], then relayouts [A, C, E] and scrolls to 2. A texture missing from the list gives
     * −1, which is raised to pos.
     */
    public void removeItems(List<PhotoItem> items) {
        int pos = 0;
        for (int i = items.size() - 1; i >= 0; i--) {
            PhotoItem s = items.get(i);
            MediaTexture t = s.getImageTexture();
            int index = textures.indexOf(t);
            if (index < pos) {
                index = pos;
            }
            textures.remove(t);
            detachChild(s);
            pos = index;
        }
        layoutItems(textures);
        scrollToItem(pos);
    }
    /**
     * Runs the entrance pass on every scroll update and never claims the scroll gesture.
     */
    public class EntranceListener implements ScrollListener {

        @Override
        public void onScrollUpdate(ScrollDelegate scrollDelegate) {
            playEntrance();

        }

        @Override
        public boolean shouldIntercept(ScrollDelegate scrollDelegate) {
            return false;
        }

        /**
         * Limits drawing to the visible range, parks those items, and starts an interval chain
         * whose end triggers animateItems for the same range.
         */
        private void playEntrance() {
            final List<SceneNode> children = getChildren();
            if (children == null || children.size() <= 0) {
                return;
            }
            final int[] indexes = getVisibleRange();
            if (indexes == null || indexes[0] == -1 || indexes[1] == -1) {
                return;
            }
            final int beginIndex = indexes[0];
            final int endIndex = indexes[1];
            setRealNeedDrawChildIndexBegin(beginIndex);
            setRealNeedDrawChildIndexEnd(endIndex);
            for (int i = beginIndex; i <= endIndex; i++) {
                if (i < 0 || i >= children.size()) {
                    continue;
                }
                PhotoItem item = (PhotoItem) children.get(i);
                // (−21, −21) is far outside the −1..1 normalized range; animateItems later moves
                // each item from its initial position.
                item.setX(-21f);
                item.setY(-21f);
                item.setVisible(true);
            }
            getSceneManager().requestRender();
            // Ticks until 50 ticks have passed or every visible texture is cached.
            subscription.add(Observable.interval(0L, 40L,
                    TimeUnit.MILLISECONDS).takeUntil(new io.reactivex.functions.Predicate<Object>() {
                // lastIndex starts four past beginIndex and marks the furthest item allowed to
                // self-load so far.
                int count = 0;
                int lastIndex = beginIndex + 4;

                @Override
                public boolean test(Object o) {
                    count++;
                    if (count > 50) {
                        return true;
                    }
                    // With more than 12 children, items are released one more per tick, so for
                    // beginIndex 0 the first tick releases 0..5; with 12 or fewer, the whole
                    // visible range is released at once.
                    if (children != null && children.size() > 12) {
                        lastIndex++;
                    } else {
                        lastIndex = endIndex;
                    }
                    for (int i = beginIndex; i <= endIndex; i++) {
                        if (i > lastIndex) {
                            continue;
                        }
                        if (i < 0 || i >= children.size()) {
                            continue;
                        }
                        PhotoItem s = (PhotoItem) children.get(i);
                        // Lets the sprite fetch its own texture and removes it from the upload
                        // queueing in updateVisibleItems.
                        s.getPhotoSprite().setLoadTextureBySelf(true);
                        getSceneManager().requestRender();
                    }
                    if (allLoaded()) {
                        return true;
                    }
                    return false;
                }

                // Checks beginIndex up to endIndex − 1, and treats an item with a null request as
                // loaded.
                private boolean allLoaded() {
                    for (int i = beginIndex; i <= (endIndex - 1); i++) {
                        if (i < 0 || i >= children.size()) {
                            continue;
                        }
                        PhotoItem s = (PhotoItem) children.get(i);
                        TextureRequest req = s.getPhotoSprite().getTextureItem();
                        if (req != null) {
                            if (!req.isTextureCached(context)) {
                                Logger.logDebug("notfinished child" + req.getKey()
                                        + "beginIndex" + beginIndex + "lastIndex"
                                        + endIndex);
                                return false;
                            }
                        }
                    }
                    return true;
                }
            }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doFinally(new io.reactivex.functions.Action() {

                // Runs when the chain ends, whether the predicate stopped it or the subscription
                // was disposed, so clearing in onDetached also reaches animateItems.
                @Override
                public void run() {
                    Logger.logDebug("doFinally animation begin" + GalleryScene.this);
                    animateItems(beginIndex, endIndex);

                }

            }).subscribe(new io.reactivex.functions.Consumer<Object>() {

                // Ticks are ignored; the subscription only starts the chain, and the work happens
                // in the predicate.
                @Override
                public void accept(Object o) {
                }

            }));

        }

    }

    /**
     * Every entrance chain is held in subscription, so all those still ticking stop here.
     */
    @Override
    public void onDetached() {
        super.onDetached();
        subscription.clear();
    }

    /**
     * Holds the uploads started by updateVisibleItems until their listener discards them; its size
     * is compared with threshold.
     */
    public class TextureQueue {
        private ConcurrentLinkedQueue<TextureRequest> queue = new ConcurrentLinkedQueue<TextureRequest>();

        public void push(TextureRequest req) {
            if (queue != null) {
                queue.add(req);
            }
        }

        /**
         * ConcurrentLinkedQueue.size walks the whole queue, so this costs time in proportion to
         * the pending uploads.
         */
        public int count() {
            return queue == null ? 0 : queue.size();
        }

        /**
         * Removing a request that is not queued does nothing.
         */
        public void discard(TextureRequest req) {
            if (queue != null && queue.contains(req)) {
                queue.remove(req);
            }
        }
    }

    /**
     * Each row changes the slide side relative to the previous one. fromLeft starts true, so the
     * first row slides in from the left only when it is row 0. Items start 2 units (1 with fewer
     * than 3 children) off their initial x. The duration is 0.3 + row * 0.01, so row 10 takes 0.4.
     */
    private void animateItems(final int beginIndex, final int endIndex) {
        final List<SceneNode> children = getChildren();
        if (children != null && children.size() > 0) {
            boolean plus = false;
            float time = 0;
            boolean fromLeft = true;
            int lastRow = 0;
            for (int i = beginIndex; i <= endIndex; i++) {
                if (i < 0 || i >= children.size()) {
                    continue;
                }
                SceneNode node = children.get(i);
                if (node == null) {
                    continue;
                }
                // Row and column assume the three columns set in refresh.
                int row = i / 3;
                int col = i % 3;
                int lastIndexRow = endIndex / 3 + 1;

                float targetX = row * node.getTextureHeight();
                float targetY = 0;
                float diffX = 0;
                // For visible 3..8, lastRow starts at 0, so row 1 flips to the right side (start
                // at initialX + 2) and row 2 flips back to the left (start at initialX − 2).
                if (lastRow != row) {
                    fromLeft = !fromLeft;
                }

                if (fromLeft) {
                    if (col == 0) {
                        diffX = -node.getTextureWidth();
                    } else if (col == 1) {
                        diffX = -2f * node.getTextureWidth();
                    } else if (col == 2) {
                        diffX = -3f * node.getTextureWidth();
                    }
                } else {
                    if (col == 0) {
                        diffX = node.getTextureWidth();
                    } else if (col == 1) {
                        diffX = 2f * node.getTextureWidth();
                    } else if (col == 2) {
                        diffX = 3f * node.getTextureWidth();
                    }
                }
                int offset = children.size() < 3 ? 1 : 2;

                // Only the sign of diffX is used, so the column multipliers do not change the
                // start offset.
                final float px = Math.signum(diffX) * offset;
                final float py = 0;

                time = 0.3f + row * 0.01f;
                if (time < 0) {
                    time = 0.5f;
                }
                // Places the node at its shifted start, then registers a move back to its initial
                // x and y over time seconds.
                node.setX(px + node.getInitialX());
                node.setY(py + node.getInitialY());
                node.registerEntityModifier(MoveModifier.create(time,
                        node, node.getX(), node.getY() + targetY,
                        node.getInitialX(), node.getInitialY()));
                node.setVisible(true);

                lastRow = row;
                plus = !plus;
            }
        }
        getSceneManager().requestRender();
        // After 100 ms on an io thread, scrolling is enabled, uploads resume through
        // updateVisibleItems, and a NoOpListener is added.
        Observable.timer(100L,
                TimeUnit.MILLISECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.functions.Consumer<Long>() {
            @Override
            public void accept(Long aLong) {
                setScrollEnabled(true);
                updateVisibleItems();
                getSceneManager().requestRender();
                Logger.logDebug("complete");
                addScrollListener(new NoOpListener());

            }
        });
    }


    /**
     * Collects every entrance interval chain, so onDetached can dispose of them together.
     */
    io.reactivex.disposables.CompositeDisposable subscription = new io.reactivex.disposables.CompositeDisposable();
    private MediaSet mediaSet;
    private GLSceneObject owner;
    private TextureQueue textureQueue;
    /**
     * The number of uploads that updateVisibleItems lets stay queued at once.
     */
    int threshold = 1;
    private static final String TAG = GalleryScene.class
            .getCanonicalName();

    /**
     * Ignores updates and never intercepts; it is added after each entrance animation.
     */
    public class NoOpListener implements ScrollListener {

        @Override
        public void onScrollUpdate(ScrollDelegate scrollDelegate) {
        }

        @Override
        public boolean shouldIntercept(ScrollDelegate scrollDelegate) {
            return false;
        }

    }
}
