package android.app.wallpaper;

/**
 * Test-only placeholder: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 type in
 * a signature, so WallpaperManager cannot load on SDK 35 without it (robolectric/robolectric#11520).
 * Nothing uses it.
 */
public final class WallpaperDescription {
}
