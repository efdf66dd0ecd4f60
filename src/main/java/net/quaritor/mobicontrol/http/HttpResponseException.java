/*
 * Checked exception carrying only a message about an HTTP response.
 */
package net.quaritor.mobicontrol.http;

public class HttpResponseException extends Exception {
    public HttpResponseException(final String message) {
        super(message);
    }
}
