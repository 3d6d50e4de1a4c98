package com.lanrolix.mini.pathAnim.util;

import com.lanrolix.opengl.bean.Point2f;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts a drawn path between its stored form and the scene's units.
 * Stored form: fractions of the screen, x/width and y/height, 0..1 from the top left.
 * Scene form: the GL viewport's -1..1 on both axes, y pointing up.
 * level thins the path: every level-th point is kept, and always the last one (0 or 1 keeps all).
 */
public final class PathPointCalculator {

    private PathPointCalculator() {
    }

    /**
     * toScene false: touch pixels on a width x height screen to the stored form. toScene true:
     * stored form to scene units (width and height are not needed then). A null list gives an
     * empty one.
     */
    public static List<Point2f> calculate(boolean toScene, List<Point2f> points, int level, float width, float height) {
        List<Point2f> result = new ArrayList<Point2f>();
        if (points == null || points.isEmpty()) {
            return result;
        }
        int step = Math.max(1, level);
        int last = points.size() - 1;
        for (int i = 0; i <= last; i++) {
            if (i % step != 0 && i != last) {
                continue;
            }
            Point2f in = points.get(i);
            Point2f out = new Point2f();
            if (toScene) {
                out.x = in.x * 2f - 1f;
                out.y = 1f - in.y * 2f;
            } else {
                out.x = in.x / width;
                out.y = in.y / height;
            }
            result.add(out);
        }
        return result;
    }
}
