/*
 * Reads the Content-Type header from a response and splits its value into the MIME type and the
 * value after the first equals sign.
 */
package net.quaritor.mobicontrol.util;

import com.turbomanage.httpclient.HttpResponse;

import java.util.List;
import java.util.Map;

/**
 * Helper class for http-related tasks.
 */
public final class HttpUtils {
    public static final String HTTP_HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HTTP_HEADER_CONTENT_TYPE_LOWER_CASE = "content-type";
    public static final String HTTP_HEADER_SEPARATOR = ";";
    public static final String HTTP_HEADER_ASSIGNMENT = "=";
    public static final String TEXT_HTML_MIME_TYPE = "text/html";
    private static final int SPLIT_MINIMUM_LENGTH = 1;

    /**
     * Ctor is not permitted.
     */
    private HttpUtils() {}

    public static String getContentTypeHeader(HttpResponse httpResponse) {
        // Other casings such as CONTENT-TYPE are not found, and the result is then empty.
        Map<String, List<String>> headers = httpResponse.getHeaders();
        // try to fetch both case http headers
        List<String> temp = headers.get(HTTP_HEADER_CONTENT_TYPE);
        if (temp == null) {
            temp = headers.get(HTTP_HEADER_CONTENT_TYPE_LOWER_CASE);
        }
        // after fetch, try to take value, empty string if null
        String contentType = "";
        if (null != temp && !temp.isEmpty()) {
            // Only the first header value is used.
            contentType = temp.get(0);
        }
        return contentType;
    }

    public static String getMimeType(String contentTypeHeaderValue) {
        // text/html; charset=utf-8 gives text/html; a value without ; comes back whole.
        return contentTypeHeaderValue.split(HTTP_HEADER_SEPARATOR)[0];
    }

    public static String getEncoding(String contentTypeHeaderValue) {
        String encoding = "";
        String[] tempSplit = contentTypeHeaderValue.split(HTTP_HEADER_SEPARATOR);
        // Needs at least two ;-separated parts and reads only the second: text/html; charset=utf-8
        // gives utf-8. Nothing is trimmed, so charset= utf-8 keeps the leading space.
        if (tempSplit.length > SPLIT_MINIMUM_LENGTH) {
            tempSplit = tempSplit[1].split(HTTP_HEADER_ASSIGNMENT);
            if (null != tempSplit && tempSplit.length > SPLIT_MINIMUM_LENGTH) {
                encoding = tempSplit[1];
            }
        }
        return encoding;
    }
}
