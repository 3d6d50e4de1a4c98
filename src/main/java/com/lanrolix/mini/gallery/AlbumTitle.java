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
     * Does nothing for an empty media set, so titleSprite stays null. The first item is used as a
     * cropped cover.
     */
    public void layoutTitle(float yGap, float a_yGap_Scaled,
                            float yStart, float aRightTextureCoord) {
        long totalCount = mediaSet.getItemCount();
        String albumSizeTitle = "(" + totalCount + ")";
        if (totalCount != 0) {
            MediaItem coverMediaItem = mediaSet.getItems().get(0);
            MediaTexture texture = new MediaTexture(coverMediaItem, true);
            texture.setApplyCrop(true);

            float title_xStart = 0;
            mediaSet.generateTitle(true);

            // The count is appended in brackets, for example "Trip(12)".
            String title = mediaSet.mTruncTitleString + "" + albumSizeTitle;
            float dx_the_360 = textureWidth - 2 * aRightTextureCoord;
            float dy_the_360 = UnitConverter.normalizedWidthToHeight(dx_the_360, 1f,
                    getEngine());

            // Centers the cover vertically inside the node's texture height.
            float nYStart = textureHeight / 2 - (dy_the_360 / 2);
            titleSprite = SceneNodeFactory.from(context).createSprite(title_xStart, nYStart,
                    dx_the_360,
                    1.0f, 2, getEngine());
            titleSprite.getTextureItem().setTexture(texture);
            titleSprite.setVisible(true);
            attachChild(titleSprite);

            // Text width comes from the text aspect ratio at 17 dp, scaled by the text height
            // a_yGap_Scaled and divided by the engine's width-to-height ratio.
            float a_the_360 = TextTexture.getTextWidthHeightRatio(title,
                    BitmapUtils.dpToPixels(LayoutConfig.seventeen))
                    * a_yGap_Scaled / (getEngine().getWidth() / getEngine().getHeight());

            SceneNode title_exts = SceneNodeFactory.from(context).createText(a_the_360 / 2
                            - dx_the_360 / 2,
                    -1
                            * (dy_the_360 / 2 - nYStart + yGap + a_yGap_Scaled
                            / 2), a_yGap_Scaled, title,
                    Color.parseColor("#ffffff"), BitmapUtils.dpToPixels(LayoutConfig.seventeen),
                    getEngine());
            attachChild(title_exts);
        }
    }

    /**
     * Runs on the scene manager. The scene list is cleared before the new PictureScene is pushed,
     * other scenes are hidden, and select mode is then left.
     */
    @Override
    public void onClick(float x, float y) {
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

    private SceneNode titleSprite;

    public SceneNode getTitleSprite() {
        return titleSprite;
    }
}
