package net.quaritor.mobicontrol.appcontrol;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Thrown when launching of one package cannot be enabled or disabled; names that package.
 */
public class ApplicationControlManagerException extends MobiControlException {

    private final String packageName;

    public ApplicationControlManagerException(final String packageName, final String message) {
        super(message);
        this.packageName = packageName;
    }

    public ApplicationControlManagerException(final String packageName, final Throwable cause) {
        super(cause);
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
