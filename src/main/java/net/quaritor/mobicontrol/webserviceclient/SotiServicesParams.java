/*
 * Mutable parameter holder that SotiServicesManager fills before SotiServicesClient serializes it
 * into a request. The component type is set by the constructor. Each string field stays null until
 * its setter runs. childLicense and antivirusDeviceId are set only on deactivation, and only when
 * the caller supplies them.
 */
package net.quaritor.mobicontrol.webserviceclient;

public class SotiServicesParams {
    /**
     * Protected and not final, so subclasses can change the component type after construction.
     */
    protected int componentType;
    private String agentVersion;
    private String deviceId;
    private String registrationCode;
    private String installationId;
    private String childLicense;
    private String antivirusDeviceId;

    public SotiServicesParams(int componentType) {
        this.componentType = componentType;
    }

    public int getComponentType() {
        return componentType;
    }

    public String getAgentVersion() {
        return agentVersion;
    }

    public void setAgentVersion(String agentVersion) {
        this.agentVersion = agentVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getRegistrationCode() {
        return registrationCode;
    }

    public void setRegistrationCode(String registrationCode) {
        this.registrationCode = registrationCode;
    }

    public String getInstallationId() {
        return installationId;
    }

    public void setInstallationId(String installationId) {
        this.installationId = installationId;
    }

    public String getChildLicense() {
        return childLicense;
    }

    public void setChildLicense(String childLicense) {
        this.childLicense = childLicense;
    }

    public void setAntivirusDeviceId(String antivirusDeviceId) {
        this.antivirusDeviceId = antivirusDeviceId;
    }

    public String getAntivirusDeviceId() {
        return antivirusDeviceId;
    }
}
