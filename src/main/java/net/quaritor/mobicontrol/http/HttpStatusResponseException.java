/*
 * Response exception that also keeps the request URL and the HTTP status code, for example 404
 * together with the URL that returned it.
 */
package net.quaritor.mobicontrol.http;

public class HttpStatusResponseException extends HttpResponseException {

    private final String url;
    private final int httpStatusCode;

    public HttpStatusResponseException(final String message, final String url, final int httpStatusCode) {
        super(message);
        this.url = url;
        this.httpStatusCode = httpStatusCode;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public String getHttpUrl() {
        return url;
    }
}
