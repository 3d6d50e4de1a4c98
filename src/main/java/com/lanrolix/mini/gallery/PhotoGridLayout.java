/*
 * Lays out albums as a three-column grid of album tiles and plays a fly-in animation for the
 * visible tiles whenever the grid scrolls. The constructor converts pixel sizes into normalized
 * scene units and derives each cell's width and height from them. setMediaSets stores the data,
 * and layoutAlbums hands it to the GridList layout, which calls createItem once per entry. The
 * nested EntranceListener hides the visible tiles and waits for their cover textures. It then runs
 * animateRange, which moves and scales each tile into place and re-enables scrolling shortly
 * afterwards.
 */
package com.lanrolix.mini.gallery;

import android.content.Context;

import com.lanrolix.opengl.bean.MediaSet;
import com.lanrolix.opengl.entity.GLSceneController;
import com.lanrolix.opengl.entity.GLSceneObject;
import com.lanrolix.opengl.entity.SceneNode;
import com.lanrolix.opengl.glTexture.TextureRequest;
import com.lanrolix.opengl.scroll.GridList;
import com.lanrolix.opengl.modifier.EntityModifier;
import com.lanrolix.opengl.modifier.ModifierFactory;
import com.lanrolix.opengl.util.Logger;
import com.lanrolix.opengl.util.UnitConverter;

