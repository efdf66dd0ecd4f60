package net.quaritor.mobicontrol.reporting;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.inject.Inject;

/**
 * Maps configuration section names to payload types, so that deleting a section purges pending
 * feature reports of its type.
 */
public class DeleteSectionFeatureReportCleaner {
    /**
     * Keys are matched exactly, case included. Several sections may share a type, for example
     * "XEAS" and "EmailConfig" both map to EXCHANGE. A duplicate key would make ImmutableMap throw
     * when the class loads.
     */
    static final Map<String, PayloadType> SECTION_PAYLOAD_MAP = ImmutableMap.<String, PayloadType>builder()
            .put("Auth", PayloadType.AUTHENTICATION)
            .put("Wifi", PayloadType.WIFI)
            .put("XEAS", PayloadType.EXCHANGE)
            .put("EmailConfig", PayloadType.EXCHANGE)
            .put("APN", PayloadType.APN)
            .put("VPN", PayloadType.VPN)
            .put("Kiosk", PayloadType.LOCKDOWN)
            .put("CallBlocking", PayloadType.PHONE_CALL_POLICY)
            .put("AdvSec", PayloadType.OUT_OF_CONTACT)
            .put("PRCList", PayloadType.APP_RUN_CONTROL)
            .put("Antivirus", PayloadType.ANTIVIRUS)
            .put("UrlBlacklist", PayloadType.WEB_FILTER)
            .put("Webclips", PayloadType.WEB_CLIP)
            .put("DeviceFeature", PayloadType.DEVICE_FEATURE_CONTROL)
            .put("StEnc", PayloadType.ENCRYPTION)
            .put("WifiAp", PayloadType.HOTSPOT)
            .put("Firewall", PayloadType.FIREWALL)
            .put("ChromeProxy", PayloadType.CHROME_PROXY)
            .put("LockTasks", PayloadType.LOCK_TASKS)
            .put("GlobalProxy", PayloadType.GLOBAL_PROXY)
            .put("FRP", PayloadType.FACTORY_RESET_PROTECTION)
            .put("SystemUpdatePolicy", PayloadType.SYSTEM_UPDATE_POLICY)
            .put("Browser", PayloadType.BROWSER)
            .put("Wallpaper", PayloadType.WALLPAPER)
            .put("WorkProfileCompliance", PayloadType.WORK_PROFILE_COMPLIANCE)
            .put("PersonalPlayPolicy", PayloadType.COPE_PERSONAL_PLAY_POLICY)
            .put("SSO", PayloadType.SSO)
            .put("SchedSec", PayloadType.TASK_SCHEDULER)
            .put("WebBookmark", PayloadType.WEB_BOOKMARK)
            .build();

    private final FeatureReportService featureReportService;

    @Inject
    public DeleteSectionFeatureReportCleaner(FeatureReportService featureReportService) {
        this.featureReportService = featureReportService;
    }

    public void cleanPendingFeaturesForSection(String sectionName) {
        // Unknown or null section names are ignored, and nothing is purged for them.
        Optional<PayloadType> typeOptional = Optional.fromNullable(SECTION_PAYLOAD_MAP.get(sectionName));
        if (typeOptional.isPresent()) {
            featureReportService.purgePendingReports(typeOptional.get());
        }
    }
}
