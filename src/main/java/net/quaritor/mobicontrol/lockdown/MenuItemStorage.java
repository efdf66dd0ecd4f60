/*
 * Reads one kiosk menu item's settings from a storage section. Each key is a prefix followed by
 * the item number, so item 3's program is stored under "MnuPr3". All values are read once in the
 * constructor: missing integers default to 0 and missing strings to the empty string. The flags
 * are exposed as booleans that are true for any non-zero value.
 */
package net.quaritor.mobicontrol.lockdown;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.settings.SettingsStorageSection;

public class MenuItemStorage {
    public static final String MENU_PROGRAM = "MnuPr";
    public static final String MENU_NUMBER = "MnuNm";
    public static final String MENU_IMAGE = "MnuImg";
    public static final String MENU_FLAG = "MnuFlag";
    public static final String MENU_USER_APP_ICON = "MnuUseAppIcon";
    public static final String MENU_SINGLE_APP = "MnuSingleApp";

    private final SettingsStorageSection section;
    private final int autolaunch;
    private final int singleApp;
    private final String name;
    private final String program;
    private final String image;
    private final int iconId;

    public MenuItemStorage(SettingsStorageSection section, int menuItemNumber) {
        this.section = section;
        // The flag key's integer drives auto-launch, and 0 when absent means no auto-launch.
        Optional<Integer> flag = section.get(MENU_FLAG + menuItemNumber).getInteger();
        autolaunch = flag.or(0);
        singleApp = section.get(MENU_SINGLE_APP + menuItemNumber).getInteger().or(0);
        name = section.get(MENU_NUMBER + menuItemNumber).getString().or("");
        image = section.get(MENU_IMAGE + menuItemNumber).getString().or("");
        iconId = section.get(MENU_USER_APP_ICON + menuItemNumber).getInteger().or(0);
        program = section.get(MENU_PROGRAM + menuItemNumber).getString().or("");
    }

    /**
     * The URI is the value stored under the program key.
     */
    public String getUri() {
        return program;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public int getIconId() {
        return iconId;
    }

    public SettingsStorageSection getSection() {
        return section;
    }

    public boolean shouldAutoLaunch() {
        return autolaunch != 0;
    }

    public boolean isSingleApp() {
        return singleApp != 0;
    }
}
