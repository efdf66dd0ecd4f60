/*
 * Fixed integer codes for firmware-over-the-air stages (1 enroll, 2 upgrade) and statuses (2
 * through 5), plus the string keys they are stored under; the class cannot be instantiated.
 */
package net.quaritor.comm;

/**
 * Samsung Firmware-OTA constants.
 */
public final class SamsungEfotaConstants {
    public static final int EFOTA_ENROLL_STAGE_CODE = 1;
    public static final int EFOTA_UPGRADE_STAGE_CODE = 2;
    /**
     * Value 2 is both the upgrade stage and the delivered status, so only its key tells them
     * apart.
     */
    public static final int EFOTA_DELIVERED_STATUS_CODE = 2;
    public static final int EFOTA_PROCESSING_STATUS_CODE = 3;
    public static final int EFOTA_FAILED_STATUS_CODE = 4;
    public static final int EFOTA_SUCCESS_STATUS_CODE = 5;

    public static final String CORP_ID_KEY = "corpId";
    public static final String FIRMWARE_STAGE_KEY = "firmwareStage";
    public static final String FIRMWARE_STATUS_KEY = "firmwareStatus";

    private SamsungEfotaConstants() {

    }

}
