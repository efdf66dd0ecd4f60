/*
 * Holds one APN profile as plain mutable fields, filled through setters and read by the APN
 * processor and manager. The two port setters turn the value "0" into an empty string, so an
 * unspecified port is stored one way. equals and hashCode cover the profile's device-facing values
 * but leave out index, guid and mdmId, which tie the profile to storage slots, configuration
 * mappings and device ids. toString lists every field except the password, which it masks, so the
 * text can go into logs, as ApnProcessor does when a create fails.
 */
package net.quaritor.mobicontrol.apn;

public final class ApnSettings {

    public static final String IPV4 = "IP";
    /**
     * Port text treated as no port: both port setters store an empty string in its place.
     */
    private static final String LEGACY_UNSPECIFIED_PORT = "0";

    private String apnName;
    private String apnType;
    private String displayName;
    /**
     * Compared and hashed as a plain int; its range is not checked here.
     */
    private int authType;
    private String mcc;
    private String mnc;
    private String mmscServer;
    private String mmsPort;
    private String mmsProxy;
    private String server;
    private String port;
    private String proxy;
    private String user;
    private String password;
    private boolean isDefaultFlag;
    /**
     * Slot of this profile in storage; ApnProcessor stores the created device id at this slot.
     */
    private int index;
    /**
     * Matched against the guid side of stored id-to-guid mappings to tell which device APNs are
     * still configured.
     */
    private String guid;
    /**
     * Stays -1 until set; ApnProcessor treats -1 as not yet on the device and then skips the
     * isApnConfigured lookup.
     */
    private long mdmId = -1;
    private String mvnoType;
    private String mvnoMatchedData;

    public String getApnName() {
        return apnName;
    }

    public void setApnName(String apnName) {
        this.apnName = apnName;
    }

    public String getApnType() {
        return apnType;
    }

