/*
 * Builds a clickable album tile in the scene graph for one MediaSet. layoutTitle attaches a
 * cropped cover sprite made from the set's first item, and below it a white caption of the
 * truncated title followed by the item count. A tap posts work to BigPictureSceneManager that
 * replaces its scenes with a PictureScene for the same set and ends select mode. getCoverSprite
 * returns null until layoutTitle has run on a non-empty set.
 */
package com.lanrolix.mini.gallery;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import com.lanrolix.mini.scene.BigPictureSceneManager;
import com.lanrolix.mini.scene.PictureScene;
import com.lanrolix.mini.util.MediaSelector;
import com.lanrolix.opengl.bean.MediaItem;
import com.lanrolix.opengl.bean.MediaSet;
import com.lanrolix.opengl.entity.GLSceneController;
import com.lanrolix.opengl.entity.SceneNode;
import com.lanrolix.opengl.entity.SceneNodeFactory;
import com.lanrolix.opengl.glTexture.MediaTexture;
import com.lanrolix.opengl.glTexture.TextTexture;
import com.lanrolix.opengl.util.BitmapUtils;
import com.lanrolix.opengl.util.UnitConverter;

public class AlbumTitle extends SceneNode {


    private Context context;
    private MediaSet mediaSet;

    public AlbumTitle(Resources res, Context context, MediaSet ms, GLSceneController baseSceneEngine) {
        super(baseSceneEngine);
        setThisWithNoTexture(true);
        this.context = context;
        this.mediaSet = ms;
        setClickable(true);
    }

    /**
     * Does nothing for an empty media set, so coverSprite stays null. The first item is used as a
     * cropped cover.
     */
    public void layoutTitle(float yGap, float textHeight,
                            float yStart, float sideSpacing) {
        long totalCount = mediaSet.getItemCount();
        // Count suffix appended to the caption; for example, 12 items gives "(12)".
        String albumSizeTitle = "(" + totalCount + ")";
        if (totalCount != 0) {
            MediaItem coverMediaItem = mediaSet.getItems().get(0);
            MediaTexture texture = new MediaTexture(coverMediaItem, true);
            texture.setApplyCrop(true);

            float coverX = 0;
            // Runs before mTruncTitleString is read below, so the caption uses the title this call
            // produces.
            mediaSet.generateTitle(true);

            String title = mediaSet.mTruncTitleString + albumSizeTitle;
            // The cover takes the node's texture width minus sideSpacing on each side; for
            // example, width 0.6 with sideSpacing 0.05 gives 0.5.
            float coverWidth = textureWidth - 2 * sideSpacing;
            float coverHeight = UnitConverter.normalizedWidthToHeight(coverWidth, 1f,
                    getEngine());

            // Offsets the cover by half the difference between the node height and the cover
            // height.
            float coverY = textureHeight / 2 - (coverHeight / 2);
            coverSprite = SceneNodeFactory.from(context).createSprite(coverX, coverY,
                    coverWidth,
                    1.0f, 2, getEngine());
            coverSprite.getTextureItem().setTexture(texture);
            coverSprite.setVisible(true);
            attachChild(coverSprite);

            // Text width comes from the text aspect ratio at 17 dp, scaled by the text height
            // textHeight and divided by the engine's width-to-height ratio.
            float textWidth = TextTexture.getTextWidthHeightRatio(title,
                    BitmapUtils.dpToPixels(LayoutConfig.titleTextSize))
                    * textHeight / (getEngine().getWidth() / getEngine().getHeight());

            // Places the caption below the cover. The y value is -(coverHeight/2 - coverY + yGap +
            // textHeight/2); for example, coverHeight 0.4, coverY 0.1, yGap 0.02 and textHeight
            // 0.06 give -0.15.
            SceneNode titleText = SceneNodeFactory.from(context).createText(textWidth / 2
                            - coverWidth / 2,
                    -1
                            * (coverHeight / 2 - coverY + yGap + textHeight
                            / 2), textHeight, title,
                    Color.parseColor("#ffffff"), BitmapUtils.dpToPixels(LayoutConfig.titleTextSize),
                    getEngine());
            attachChild(titleText);
        }
    }

    @Override
    public void onClick(float x, float y) {
        // The scene swap is posted to the manager instead of running inside the click handler. The
        // new scene replaces all others before the rest are hidden and selection ends.
        BigPictureSceneManager.getInstance().postRunnable(new Runnable() {
            @Override
            public void run() {
                PictureScene scene = new PictureScene(context, mediaSet, getEngine());
                BigPictureSceneManager.getInstance().clearScene();
                BigPictureSceneManager.getInstance().pushScene(scene);
                BigPictureSceneManager.getInstance().hideOtherScenes(scene);
                MediaSelector.getInstance().exitSelectMode();
            }
        });
    }

    /**
     * Null until layoutTitle runs with at least one item in the set.
     */
    private SceneNode coverSprite;

    public SceneNode getCoverSprite() {
        return coverSprite;
    }
}
