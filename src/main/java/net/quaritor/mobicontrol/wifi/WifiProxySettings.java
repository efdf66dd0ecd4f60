package net.quaritor.mobicontrol.wifi;

import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Defines data object to work with WiFi Proxy.
 * <p/>
 * This object is immutable.
 */
public final class WifiProxySettings {
    private final String host;
    private final int port;
    private final String pacUrl;
    private final String exclusionList;

    /**
     * Hide constructor to ban instance initialization.
     *
     * @param host proxy server host name.
     * @param port proxy server port
     * @param exclusionList exclusion list
     * @param pacUrl PAC (Proxy Auto-Configuration) URL.
     */
    private WifiProxySettings(final String host, final int port, final String exclusionList, final String pacUrl) {
        this.host = host;
        this.port = port;
        this.pacUrl = pacUrl;
        this.exclusionList = exclusionList;
    }

    /**
     * Hide constructor to ban instance initialization.
     *
     * @param host proxy server host name.
     * @param port proxy server port.
     */
    private WifiProxySettings(final String host, final int port) {
        // Defaults the exclusion list and PAC URL to empty strings, so isPac is false.
        this(host, port, "", "");
    }

    /**
     * Hide constructor to ban instance initialization.
     *
     * @param pacUrl PAC (Proxy Auto-Configuration) URL.
     */
    private WifiProxySettings(final String pacUrl) {
        // Port -1 with an empty host and exclusion list marks PAC-based settings.
        this("", -1, "", pacUrl);
    }

    public static WifiProxySettings empty() {
        // Port 0 is what isEmpty recognises. Only this factory produces it, because the host-based
        // factories require a port above 0.
        return new WifiProxySettings("", 0);
    }

    /**
     * Shared by both host-based factories. Rejects an empty host and any port of 0 or below.
     */
    private static void validateHostAndPort(String host, int port) {
        Assert.hasLength(host, "host parameter can't be null or empty.");
        Assert.isTrue(port > 0, "port should be greater than zero");
    }

    public static WifiProxySettings fromHostAndPort(String host, int port) {
        validateHostAndPort(host, port);

        return new WifiProxySettings(host, port);
    }

    public static WifiProxySettings fromHostAndPortAndExcl(String host, int port, String exclList) {
        validateHostAndPort(host, port);

        return new WifiProxySettings(host, port, exclList, "");
    }

    /**
     * Creates settings using PAC URL.
     *
     * @param pacUrl PAC (Proxy Auto-Configuration) URL.
     * @return instance of {@link WifiProxySettings}.
     */
    public static WifiProxySettings fromPacUrl(String pacUrl) {
        Assert.hasLength(pacUrl, "PAC URL can't be null or empty");

        return new WifiProxySettings(pacUrl);
    }

    /**
     * Exclusion list.
     */
    public String getExclusionList() {
        return exclusionList;
    }

    /**
     * Gets proxy server host name, if proxy settings were configured this way.
     *
     * @return host name of proxy server.
     */
    public String getHost() {
        return host;
    }

    /**
     * Gets proxy server port, if proxy settings were configured this way.
     *
     * @return proxy server port.
     */
    public int getPort() {
        return port;
    }

    /**
     * Gets PAC URL, if configuration contains this value.
     *
     * @return PAC (Proxy Auto-Configuration) URL.
     */
    public String getPacUrl() {
        return pacUrl;
    }

    /**
     * Indicates whether proxy settings were configured using PAC.
     *
     * @return <code>true</code> if PAC was used, <code>false</code> otherwise.
     */
    public boolean isPac() {
        return !StringUtils.isEmpty(pacUrl);
    }

    public boolean isEmpty() {
        // True when there is no PAC URL and either the host is null or the port is 0. PAC settings
        // are never empty.
        return (StringUtils.isEmpty(pacUrl) && (host == null || port == 0));
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ProxySettings");
        // The PAC form prints only the URL; otherwise the host, port and exclusion list are shown.
        if (pacUrl != null && pacUrl.length() > 0) {
            builder.append("{pac Url='");
            builder.append(this.pacUrl);
            builder.append('}');
        } else {
            builder.append("{host='");
            builder.append(this.host);
            builder.append("', port=");
            builder.append(this.port);
            builder.append(", exclusionList=");
            builder.append(this.exclusionList);
            builder.append('}');
        }

        return builder.toString();
    }

    @Override
    public boolean equals(Object obj) {
        // Object.equals is identity, so this only short-circuits when both references are the same
        // instance.
        if (super.equals(obj)) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (obj instanceof WifiProxySettings) {
            WifiProxySettings other = (WifiProxySettings) obj;
            // Comparison depends on the kind of settings. All empty settings are equal, PAC
            // settings compare only the URL, and host settings compare host, port and exclusion
            // list.
            if (isEmpty()) {
                return other.isEmpty();
            } else if (isPac()) {
                return pacUrl.equals(other.getPacUrl());
            } else {
                return host.equals(other.getHost()) && (port == other.getPort()) && exclusionList.equals(other.getExclusionList());
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Every field is hashed with the usual multiplier of 31, treating null fields as 0.
        result = prime * result + (host == null ? 0 : host.hashCode());
        result = prime * result + port;
        result = prime * result + (exclusionList == null ? 0 : exclusionList.hashCode());
        result = prime * result + (pacUrl == null ? 0 : pacUrl.hashCode());
        return result;
    }
}