    public void setApnType(String apnType) {
        this.apnType = apnType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public String getMmscServer() {
        return mmscServer;
    }

    public void setMmscServer(String mmscServer) {
        this.mmscServer = mmscServer;
    }

    public String getMmsPort() {
        return mmsPort;
    }

    public void setMmsPort(String mmsPort) {
        // Example: "0" is stored as "", while "8080" and null are stored unchanged.
        this.mmsPort = LEGACY_UNSPECIFIED_PORT.equals(mmsPort) ? "" : mmsPort;
    }

    public String getMmsProxy() {
        return mmsProxy;
    }

    public void setMmsProxy(String mmsProxy) {
        this.mmsProxy = mmsProxy;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        // Same rule as setMmsPort, so a port set as "0" reads back from getPort as an empty
        // string.
        this.port = LEGACY_UNSPECIFIED_PORT.equals(port) ? "" : port;
    }

    public String getProxy() {
        return proxy;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isDefault() {
        return isDefaultFlag;
    }

    public void setDefault(boolean isDefaultFlag) {
        this.isDefaultFlag = isDefaultFlag;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public long getMdmId() {
        return mdmId;
    }

    public void setMdmId(long mdmId) {
        this.mdmId = mdmId;
    }

    public String getMvnoType() {
        return mvnoType;
    }

    public void setMvnoType(String mvnoType) {
        this.mvnoType = mvnoType;
    }

    public String getMvnoMatchedData() {
        return mvnoMatchedData;
    }

    public void setMvnoMatchedData(String mvnoMatchedData) {
        this.mvnoMatchedData = mvnoMatchedData;
    }

    /**
     * Null-safe field-by-field comparison; the first differing field returns false and the rest
     * are not checked.
     */
    @Override
    public boolean equals(Object otherObject) {
        if (this == otherObject) {
            return true;
        }
        // Exact class match rather than instanceof; the class is final, so no subclass can take
        // part.
        if (otherObject == null || getClass() != otherObject.getClass()) {
            return false;
        }

        ApnSettings that = (ApnSettings) otherObject;

        // Index, guid and mdmId are not compared, so the same profile held at two storage slots or
        // with different device ids counts as equal.
        if (authType != that.authType) {
            return false;
        }
        if (isDefaultFlag != that.isDefaultFlag) {
            return false;
        }
        // Each string field matches when both sides are null or both hold equal strings.
        if (apnName != null ? !apnName.equals(that.apnName) : that.apnName != null) {
            return false;
        }
        if (apnType != null ? !apnType.equals(that.apnType) : that.apnType != null) {
            return false;
        }
        if (displayName != null ? !displayName.equals(that.displayName) : that.displayName != null) {
            return false;
        }
        if (mcc != null ? !mcc.equals(that.mcc) : that.mcc != null) {
            return false;
        }
        if (mmsPort != null ? !mmsPort.equals(that.mmsPort) : that.mmsPort != null) {
            return false;
        }
        if (mmsProxy != null ? !mmsProxy.equals(that.mmsProxy) : that.mmsProxy != null) {
            return false;
        }
        if (mmscServer != null ? !mmscServer.equals(that.mmscServer) : that.mmscServer != null) {
            return false;
        }
        if (mnc != null ? !mnc.equals(that.mnc) : that.mnc != null) {
            return false;
        }
        if (password != null ? !password.equals(that.password) : that.password != null) {
            return false;
        }
        if (port != null ? !port.equals(that.port) : that.port != null) {
            return false;
        }
        if (proxy != null ? !proxy.equals(that.proxy) : that.proxy != null) {
            return false;
        }
        if (server != null ? !server.equals(that.server) : that.server != null) {
            return false;
        }
        if (user != null ? !user.equals(that.user) : that.user != null) {
            return false;
        }
        if (mvnoType != null ? !mvnoType.equals(that.mvnoType) : that.mvnoType != null) {
            return false;
        }
        if (mvnoMatchedData != null ? !mvnoMatchedData.equals(that.mvnoMatchedData) : that.mvnoMatchedData != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields equals compares, so equal objects hash alike; the field order
        // differs from equals, which does not affect that rule.
        int result = apnName != null ? apnName.hashCode() : 0;
        result = 31 * result + (apnType != null ? apnType.hashCode() : 0);
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        result = 31 * result + authType;
        result = 31 * result + (mcc != null ? mcc.hashCode() : 0);
        result = 31 * result + (mnc != null ? mnc.hashCode() : 0);
        result = 31 * result + (mmscServer != null ? mmscServer.hashCode() : 0);
        result = 31 * result + (mmsPort != null ? mmsPort.hashCode() : 0);
        result = 31 * result + (mmsProxy != null ? mmsProxy.hashCode() : 0);
        result = 31 * result + (server != null ? server.hashCode() : 0);
        result = 31 * result + (port != null ? port.hashCode() : 0);
        result = 31 * result + (proxy != null ? proxy.hashCode() : 0);
        result = 31 * result + (user != null ? user.hashCode() : 0);
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + (isDefaultFlag ? 1 : 0);
        result = 31 * result + (mvnoType != null ? mvnoType.hashCode() : 0);
        result = 31 * result + (mvnoMatchedData != null ? mvnoMatchedData.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Port and MVNO fields print without quotes, and mvnoMatchedData appears under the label
        // mvnoValue; index, guid and mdmId are included although equals ignores them.
        return "ApnSettings{" +
                "apnName='" + apnName + '\'' +
                ", apnType='" + apnType + '\'' +
                ", displayName='" + displayName + '\'' +
                ", authType=" + authType +
                ", mcc='" + mcc + '\'' +
                ", mnc='" + mnc + '\'' +
                ", mmscServer='" + mmscServer + '\'' +
                ", mmsPort=" + mmsPort +
                ", mmsProxy='" + mmsProxy + '\'' +
                ", server='" + server + '\'' +
                ", port=" + port +
                ", proxy='" + proxy + '\'' +
                ", user='" + user + '\'' +
                ", password='" + getPrintablePassword() + '\'' +
                ", isDefaultFlag=" + isDefaultFlag +
                ", index=" + index +
                ", guid='" + guid + '\'' +
                ", mdmId=" + mdmId +
                ", mvnoType=" + mvnoType +
                ", mvnoValue=" + mvnoMatchedData +
                '}';
    }

    // The password is always masked, as this text ends up in logs.
    private String getPrintablePassword() {
        return "******";
    }
}
