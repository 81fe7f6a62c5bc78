package zaldavan.llock;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implements;

/**
 * Robolectric's own WallpaperManager shadow fails on SDK 35; this empty one lets the real class
 * answer (no wallpaper drawable).
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {
}
