/*
 * Wraps a UriHolder so that the token request URL can be read as a string or as the holder itself.
 */
package net.quaritor.comm.connectionsettings;

import net.quaritor.comm.util.UriHolder;

public class RequestTokenUrl {

    private final UriHolder uriHolder;

    public RequestTokenUrl(final UriHolder uriHolder) {
        this.uriHolder = uriHolder;
    }

    public String getUrl() {
        return uriHolder.toString();
    }

    public UriHolder getUriHolder() {
        return uriHolder;
    }

}
