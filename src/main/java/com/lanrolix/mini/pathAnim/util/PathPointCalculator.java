package com.lanrolix.mini.pathAnim.util;

import com.lanrolix.opengl.bean.Point2f;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts a drawn path between screen pixels and its stored form, fractions of the screen
 * (x / width, y / height, 0..1 from the top left), so that a path drawn on one screen plays on a
 * surface of any size. level is the number of smoothing passes: each pass moves every point but
 * the first and last to the mean of itself and its two neighbours (the one before already moved).
 */
public final class PathPointCalculator {

    private PathPointCalculator() {
    }

    /**
     * toScene false: pixels on a width x height screen to the stored form. toScene true: the stored
     * form to pixels on a width x height surface (the path modifier turns those into GL units).
     * Always a new list; a null list gives an empty one.
     */
    public static List<Point2f> calculate(boolean toScene, List<Point2f> points, int level, float width, float height) {
        List<Point2f> result = new ArrayList<Point2f>();
        if (points == null) {
            return result;
        }
        for (Point2f in : points) {
            Point2f out = new Point2f();
            out.x = toScene ? in.x * width : in.x / width;
            out.y = toScene ? in.y * height : in.y / height;
            result.add(out);
        }
        for (int pass = 0; pass < level; pass++) {
            for (int i = 1; i < result.size() - 1; i++) {
                Point2f prev = result.get(i - 1);
                Point2f next = result.get(i + 1);
                Point2f cur = result.get(i);
                cur.x = (prev.x + cur.x + next.x) / 3f;
                cur.y = (prev.y + cur.y + next.y) / 3f;
            }
        }
        return result;
    }
}
