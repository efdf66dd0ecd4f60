/*
 * Expands %mcsitename% to the site name held by the injected connection settings.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.comm.connectionsettings.ConnectionSettings;

/* package */class McSiteNameMacro extends MacroItem {

    private final ConnectionSettings connectionSettings;

    @Inject
    public McSiteNameMacro(final net.quaritor.comm.connectionsettings.ConnectionSettings connectionSettings) {
        super("mcsitename");
        this.connectionSettings = connectionSettings;
    }

    @Override
    public String getValue() {
        // An absent site name gives null, which MacroItem.replace turns into empty text, so the
        // macro is simply removed.
        return connectionSettings.getSiteName().orNull();
    }

}
