/*
 * Checked exception with a message; not a subclass of HttpResponseException.
 */
package net.quaritor.mobicontrol.http;

public class NullHttpResponseException extends Exception {
    public NullHttpResponseException(final String message) {
        super(message);
    }
}
