/*
 * Exception type for failed wallpaper operations. It passes a message, and an optional cause,
 * unchanged to MobiControlException.
 */
package net.quaritor.mobicontrol.wallpaper;

import net.quaritor.mobicontrol.MobiControlException;

public class WallpaperManagerException extends MobiControlException{
    public WallpaperManagerException(String message, Throwable cause) {
        super(message, cause);
    }

    public WallpaperManagerException(String message) {
        super(message);
    }
}
