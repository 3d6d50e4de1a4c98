/*
 * Represents one photo or video cell in the grid as a scene node. It groups a background, the
 * picture, a check mark and, for videos, a play icon. Outside select mode a tap opens the
 * large-picture view; in select mode a tap or long press toggles the cell's selection. Press
 * feedback shrinks the cell and then springs it back. Selection state is reported to the shared
 * MediaSelector, and each change asks BigPictureSceneManager to refresh.
 */
package com.lanrolix.mini.gallery;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;

import com.lanrolix.mini.scene.BigPictureSceneManager;
import com.lanrolix.mini.util.MediaSelector;
import com.lanrolix.mini.util.AppUtils;
import com.lanrolix.minigallery.R;
import com.lanrolix.opengl.bean.MediaItem;
import com.lanrolix.opengl.bean.MediaSet;
import com.lanrolix.opengl.picture.BigPictureDrawer;
import com.lanrolix.opengl.entity.GLSceneController;
import com.lanrolix.opengl.entity.SceneNode;
import com.lanrolix.opengl.entity.SceneNodeFactory;
import com.lanrolix.opengl.glTexture.MediaTexture;
import com.lanrolix.opengl.glTexture.TextureManager;
import com.lanrolix.opengl.glTexture.TextureRequest;
import com.lanrolix.opengl.scroll.ScrollableNode;
import com.lanrolix.opengl.bitmap.MediaStoreManager;
import com.lanrolix.opengl.modifier.EntityModifier;
import com.lanrolix.opengl.modifier.EntityModifier.ModifierListener;
import com.lanrolix.opengl.modifier.ModifierFactory;
import com.lanrolix.opengl.util.Logger;

public class PhotoItem extends SceneNode {
    private Context context;
    private MediaSet mediaSet;

    public interface ItemListener{
    }

    private MediaTexture imageTexture;
    /**
     * The child that draws the actual image. onClick checks its texture id to decide whether the
     * image is ready to open.
     */
    private SceneNode photoSprite;
    private SceneNode checkMark;
    private SceneNode playIcon;
    private boolean selected;

    ItemListener listener;

    EntityModifier pressModifier,releaseModifier;


    /**
     * Scale the cell shrinks to while pressed. The press and release durations are derived from
     * how far the current scale is from this value.
     */
    final float pressedScale = 0.92f;




    public PhotoItem(Resources resources, Context context, MediaTexture imageTexture, GLSceneController sceneController){

        super(sceneController);

        setThisWithNoTexture(true);


        this.context = context;
        this.imageTexture = imageTexture;

        setClickable(true);
        setLongClickAble(true);


    }

    public void setMediaSet(MediaSet mediaSet) {
        this.mediaSet = mediaSet;
    }



    public MediaTexture getImageTexture(){
        return imageTexture;
    }

    /**
     * checkMark exists only after buildSprites has run with a non-null texture, so selection calls
     * must come after that.
     */
    public void toggleSelected(){

        Logger.logDebug("toggleSelect mIsSelected "+selected);

        selected = !selected;

        if(selected){
            checkMark.setVisible(true);
        }else{
            checkMark.setVisible(false);
        }
        MediaSelector.getInstance().setItemSelected(selected,this);
        BigPictureSceneManager.getInstance().refresh();
    }

    /**
     * Unlike toggleSelected, this always ends deselected, and it still reports to the selector and
     * refreshes.
     */
    public void deselect(){

        selected = false;
        checkMark.setVisible(false);
        MediaSelector.getInstance().setItemSelected(selected,this);
        BigPictureSceneManager.getInstance().refresh();
    }

    public SceneNode getPhotoSprite(){
        return photoSprite;
    }


