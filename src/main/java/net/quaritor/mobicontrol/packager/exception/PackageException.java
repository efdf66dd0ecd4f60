/*
 * Checked base exception for package handling, built from a message, a cause, or both.
 */
package net.quaritor.mobicontrol.packager.exception;

public class PackageException extends Exception {

    private static final long serialVersionUID = 1L;

    public PackageException(String a_message) {
        super(a_message);
    }


    public PackageException(Throwable t) {
        super(t);
    }


    public PackageException(String a_message, Throwable t) {
        super(a_message, t);
    }

}
