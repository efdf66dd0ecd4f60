/*
 * Implements the device configuration model by reading each value from an injected service and
 * joining some of them into display strings for configuration, agent version and Wi-Fi. Nothing is
 * cached, so each getter asks its collaborators again on every call. getConfigurationDetails and
 * getConfigurationDetailsSimple both fill a builder with the API configuration text and then call
 * formatRCVersion, which always appends the remote-control part last.
 */
package net.quaritor.mobicontrol.ui.models;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.agent.AgentVersion;
import net.quaritor.mobicontrol.configuration.AgentConfiguration;
import net.quaritor.mobicontrol.configuration.MdmVersionService;
import net.quaritor.mobicontrol.configuration.RcApi;
import net.quaritor.mobicontrol.configuration.RcConfiguration;
import net.quaritor.mobicontrol.featurecontrol.feature.application.AllowUnEnrollment;
import net.quaritor.mobicontrol.network.NetworkInfo;
import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.strings.SystemString;
import net.quaritor.mobicontrol.util.ApplicationInfoAccessor;
import net.quaritor.mobicontrol.util.BuildInformation;
import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.remotecontrol.RemoteControlBuildConfigWrapper;

/**
 * Common implementation of the device configuration model.
 */
public class BaseDeviceDetailsModel implements DeviceConfigurationModel {

    private final NetworkInfo networkInfo;
    private final DeviceAdministrationManager deviceAdministrationManager;
    private final AgentManager agentManager;
    private final AgentConfiguration agentConfiguration;
    private final AgentVersion agentVersion;
    private final MdmVersionService mdmVersionService;
    private final StringRetriever stringRetriever;
    private final AdminModeManager adminModeManager;
    private final ConnectionSettings connectionSettings;
    private final BuildInformation buildInformation;
    private final ApplicationInfoAccessor applicationInfoAccessor;
    private final AllowUnEnrollment allowUnEnrollment;
    private final RemoteControlBuildConfigWrapper remoteControlBuildConfigWrapper;

    /**
     * Guice supplies all thirteen collaborators and the constructor only stores them. The
     * parameter order differs from the field order, so match them by name when adding one.
     */
    @Inject
    @SuppressWarnings("squid:S00107")
    public BaseDeviceDetailsModel(final NetworkInfo networkInfo,
                                  final DeviceAdministrationManager deviceAdministrationManager,
                                  final AgentManager agentManager,
                                  final AgentConfiguration agentConfiguration,
                                  final AdminModeManager adminModeManager,
                                  final AgentVersion agentVersion,
                                  final MdmVersionService mdmVersionService,
                                  final StringRetriever stringRetriever,
                                  final ConnectionSettings connectionSettings,
                                  final BuildInformation buildInformation,
                                  final ApplicationInfoAccessor applicationInfoAccessor,
                                  final AllowUnEnrollment allowUnEnrollment,
                                  final RemoteControlBuildConfigWrapper remoteControlBuildConfigWrapper) {
        this.networkInfo = networkInfo;
        this.deviceAdministrationManager = deviceAdministrationManager;
        this.agentManager = agentManager;
        this.agentConfiguration = agentConfiguration;
        this.agentVersion = agentVersion;
        this.mdmVersionService = mdmVersionService;
        this.stringRetriever = stringRetriever;
        this.adminModeManager = adminModeManager;
        this.connectionSettings = connectionSettings;
        this.buildInformation = buildInformation;
        this.applicationInfoAccessor = applicationInfoAccessor;
        this.allowUnEnrollment = allowUnEnrollment;
        this.remoteControlBuildConfigWrapper = remoteControlBuildConfigWrapper;
    }

    /**
     * The Wi-Fi and network-availability methods read network data through this overridable
     * accessor rather than through the field.
     */
    public NetworkInfo getNetworkInfo() {
        return networkInfo;
    }

    @Override
    public String getIpAddress() {
        // Passes 0 to the network info and returns its answer unchanged; getWifiDetails reuses
        // this for the address part.
        return networkInfo.getIpAddress(0);
    }

    @Override
    public String getManufacturer() {
        return buildInformation.getManufacturerName();
    }

    @Override
    public String getModel() {
        return buildInformation.getModel();
    }

