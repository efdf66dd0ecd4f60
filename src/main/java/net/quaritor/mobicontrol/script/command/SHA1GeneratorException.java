/*
 * Checked exception that SHA1Generator throws when SHA-1 hashing fails, carrying a message and a
 * cause.
 */
package net.quaritor.mobicontrol.script.command;

public class SHA1GeneratorException extends Exception {
    public SHA1GeneratorException() {
        super("");
    }

    public SHA1GeneratorException(String message, Throwable e) {
        super(message, e);
    }
}
