/*
 * Takes a snapshot of the device, installation and license identifiers from SotiServicesParams
 * when it is built. All fields are final, so later changes to the params object do not reach this
 * request.
 */
package net.quaritor.mobicontrol.webserviceclient;

class SsAntivirusRequest {

    private final int LicenseTypeId;
    private final String AgentVersion;
    private final String DeviceId;
    private final String InstallationId;
    private final String RegistrationCode;
    private final String ChildKey;
    private final String AvDeviceId;

    /**
     * LicenseTypeId is filled from the component type and ChildKey from the child license, so
     * field names differ from their source getters.
     */
    SsAntivirusRequest(final SotiServicesParams params) {
        AgentVersion = params.getAgentVersion();
        DeviceId = params.getDeviceId();
        InstallationId = params.getInstallationId();
        LicenseTypeId = params.getComponentType();
        RegistrationCode = params.getRegistrationCode();
        ChildKey = params.getChildLicense();
        AvDeviceId = params.getAntivirusDeviceId();
    }
}