    @Override
    public String getOsVersion() {
        return buildInformation.getVersionRelease();
    }

    @Override
    public String getDeviceName() {
        final Optional<String> deviceName = connectionSettings.getDeviceName();
        // A stored name is returned only if it is present and does not contain the literal
        // %AUTONUM% token, so "Tab-%AUTONUM%" or an absent name yields the empty string, never
        // null.
        return (deviceName.isPresent()) && !deviceName.get().contains("%AUTONUM%") ? deviceName.get() : "";
    }

    @Override
    public boolean isUnenrollBlocked() {
        // This is true only when all three hold: admin mode is configured, the device is outside
        // admin mode, and unenrollment reports itself blocked. Evaluation stops at the first false
        // check.
        return adminModeManager.isAdminModeConfigured() && !adminModeManager.isAdminMode() && allowUnEnrollment.isUnEnrollmentBlocked();
    }

    @Override
    public boolean isAdminActive() {
        return deviceAdministrationManager.isAdminActive();
    }

    @Override
    public String getConfigurationDetailsSimple() {
        final StringBuilder s = new StringBuilder();

        // Unlike getConfigurationDetails, this leaves out the MDM version.
        s.append(agentConfiguration.getApiConfiguration().toDisplayString());

        formatRCVersion(s);

        return s.toString();
    }

    /**
     * Appends a comma, a space and the remote-control configuration text. If the RC API is not
     * NONE, the remote-control build version name follows in parentheses; with NONE the string
     * ends at the configuration text.
     */
    private void formatRCVersion(final StringBuilder configurationInfo) {
        final RcConfiguration rcConfiguration = agentConfiguration.getRcConfiguration();
        configurationInfo.append(", ")
                .append(rcConfiguration.toDisplayString());

        if (rcConfiguration.getRcApi() != RcApi.NONE) {
            configurationInfo.append(" (").append(remoteControlBuildConfigWrapper.getVersionName()).append(")");
        }
    }

    @Override
    public String getConfigurationDetails() {
        final Optional<String> mdmInfo;

        final StringBuilder s = new StringBuilder();
        s.append(agentConfiguration.getApiConfiguration().toDisplayString());
        mdmInfo = mdmVersionService.getMdmVersionInfo();

        // When the MDM version is absent, nothing is inserted, not even empty parentheses.
        if (mdmInfo.isPresent()) {
            s.append(" (").append(mdmInfo.get()).append(')');
        }

        formatRCVersion(s);

        return s.toString();
    }

    @Override
    public boolean isConfigured() {
        return agentManager.hasConnectionConfiguration();
    }

    @Override
    public String getAgentVersion() {
        // Any package name containing "debug" gets the "debug" suffix. The format always puts a
        // space between the two parts, so a build without the suffix still ends with a trailing
        // space.
        final String buildType = applicationInfoAccessor.getPackageName().contains("debug") ? "debug" : "";
        return String.format("%s %s", agentVersion.toDisplayString(), buildType);
    }

    @Override
    public String getWifiDetails() {
        // Any connection type other than 32 returns a status text instead of an address: the
        // unreachable text when Wi-Fi is enabled, and the turned-off text when it is not.
        if (getNetworkInfo().getConnectionType() != 32) {
            return getResourceString(getNetworkInfo().isWifiEnabled() ?
                    SystemString.CELLULAR_VALUE_UNREACHABLE : SystemString.WI_FI_IS_TURNED_OFF);
        } else {
            final StringBuilder sb = new StringBuilder();
            final String ssid = getNetworkInfo().getWiFiSsid();
            // A blank SSID is dropped together with its " - " separator, leaving only the IP
            // address.
            if (StringUtils.isNotBlank(ssid)) {
                sb.append(ssid).append(" - ");
            }
            sb.append(getIpAddress());

            return sb.toString();
        }
    }

    @Override
    public boolean isNetworkAvailable() {
        return getNetworkInfo().isNetworkAvailable();
    }

    @Override
    public boolean isCompanionApp() {
        return agentConfiguration.getApiConfiguration().isCompanionAgent();
    }

    private String getResourceString(final SystemString resourceId) {
        return stringRetriever.getSystemString(resourceId);
    }
}
