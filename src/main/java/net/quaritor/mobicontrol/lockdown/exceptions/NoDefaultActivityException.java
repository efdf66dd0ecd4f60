/*
 * Kiosk exception that keeps the name of the package lacking a default activity, so handlers can
 * read it through getPackageName, with or without a wrapped cause.
 */
package net.quaritor.mobicontrol.lockdown.exceptions;

/**
 * Kiosk exception for package that doesn't have a default activity.
 */
public class NoDefaultActivityException extends KioskException {
    private final String packageName;

    public NoDefaultActivityException(final String packageName) {
        this.packageName = packageName;
    }

    public NoDefaultActivityException(String packageName, Throwable cause) {
        super(cause);
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
