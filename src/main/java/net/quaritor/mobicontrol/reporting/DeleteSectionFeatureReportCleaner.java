/*
 * Turns a storage section name into the payload type it reports under and asks
 * FeatureReportService to purge pending reports of that type. A name with no entry in the table
 * leads to no call at all. The table is fixed at class load, so only the sections listed there
 * ever trigger a purge.
 */
package net.quaritor.mobicontrol.reporting;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.inject.Inject;

public class DeleteSectionFeatureReportCleaner {
    /**
     * Built once at class load. Guava's builder keeps insertion order and throws on a duplicate
     * key or on a null key or value, so each section constant must be distinct and non-null or the
     * class fails to initialize. Several sections can share one type: EXCHANGE_EMAIL_SECTION and
     * POP_IMAP_EMAIL_SECTION both map to EXCHANGE.
     */
    static final Map<String, PayloadType> SECTION_PAYLOAD_MAP = ImmutableMap.<String, PayloadType>builder()
            .put(ReportingPayloadStorageSections.AUTHENTICATION_SECTION, PayloadType.AUTHENTICATION)
            .put(ReportingPayloadStorageSections.WIFI_SECTION, PayloadType.WIFI)
            .put(ReportingPayloadStorageSections.EXCHANGE_EMAIL_SECTION, PayloadType.EXCHANGE)
            .put(ReportingPayloadStorageSections.POP_IMAP_EMAIL_SECTION, PayloadType.EXCHANGE)
            .put(ReportingPayloadStorageSections.APN_SECTION, PayloadType.APN)
            .put(ReportingPayloadStorageSections.VPN_SECTION, PayloadType.VPN)
            .put(ReportingPayloadStorageSections.KIOSK_SECTION, PayloadType.LOCKDOWN)
            .put(ReportingPayloadStorageSections.CALL_BLOCKING_SECTION, PayloadType.PHONE_CALL_POLICY)
            .put(ReportingPayloadStorageSections.OUT_OF_CONTACT_SECTION, PayloadType.OUT_OF_CONTACT)
            .put(ReportingPayloadStorageSections.APP_RUN_CONTROL_SECTION, PayloadType.APP_RUN_CONTROL)
            .put(ReportingPayloadStorageSections.ANTIVIRUS_SECTION, PayloadType.ANTIVIRUS)
            .put(ReportingPayloadStorageSections.CHROME_URL_BLACKLIST_SECTION, PayloadType.WEB_FILTER)
            .put(ReportingPayloadStorageSections.WEB_CLIPS_SECTION, PayloadType.WEB_CLIP)
            .put(ReportingPayloadStorageSections.FEATURE_CONTROL_SECTION, PayloadType.DEVICE_FEATURE_CONTROL)
            .put(ReportingPayloadStorageSections.ENCRYPTION_SECTION, PayloadType.ENCRYPTION)
            .put(ReportingPayloadStorageSections.WIFI_AP_SECTION, PayloadType.HOTSPOT)
            .put(ReportingPayloadStorageSections.FIREWALL_SECTION, PayloadType.FIREWALL)
            .put(ReportingPayloadStorageSections.CHROME_PROXY_SECTION, PayloadType.CHROME_PROXY)
            .put(ReportingPayloadStorageSections.LOCK_TASKS_SECTION, PayloadType.LOCK_TASKS)
            .put(ReportingPayloadStorageSections.GLOBAL_PROXY_SECTION, PayloadType.GLOBAL_PROXY)
            .put(ReportingPayloadStorageSections.FACTORY_RESET_PROTECTION_SECTION, PayloadType.FACTORY_RESET_PROTECTION)
            .put(ReportingPayloadStorageSections.SYSTEM_UPDATE_POLICY_SECTION, PayloadType.SYSTEM_UPDATE_POLICY)
            .put(ReportingPayloadStorageSections.CHROME_SETTINGS_SECTION, PayloadType.BROWSER)
            .put(ReportingPayloadStorageSections.WALLPAPER, PayloadType.WALLPAPER)
            .put(ReportingPayloadStorageSections.WORK_PROFILE_COMPLIANCE, PayloadType.WORK_PROFILE_COMPLIANCE)
            .put(ReportingPayloadStorageSections.COPE_PERSONAL_PLAY_POLICY, PayloadType.COPE_PERSONAL_PLAY_POLICY)
            .put(ReportingPayloadStorageSections.SSO_SECTION, PayloadType.SSO)
            .put(ReportingPayloadStorageSections.TASK_SCHEDULER_SECTION, PayloadType.TASK_SCHEDULER)
            .put(ReportingPayloadStorageSections.WEB_BOOKMARK_SECTION, PayloadType.WEB_BOOKMARK)
            .build();

    private final FeatureReportService featureReportService;

    @Inject
    public DeleteSectionFeatureReportCleaner(FeatureReportService featureReportService) {
        this.featureReportService = featureReportService;
    }

    public void cleanPendingFeaturesForSection(String sectionName) {
        // An unmapped name makes get return null, which gives an absent Optional, so nothing is
        // purged.
        Optional<PayloadType> typeOptional = Optional.fromNullable(SECTION_PAYLOAD_MAP.get(sectionName));
        if (typeOptional.isPresent()) {
            // Purges by type, so pending reports from any other section that maps to the same type
            // are removed too; cleaning either email section clears all pending EXCHANGE reports.
            featureReportService.purgePendingReports(typeOptional.get());
        }
    }
}