    /**
     * Builds the child sprites only when a texture was supplied. The order of the attachChild
     * calls (background, photo, check mark, play icon) is the order they are added as children.
     */
    public void buildSprites(){
        if(imageTexture==null){

        }else{
            SceneNode backgroundSprite = SceneNodeFactory.getInstance(context).createSprite(0,0,textureWidth,1,0,getEngine());
            backgroundSprite.getTextureItem().setColor(Color.parseColor("#e8e8e8"));

            photoSprite = SceneNodeFactory.getInstance(context).createSprite(0,0,textureWidth,1,1,getEngine());
            final TextureRequest request = photoSprite.getTextureItem();
            request.setSprite(imageTexture);

             request.addListener(new TextureManager.LoadCallback() {
                @Override
                public void onResult(boolean succeed) {
                    // The callback removes itself first, so it runs only for the first load
                    // result.
                    request.removeListener(this);
                    if(imageTexture!=null){
                        // Recomputes the sprite's size and visible texture fraction for this cell
                        // width. The photo sprite is cast to BigPictureDrawer here, so the factory
                        // must return that type.
                        final float[] coords = imageTexture.computeTextureCoords(textureWidth);

                        photoSprite.setTextureWidth(coords[0]);
                        photoSprite.setTextureHeight(coords[1]);
                        ((BigPictureDrawer)photoSprite).setShowRateX(coords[2]);
                        ((BigPictureDrawer)photoSprite).setShowRateY(coords[3]);
                        ((BigPictureDrawer)photoSprite).updateVertexBuffer();

                    }
                    // The play icon stays hidden until the image load reports back, so it never
                    // appears over an empty cell.
                    if(playIcon!=null){
                        playIcon.setVisible(true);
                    }
                    BigPictureSceneManager.getInstance().refresh();
                }
            });

             // Positions the check mark at 35% of the cell's width and height.
             float checkWidth = 0.35f * textureWidth;
             float checkHeight = 0.35f * textureHeight;

             checkMark = SceneNodeFactory.getInstance(context).createSprite(checkWidth,checkHeight,0.16f,1,0,getEngine());
             checkMark.getTextureItem().setTextureId(R.drawable.payment_selected_3x);
             checkMark.setVisible(false);

            attachChild(backgroundSprite);

            attachChild(photoSprite);
            attachChild(checkMark);

            final MediaItem item = imageTexture.getMediaItem();
            if(item !=null && item.isVideo()){
                playIcon = SceneNodeFactory.getInstance(context).createSprite(0,0,0.16f,1,0,getEngine());
                playIcon.getTextureItem().setTextureId(R.drawable.detail_play_video_normal);
                playIcon.setVisible(false);
                // Tapping the play icon hands the media item to MediaStoreManager.viewItem and
                // then calls onParentMoved.
                playIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MediaStoreManager.viewItem(context,item);
                        onParentMoved();
                    }
                });
                attachChild(playIcon);
            }

        }
    }



    @Override
    public void onClick(float x,float y) {
        if(MediaSelector.getInstance().isSelectMode()){
            playPressAnimation();
            toggleSelected();
        }else{
            // A texture id of 0 means the picture is not loaded yet. Instead of opening it, the
            // click requests the load again and shows a hint.
            if(photoSprite.getTextureItem().getLoadedTextureId()!=0){
                // getParent must be a ScrollableNode. Clicks made while it animates are ignored,
                // so a fling does not open a picture.
                if(!((ScrollableNode) getParent()).isAnimating()){
                    // Setting the current view and opening the big picture are posted through the
                    // scene manager instead of running inside the click handler.
                    BigPictureSceneManager.getInstance().postRunnable(new Runnable() {
                        @Override
                        public void run() {

                            BigPictureSceneManager.getInstance().setCurrentView(PhotoItem.this);
                            BigPictureSceneManager.getInstance().openBigPicture(context, mediaSet, getEngine());
                            Logger.logDebug("跳转到大图  ");
                        }
                    });

                }

            }else{
                    TextureRequest textureRequest = photoSprite.getTextureItem();
                    getTextureManager().getOrLoadTexture(textureRequest.getKey(),textureRequest);
                    AppUtils.showToast(AppUtils.getString(R.string.not_loaded_hint));
            }
        }
    }


    /**
     * Shrinks toward pressedScale and, once finished, starts playReleaseAnimation, so a single
     * press plays both halves.
     */
    private void playPressAnimation(){
        final float originalScaleX = getScaleX();
        float originalScaleY = getScaleY();

        // duration is proportional to the remaining distance to the pressed scale; zero falls back to 0.1
        float duration = (originalScaleX - pressedScale) / 0.07999998f * 0.2f;


        // From scale 1 the duration is 0.2, and from a half-released 0.96 it is about 0.1. A
        // result of exactly zero, at the pressed scale already, is replaced by 0.1.
        pressModifier = ModifierFactory.scaleTo(duration==0?0.1f:duration,this,originalScaleX,originalScaleY,pressedScale,pressedScale);
        pressModifier.addModifierListener(new ModifierListener() {
            @Override
            public void onStarted(EntityModifier modifier, Object sceneNode) {

            }

            @Override
            public void onFinished(EntityModifier modifier, Object sceneNode) {
                playReleaseAnimation();
            }

            @Override
            public void onProgress(EntityModifier modifier, Object sceneNode, float progress) {

            }
        });
        registerEntityModifier(pressModifier);



    }



    @Override
    public void onLongPressed() {

        // startMode records that this long press is what entered select mode.
        boolean startMode = false;
        if(!MediaSelector.getInstance().isSelectMode()){
            startMode = true;
            MediaSelector.getInstance().enterSelectMode();
        }

        if(MediaSelector.getInstance().isSelectMode()){

            // If this press started select mode, onDown already played the press animation (select
            // mode was off then), so it is not played a second time.
            if(!startMode)
               playPressAnimation();
            toggleSelected();
        }



    }

    @Override
    public void onDown() {
        super.onDown();
        // Any running press or release is removed before a new press starts, so two scale
        // modifiers never act on the cell at once.
        unregisterEntityModifier(pressModifier);
        unregisterEntityModifier(releaseModifier);
        if(!MediaSelector.getInstance().isSelectMode()){
            playPressAnimation();
        }
    }

    public void playReleaseAnimation(){

        float originalScaleX = getScaleX();
        float originalScaleY = getScaleY();

        // The release duration mirrors the press: from the fully pressed scale it is 0.2, and from
        // scale 1 it is close to 0.
        float duration = (1 - (originalScaleX - pressedScale) / 0.07999998f) * 0.2f;
        releaseModifier = ModifierFactory.scaleTo(duration==0?0.1f:duration,this,originalScaleX,originalScaleY,1,1);
        registerEntityModifier(releaseModifier);

    }

    @Override
    public void onActionUp(boolean click, boolean draged, float x, float y) {
        super.onActionUp(click, draged, x, y);

    }

    /**
     * Only stores the listener. ItemListener declares no methods.
     */
    public void setListener(ItemListener listener){
        this.listener = listener;
        if(photoSprite instanceof BigPictureDrawer){
        }
    }
}
