package net.quaritor.mobicontrol.lockdown.kiosk;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Interrupts a web resource request; carries the HTTP status and reason phrase to answer with.
 */
public class WebResourceRequestException extends MobiControlException {

    private final int statusCode;
    private final String reasonPhrase;

    public WebResourceRequestException(final String message, final int statusCode, final String reasonPhrase) {
        super(message);
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }
}
