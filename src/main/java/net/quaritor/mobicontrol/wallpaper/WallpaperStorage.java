package net.quaritor.mobicontrol.wallpaper;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.BasePayloadStorage;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

/**
 * Wallpaper storage responsible for storing wallpaper settings payload
 */
public class WallpaperStorage extends BasePayloadStorage {

    public static final String WALLPAPER_PROFILE_INSTALLED_SECTION = "WallpaperProfile";
    public static final String WALLPAPER_SECTION = "Wallpaper";

    /**
     * This key lives in its own section, apart from the Wallpaper section that holds the wallpaper
     * paths.
     */
    private static final StorageKey WALLPAPER_PROFILE_INSTALLED_KEY = StorageKey.forSectionAndKey(WALLPAPER_PROFILE_INSTALLED_SECTION, "isWallpaperProfileInstalled");

    private static final StorageKey LOCKSCREEN_WALLPAPER = StorageKey.forSectionAndKey(WALLPAPER_SECTION, "lock");

    private static final StorageKey HOMESCREEN_WALLPAPER = StorageKey.forSectionAndKey(WALLPAPER_SECTION, "home");

    /**
     * The stored name differs from the reading method's name; isLockScreenWallpaperPresent reads
     * this same key.
     */
    private static final StorageKey IS_LOCKSCREEN_WALLPAPER_PRESENT = StorageKey.forSectionAndKey(WALLPAPER_SECTION, "useDifferentLockScreenWallpaper");

    @Inject
    public WallpaperStorage(SettingsStorage storage) {
        super(WALLPAPER_SECTION, storage);
    }


    /**
     * Fetches configured lockscreen wallpaper path from settings storage.
     *
     * @return A string containing configured wallpaper path.
     */
    public String getLockScreenWallpaperPath() {
        // Returns an empty string, never null, when no lock screen path is stored.
        return (storage.getValue(LOCKSCREEN_WALLPAPER).getString()).isPresent() ? storage.getValue(LOCKSCREEN_WALLPAPER).getString().get() : "";
    }

    /**
     * Fetches configured home screen wallpaper path from settings storage.
     *
     * @return A string containing configured wallpaper path.
     */
    public String getHomeScreenWallpaperPath() {
        // Returns an empty string, never null, when no home screen path is stored.
        return (storage.getValue(HOMESCREEN_WALLPAPER).getString()).isPresent() ? storage.getValue(HOMESCREEN_WALLPAPER).getString().get() : "";
    }


    /**
     * Checks whether configured Lock Screen wallpaper path is different from Home Screen wallpaper. If both Lock & Home screen wallpapers are configured to same path
     * it will return false.
     *
     * @return True or False.
     */
    public boolean isLockScreenWallpaperPresent() {
        // A missing value reads as false.
        return storage.getValue(IS_LOCKSCREEN_WALLPAPER_PRESENT).getBoolean().or(false);
    }

    /**
     * Stores a flag to keep track of the wallpaper profile installation
     */
    public void addProfileInstalledStatus() {
        // Written as the integer 1 but read back with getBoolean in isProfileInstalled, so the two
        // forms must stay compatible.
        storage.setValue(WALLPAPER_PROFILE_INSTALLED_KEY, StorageValue.fromInt(1));
    }

    /**
     * Removes wallpaper installed flag
     */
    public void removeProfileInstalledStatus() {
        storage.deleteKey(WALLPAPER_PROFILE_INSTALLED_KEY);
    }

    /**
     * Checks if wallpaper profile is already present on the device.
     *
     * @return True if Wallpaper profile is present, false otherwise
     */
    public boolean isProfileInstalled() {
        // An absent key means not installed, which is the state removeProfileInstalledStatus
        // leaves behind.
        return storage.getValue(WALLPAPER_PROFILE_INSTALLED_KEY).getBoolean().or(false);
    }
}
