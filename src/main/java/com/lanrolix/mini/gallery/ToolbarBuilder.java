/*
 * Builds the gallery's header as a scene node tree: a full-width bar pinned to the top of the
 * normalized space, with a back sprite and a title text node attached as children. Pixel sizes
 * from LayoutConfig are turned into normalized units through UnitConverter with the given
 * controller. Tapping the back sprite calls goBack on the controller's navigator.
 */
package com.lanrolix.mini.gallery;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.lanrolix.minigallery.R;
import com.lanrolix.opengl.entity.GLSceneController;
import com.lanrolix.opengl.entity.SceneNode;
import com.lanrolix.opengl.entity.SceneNodeFactory;
import com.lanrolix.opengl.glTexture.TextTexture;
import com.lanrolix.opengl.util.BitmapUtils;
import com.lanrolix.opengl.util.UnitConverter;

public class ToolbarBuilder {

    private Context context;

	public ToolbarBuilder(Context context) {
		this.context = context;
	}
	
	public SceneNode createHeader(float winX , final GLSceneController controller) {
		float statusHeight = UnitConverter.pixelsToNormalizedHeight(LayoutConfig.statusBarHeight,
                controller);
		// The bar's height includes the status bar height, so the bar also covers the status bar
		// area.
		float titlebarHeight = statusHeight
                + UnitConverter.pixelsToNormalizedHeight(
                LayoutConfig.titleBarHeight, controller);
		float barTextHeight = UnitConverter
                .pixelsToNormalizedHeight(LayoutConfig.titleTextSize, controller);

	
		
		// Centring at 1 − titlebarHeight/2 puts the bar's top edge at y = 1, and width 2 spans −1
		// to 1; for example, a height of 0.2 centres it at 0.9.
		SceneNode title = SceneNodeFactory.from(context).createNode(
                0,
                (1f -  titlebarHeight / 2),
                2f, titlebarHeight, controller);
        title.getTextureItem().setColor(Color.parseColor("#11111111"));

        SceneNode back = SceneNodeFactory.from(context).createSprite(
                -0.8f,
                (0 - statusHeight / 2),
                0.2f, 1.0f,
                0, controller);
        back.getTextureItem().setTextureId(R.drawable.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.getNavigator().goBack();
            }
        });
        // The text's width-to-height ratio times its normalized height gives a length in height
        // units, and dividing by the surface's width/height ratio turns that into normalized width
        // units.
        float textWidthWithConstantHeight = TextTexture.getTextWidthHeightRatio("", BitmapUtils.toTextSize(LayoutConfig.titleTextSize))
                * barTextHeight / (controller.getSurfaceWidth() / controller.getSurfaceHeight());
        // Adding half the width to the centre x makes the left edge of the text start at
        // titleTextLeft.
        title.attachChild(SceneNodeFactory.from(context).createText(
                LayoutConfig.titleTextLeft + textWidthWithConstantHeight / 2,
                (0 - statusHeight / 2),
                barTextHeight, "",
                Color.parseColor("#6d6d6d"),
                BitmapUtils.toTextSize(LayoutConfig.titleTextSize), controller));
        title.attachChild(back);
		return title;
	}
	
	
}
