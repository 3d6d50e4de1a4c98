/*
 * Draws a string into a transparent ARGB bitmap to be used as a texture. setTextParams stores the
 * text, size and color and registers this node and a key on its texture request. For string keys
 * the texture manager casts the request's node back to TextTexture and calls renderBitmap, which
 * measures the text with a centered sans-serif Paint and draws it.
 */
package com.lanrolix.opengl.glTexture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;

import com.lanrolix.opengl.entity.GLSceneController;
import com.lanrolix.opengl.picture.BaseTexture;
import com.lanrolix.opengl.util.Logger;
import com.lanrolix.opengl.util.TextUtil;

public class TextTexture extends BaseTexture {
    private float textSize;
    private int textColor;
    private boolean antiAlias = true;
    String text;
    public TextTexture(GLSceneController renderContext) {
        super(renderContext);
    }

    /**
     * Must run before renderBitmap, which reads the text without a null check.
     */
    public void setTextParams(String str, float tSize, int tColor) {
        text = str;
        this.textSize = tSize;
        textColor = tColor;
        TextureRequest textureRequest = getTextureItem();
        textureRequest.setNode(this);
        // The key joins text, size and color as strings with "|" between. "Hi", 24.0 and black
        // (-16777216) give "Hi|24.0|-16777216"; size and color hold no "|", so two labels share a
        // texture only when all three match.
        textureRequest.setKey(this.text + "|" + this.textSize + "|" + this.textColor);
    }

    public Bitmap renderBitmap() {
        if (antiAlias) {
        }

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(this.textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.SANS_SERIF);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textWidth = textPaint.measureText(this.text);
        // Height is the font's top-to-bottom span plus 10%, and width is the measured advance.
        float textHeight = 1.1F * Math.abs(fm.bottom - fm.top);
        // Both sizes are truncated and kept at least 1, since createBitmap throws for 0: empty text
        // or a glyph narrower than a pixel gives a 1-pixel-wide bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int)textWidth), Math.max(1, (int)textHeight), Bitmap.Config.ARGB_8888);
        if(this.text.contains("时光")){
            Logger.logDebug("supposed width" + (int)textWidth + " height" + (int)textHeight);
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // The value centerTextOffset returns for half the height becomes the baseline y of the
        // text.
        textHeight = TextUtil.centerTextOffset(textPaint, textHeight / 2.0F);
        // With center alignment, x = textWidth/2 puts the middle of the text at the middle of the
        // bitmap.
        canvas.drawText(this.text, textWidth / 2.0F, textHeight, textPaint);
        if(this.text.contains("时光")) {
        }
        return bitmap;
    }

    /**
     * Measures as renderBitmap does but with the default typeface, and truncates both sides to int
     * before dividing. A result 120 pixels wide and 30 pixels high gives 4.0.
     */
    public static float getTextWidthHeightRatio(String text, int textSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        int w = (int)paint.measureText(text);
        Paint.FontMetrics fm = paint.getFontMetrics();
        int h = (int)(Math.abs(fm.bottom - fm.top) * 1.1F);
        if(text.contains("时光")) {
            Logger.logDebug("getTextWidthHeightRatio supposed width" + w + " height" + h);
        }
        return w * 1.0F / h;
    }
}
