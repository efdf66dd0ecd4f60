package net.quaritor.mobicontrol.wallpaper;

/**
 * Device wallpaper operations. Every method reports failure by throwing WallpaperManagerException
 * rather than by returning a status.
 */
public interface WallpaperManagerService {

    /**
     * Sets configured lock  wallpaper on the device.
     *
     * @param wallpaperPath The path of the wallpaper file that need to be set
     * @throws WallpaperManagerException Wallpaper operation fails
     */
    void setLockScreenWallpaper(String wallpaperPath) throws WallpaperManagerException;

    /**
     * Sets configured  wallpapers on the device.
     *
     * @param wallpaperPath The path of the wallpaper file that need to be set
     * @throws WallpaperManagerException Wallpaper operation fails
     */
    void setWallpaper(String wallpaperPath) throws WallpaperManagerException;

    /**
     * Removes the already deployed wallpapers on home and lock screen.
     *
     * @throws WallpaperManagerException Wallpaper operation fails
     */
    public void removeWallpaper() throws WallpaperManagerException;

    
}