import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PhotoGridLayout extends GridList {
    /**
     * Normalized sizes computed once in the constructor: the title's height offset, the title
     * margin, the horizontal inset on each side of a cover, and the row gap; createItem passes all
     * four to every tile.
     */
    private float baseOffset, margin, spacing, borderSize;

    private GLSceneObject scene;

    private static final String TAG = PhotoGridLayout.class.getCanonicalName();
    private List<MediaSet> mediaSets;

    public PhotoGridLayout(Context context, GLSceneObject parent, GLSceneController sceneRender){

        super(sceneRender);
        this.scene = parent;

        // Width-based conversions are for horizontal sizes and height-based ones for vertical
        // sizes, so the grid keeps its proportions on screens with different aspect ratios.
        baseOffset = UnitConverter.pixelsToNormalizedWidth(LayoutConfig.titleTextSize, getEngine());
        margin = UnitConverter.pixelsToNormalizedHeight(2.0f,getEngine());
        spacing = UnitConverter.pixelsToNormalizedWidth(10, getEngine());
        borderSize = UnitConverter.pixelsToNormalizedHeight(20.0f,getEngine());

        setColumns(3);
        setPaddingLeft(0.1f);
        setPaddingRight(0.1f);
        setColumnGap(0.1f);

        // The full width is taken as 2 normalized units; with 3 columns, 0.1 gaps and 0.1 padding
        // on each side this is (2 - 0.2 - 0.1 - 0.1) / 3 ≈ 0.533 per column.
        float itemWidth = (2f - 0.1f*(getColumns()-1) - getPaddingLeft() - getPaddingRight()) / getColumns();

        setItemWidth(itemWidth);

        // The cell height is a square cover (column width minus the inset on both sides, converted
        // to height units at ratio 1) plus room for the title text and its margin below it.
        setItemHeight(UnitConverter.normalizedWidthToHeight(itemWidth - spacing*2, 1f, getEngine()) + baseOffset + margin);
        setRowGap(borderSize);
    }

    /**
     * setMediaSets must run first, or null is laid out. Each call adds another EntranceListener,
     * so calling it twice doubles the scroll animation work.
     */
    public void layoutAlbums() {
        addScrollListener(new EntranceListener());
        layoutItems(mediaSets);
    }

    public void setMediaSets(List<MediaSet> mediaSets) {
        this.mediaSets = mediaSets;
    }



    /**
     * Builds one album tile at the slot GridList computed. Any data that is not a MediaSet gives
     * null, so the list must hold only MediaSet entries. The initial position is stored as well
     * because the entrance animation moves tiles away and back to it.
     */
    @Override
    public SceneNode createItem(float x, float y, float width, float height,Object data) {
        AlbumTitle sprite = null;
        if(data!=null && data instanceof MediaSet){
            sprite = new AlbumTitle(context.getResources(),
                    context,
                    (MediaSet)data,
                    getEngine());
            sprite.setTextureWidth(width);
            sprite.setTextureHeight(height);

            sprite.setX(x);
            sprite.setY(y);

            sprite.setInitialX(x);
            sprite.setInitialY(y);
            sprite.layoutTitle(margin,baseOffset,borderSize,spacing);
        }

        return sprite;
    }

    /**
     * Scroll hook that replays the entrance animation on each scroll update; it never intercepts
     * the scroll itself.
     */
    public class EntranceListener implements ScrollListener{


        @Override
        public boolean shouldIntercept(ScrollDelegate delegate) {
            return false;
        }

        @Override
        public void onScrollUpdate(ScrollDelegate delegate) {
            animateChildren();
        }


        /**
         * Hides the visible cells, waits until their cover textures are cached, then starts the
         * fly-in. Every child in the visible range must be an AlbumTitle, or the cast fails.
         */
        private void animateChildren(){

            // The child list is captured once and read again later from the polling callback, so
            // every index is bounds-checked against its current size.
            final List<SceneNode> children = getChildren();
            if(children!=null && children.size()>0){
                int[] range = getVisibleRange();
                // A value of -1 at either end means there is no visible range, so nothing is
                // animated.
                if(range!=null && range[0]!=-1 && range[1]!=-1){
                    final int beginIndex = range[0];
                    final int lastIndex = range[1];

                 // Restricts drawing to the visible range while the tiles are hidden and moved.
                 setRealNeedDrawChildIndexBegin(beginIndex);
                 setRealNeedDrawChildIndexEnd(lastIndex);

                    for(int i = beginIndex;i<=lastIndex;i++){
                            if(i<0 || i>= children.size())
                                continue;
                        AlbumTitle sprite = (AlbumTitle) children.get(i);

                        TextureRequest request = sprite.getCoverSprite().getTextureItem();
                        // Marks each cover request as recyclable before asking the texture manager
                        // to load it or return it from cache; the polling below waits for these
                        // loads.
                        request.setRecyclable(true);
                        getTextureManager().getOrLoadTexture(request.getKey(),request);

                        // Parks each tile at (-3, -3) with zero scale. It is visible but drawn at
                        // no size, so it is not seen at its final spot before the fly-in starts.
                        sprite.setX(-3);
                        sprite.setY(-3);
                        sprite.setScale(0,0);

                        sprite.setVisible(true);

                    }
                    getSceneManager().requestRender();

                    // poll until every visible texture is cached, giving up after 100 ticks
                    Observable.interval(0L,40L, TimeUnit.MILLISECONDS)
                            .takeUntil(new io.reactivex.functions.Predicate<Object>() {
                                // Counts polling ticks. At one tick every 40 ms, the limit of 100
                                // gives up after roughly 4 seconds, so the animation still runs if
                                // some cover never loads.
                                int i = 0;
                                @Override
                                public boolean test(Object aLong) throws Exception {
                                    i++;
                                    if(i>100)
                                        return true;
                                    boolean allLoaded = true;
                                    for(int i = beginIndex;i<=lastIndex;i++){
                                        if(i<0 || i>= children.size())
                                            continue;
                                        AlbumTitle sprite = (AlbumTitle) children.get(i);
                                        TextureRequest request = sprite.getCoverSprite().getTextureItem();
                                        // A single uncached cover is enough to keep waiting. A
                                        // null request counts as loaded.
                                        if(request!=null && !request.isTextureCached(context)){
                                            if(Logger.traceEnabled)
                                            Logger.logDebug("notfinished child"+request.getKey()+"beginIndex"+beginIndex+"lastIndex"+lastIndex);
                                            allLoaded = false;
                                            break;
                                        }
                                    }
                                    return allLoaded;
                                }
                            })
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .doFinally(new io.reactivex.functions.Action() {
                                @Override
                                public void run() throws Exception {
                                    if(Logger.traceEnabled)
                                    Logger.logDebug("doFinally animation begin");
                                    // doFinally runs whether polling ends because all covers are
                                    // cached, because the tick limit is reached, or because of an
                                    // error. The animation therefore always starts, and it starts
                                    // on an RxJava worker thread rather than the caller's.
                                    animateRange(beginIndex,lastIndex);
                                }
                            })
                            .subscribe(new io.reactivex.functions.Consumer<Object>() {
                                @Override
                                public void accept(Object o) throws Exception {

                                }
                            });

                }
            }
        }



        /**
         * Animates tiles begin..last from the origin to their stored initial positions while
         * scaling them from 0 to 1, then re-enables scrolling after a short delay.
         */
        private void animateRange(int beginIndex,int lastIndex){
            List<SceneNode> children = getChildren();
            float maxDuration = 0;
            if(children!=null && children.size()>0){
                boolean forward = true;
                int currentRow = 0;
                int rowTwice = 0;
                for(int i = beginIndex;i<=lastIndex;i++){
                    if(i<0 || i>= children.size())
                        continue;

                    SceneNode node = children.get(i);

                    if(node!=null){
                        // Index to grid position with three columns: index 4 gives row 1, column
                        // 1.
                        int rowNum = i/3;
                        int rowIndex = i%3;
                        int rowChild = lastIndex/3 + 1;

                        float offsetX = 0, offsetY = node.getTextureHeight()*rowNum;

                        // alternate rows fly in from opposite sides
                        if(currentRow!=rowNum){
                            // The direction flips each time the loop reaches a new row. Starting
                            // at row 0 gives rows 0, 1, 2 as forward, backward, forward; a range
                            // starting at row 2 flips on its first tile.
                            currentRow = rowNum;
                            forward = !forward;

                        }

                        if(forward){
                            if(rowIndex == 0){
                                offsetX = - node.getTextureWidth();
                            }else if(rowIndex==1){
                                offsetX = - node.getTextureWidth() * 2;
                            }else if(rowIndex==2){
                                offsetX = - node.getTextureWidth() * 3;
                            }
                        }else{
                            if(rowIndex == 0){
                                offsetX =  node.getTextureWidth();
                            }else if(rowIndex==1){
                                offsetX =  node.getTextureWidth() * 2;
                            }else if(rowIndex==2){
                                offsetX =  node.getTextureWidth() * 3;
                            }
                        }

                        float amplitude = 2 * Math.signum(offsetX);
                        float moveOffset = 0.25f * rowChild - rowNum * 0.15f;
                        // Lower rows run slightly longer: row 0 takes 0.8, and row 4 takes 0.8 + 4
                        // * 0.05 = 1.0.
                        float duration = 0.8f + rowNum * 0.05f;
                        if(duration<0){
                            duration = 0.5f;
                        }
                        if(duration>maxDuration){
                            maxDuration = duration;
                        }



                        // Every tile starts from the origin, so all of them spread outward from
                        // the same point.
                        node.setX(0);
                        node.setY(0);

                        ModifierFactory.moveTo(duration,node,node.getX(),node.getY() + 0f,node.getInitialX(),node.getInitialY());
                        EntityModifier scaleModifier = ModifierFactory.scaleTo(duration,node,0f,0f,1f,1f);

                        if(node.getInitialX() < 0){
                        }

                        if(node.getInitialY() < 0){
                        }

                            // Three keyframes: from the origin, past the target to 1.3 times the
                            // initial position, then back to the initial position. For an initial
                            // x of 0.5 the tile overshoots to 0.65 and settles at 0.5.
                            node.registerEntityModifier(ModifierFactory.keyframeMove(duration,node,new float[]{0,0},new float[]{node.getInitialX()*1.3f,node.getInitialY()*1.3f},new float[]{node.getInitialX(),node.getInitialY()}));

                        // The scale runs from 0 to 1 over the same duration as the move, so a tile
                        // reaches full size when it reaches its spot.
                        node.registerEntityModifier(scaleModifier);


                        node.setVisible(true);
                        rowTwice++;
                        if(rowTwice>=2)
                            rowTwice = 0;
                    }
                }
            }
            getSceneManager().requestRender();
            // The 100 ms delay before scrolling is re-enabled and the visible items are refreshed
            // does not wait for the modifiers, which last at least 0.8.
            Observable.timer(100L,TimeUnit.MILLISECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new io.reactivex.functions.Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            setScrollEnabled(true);
                            updateVisibleItems();
                            getSceneManager().requestRender();
                        }
                    });
        }
    }
}
