/*
 * Mutable static layout values shared by the gallery; AlbumTitle converts titleTextSize from dp
 * for its caption.
 */
package com.lanrolix.mini.gallery;

public class LayoutConfig {
     public static float statusBarHeight = 0;
     public static float titleBarHeight = 60;
     public static float twentySix = 26;
     public static float titleTextSize = 17;
     public static float titleTextLeft = -0.65f;
     public static float fullCircle = 360;
     public static float widthOffset = 160;
}
