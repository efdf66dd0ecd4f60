package net.quaritor.mobicontrol.lockdown;

import net.quaritor.mobicontrol.lockdown.template.LockdownMenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A kiosk profile: its menu items and the page template file that shows them.
 */
public abstract class LockdownProfile {
    private final List<LockdownMenuItem> menuItems;
    private final String path;

    protected LockdownProfile(final List<LockdownMenuItem> menuItems, final String path) {
        this.menuItems = Collections.unmodifiableList(new ArrayList<>(menuItems));
        this.path = path;
    }

    public abstract int getId();

    public List<LockdownMenuItem> getMenuItemsList() {
        return menuItems;
    }

    /**
     * The template file as a file: URL.
     */
    public String getKioskPageUrl() {
        return new File(path).toURI().toString();
    }

    public String getPath() {
        return path;
    }
}
