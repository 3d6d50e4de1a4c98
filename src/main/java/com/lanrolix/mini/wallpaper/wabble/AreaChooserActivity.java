package com.lanrolix.mini.wallpaper.wabble;

import android.content.Intent;
import android.graphics.RectF;

import com.lanrolix.opengl.bean.RectResult;
import com.soundcloud.android.crop.CropImageActivity;

import java.lang.reflect.Field;

/**
 * The crop screen of android-crop, used to choose the wobble area: once the user saves, it answers
 * request 6709 with the chosen area ("output", a RectResult) and the picture ("SOURCEURI"), as
 * WallpaperSetter.handleCropResult reads them. The library keeps the area in its private fields and
 * returns only the cropped file, so the area is read from there.
 */
public class AreaChooserActivity extends CropImageActivity {

    @Override
    public void finish() {
        if (isSaving()) {
            RectResult area = chosenArea();
            if (area != null) {
                setResult(RESULT_OK, new Intent().putExtra("output", area).putExtra("SOURCEURI", getIntent().getData()));
            }
        }
        super.finish();
    }

    /**
     * The crop rect, a part of the picture as the crop screen shows it, placed in the box where the
     * wallpaper draws the picture (the rect of WallpaperState, y up).
     */
    private RectResult chosenArea() {
        try {
            Object highlight = field(CropImageActivity.class, "cropView").get(this);
            RectF crop = (RectF) field(highlight.getClass(), "cropRect").get(highlight);
            RectF image = (RectF) field(highlight.getClass(), "imageRect").get(highlight);
            RectResult box = WallpaperState.getRectResult();
            RectResult area = RectResult.getRectResultFromStr(box.saveRectResult());
            area.bitmapWidth = image.width();
            area.bitmapHeight = image.height();
            area.left = box.glBitmapX + box.glBitmapWidth * (crop.left - image.left) / image.width();
            area.right = box.glBitmapX + box.glBitmapWidth * (crop.right - image.left) / image.width();
            area.top = box.glBitmapY - box.glBitmapHeight * (crop.top - image.top) / image.height();
            area.bottom = box.glBitmapY - box.glBitmapHeight * (crop.bottom - image.top) / image.height();
            return area;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
