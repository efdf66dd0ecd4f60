/*
 * Wraps Android's WallpaperManager. Both setters stream an image file into it with screen flags,
 * and removal clears both screens. IO and security failures come back as
 * WallpaperManagerException, with the file path in the message when setting and the cause kept.
 */
package net.quaritor.mobicontrol.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;

import com.google.inject.Inject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sets the home and lock screen wallpapers from image files through Android's WallpaperManager.
 */
public class AndroidWallpaperManagerService implements WallpaperManagerService {
    private final Context context;

    @Inject
    public AndroidWallpaperManagerService(final Context context) {
        this.context = context;
    }

    @Override
    public void setLockScreenWallpaper(final String wallpaperPath) throws WallpaperManagerException {
        set(wallpaperPath, WallpaperManager.FLAG_LOCK);
    }

    /**
     * Both flags are passed at once, so the image also becomes the lock screen wallpaper until a
     * lock-specific one is set.
     */
    @Override
    public void setWallpaper(final String wallpaperPath) throws WallpaperManagerException {
        set(wallpaperPath, WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
    }

    @Override
    public void removeWallpaper() throws WallpaperManagerException {
        try {
            // Clearing both flags resets the home and lock screens together.
            WallpaperManager.getInstance(context).clear(WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
        } catch (final IOException | SecurityException e) {
            throw new WallpaperManagerException("Cannot remove the wallpapers", e);
        }
    }

    private void set(final String wallpaperPath, final int which) throws WallpaperManagerException {
        // try-with-resources closes the file whether or not setStream succeeds. A missing file
        // raises FileNotFoundException, an IOException, and it is reported like a platform
        // failure.
        try (InputStream in = new FileInputStream(wallpaperPath)) {
            // The null crop hint uses the whole image, and true allows the wallpaper to be backed
            // up.
            WallpaperManager.getInstance(context).setStream(in, null, true, which);
        } catch (final IOException | SecurityException e) {
            throw new WallpaperManagerException("Cannot set wallpaper " + wallpaperPath, e);
        }
    }
}
