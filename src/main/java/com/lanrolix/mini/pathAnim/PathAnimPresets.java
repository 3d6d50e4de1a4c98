package com.lanrolix.mini.pathAnim;

import android.text.TextUtils;

import java.util.Random;

/**
 * The paths that sparkles follow, in PathPointCalculator's stored form (JSON list of {x, y}
 * screen fractions). drawnPath is the path drawn on the path screen; while it is empty, the
 * built-in path stands in.
 */
public class PathAnimPresets {
    public static String drawnPath = "";

    private static final String DIAGONAL = "[{\"x\":0.1,\"y\":0.9},{\"x\":0.5,\"y\":0.5},{\"x\":0.9,\"y\":0.1}]";

    private static final Random random = new Random();

    public static PathPreset pickRandom() {
        if (!TextUtils.isEmpty(drawnPath) && random.nextBoolean()) {
            return new PathPreset("pathA" + drawnPath.hashCode(), 3000, drawnPath);
        }
        return new PathPreset("diagonal", 3000, DIAGONAL);
    }

    public static class PathPreset {
        private final String name;
        private final long duration;
        private final String pathData;

        public PathPreset(String name, long duration, String pathData) {
            this.name = name;
            this.duration = duration;
            this.pathData = pathData;
        }

        /** The key the parsed path is cached under. */
        public String getName() {
            return name;
        }

        /** In milliseconds. */
        public long getDuration() {
            return duration;
        }

        public String getPathData() {
            return pathData;
        }
    }
}
