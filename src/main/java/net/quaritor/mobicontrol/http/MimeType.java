/*
 * Constants for MIME type strings; the class cannot be instantiated.
 */
package net.quaritor.mobicontrol.http;

public final class MimeType {

    public static final String MIME_TYPE_PLAIN_TEXT = "text/plain";
    public static final String MIME_TYPE_APPLICATION_JSON = "application/json";

    private MimeType() { }
}
