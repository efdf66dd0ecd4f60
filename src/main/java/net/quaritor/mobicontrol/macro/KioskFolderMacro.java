/*
 * Macro kioskdata that returns the kiosk folder under the app data directory, as given by
 * Environment.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.environment.Environment;

class KioskFolderMacro extends MacroItem {

    private final Environment environment;

    @Inject
    /*package*/ KioskFolderMacro(final Environment environment) {
        super("kioskdata");
        this.environment = environment;
    }

    @Override
    public String getValue() {
        return environment.getAppDataKioskFolder();
    }
}
