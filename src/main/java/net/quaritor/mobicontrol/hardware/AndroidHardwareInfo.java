/*
 * Answers device identity and hardware questions: serial, ABI-based processor type, phone id,
 * IMSI, Android id, emulator and airplane mode. Build fields drive the processor and emulator
 * answers, the injected CellularId and SerialNumber supply identifiers, and telephony and settings
 * lookups run afresh on each call. String getters return an empty string instead of null, and
 * getAndroidDeviceId chains getPhoneId and getAndroidId to pick one identifier.
 */
package net.quaritor.mobicontrol.hardware;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.serialnumber.SerialNumber;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hardware facts from {@link Build}, the telephony service and secure settings.
 */
public class AndroidHardwareInfo implements HardwareInfo {
    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidHardwareInfo.class);
    private static final String PLATFORM_NAME = "Android";
    /**
     * Processor type codes as the server knows them (those of the Windows system information).
     */
    private static final int PROCESSOR_UNKNOWN = 0;
    private static final int PROCESSOR_INTEL_PENTIUM = 586;
    private static final int PROCESSOR_STRONGARM = 2577;
    private static final int PROCESSOR_AMD_X8664 = 8664;

    private final Context context;
    private final CellularId cellularId;
    private final SerialNumber serialNumber;

    @Inject
    public AndroidHardwareInfo(final Context context, final CellularId cellularId, final SerialNumber serialNumber) {
        this.context = context;
        this.cellularId = cellularId;
        this.serialNumber = serialNumber;
    }

    @Override
    public String getSerialNumber() {
        return serialNumber.getSerialNumber().or("");
    }

    @Override
    public String getPlatformName() {
        return PLATFORM_NAME;
    }

    /**
     * The primary ABI, e.g. "arm64-v8a".
     */
    @Override
    public String getProcessorName() {
        // An empty ABI list yields an empty name, which getProcessorType maps to
        // PROCESSOR_UNKNOWN.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    @Override
    public int getProcessorType() {
        final String abi = getProcessorName();
        // Every ARM ABI, 32- or 64-bit, falls here, so "arm64-v8a" and "armeabi-v7a" both give
        // PROCESSOR_STRONGARM.
        if (abi.startsWith("arm")) {
            return PROCESSOR_STRONGARM;
        }
        // This check must stay before the plain "x86" one, since "x86_64" also starts with "x86"
        // and would otherwise map to PROCESSOR_INTEL_PENTIUM.
        if (abi.startsWith("x86_64")) {
            return PROCESSOR_AMD_X8664;
        }
        if (abi.startsWith("x86")) {
            return PROCESSOR_INTEL_PENTIUM;
        }
        return PROCESSOR_UNKNOWN;
    }

    /**
     * The IMEI (or MEID on CDMA phones); empty when the device has none.
     */
    @Override
    public String getPhoneId() {
        final String deviceId = cellularId.getDeviceId();
        return deviceId == null ? "" : deviceId;
    }

    @Deprecated
    @Override
    public String getImsi() {
        try {
            final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service and a null subscriber id both read as empty; the catch
            // covers a caller without permission and a device without telephony.
            final String imsi = manager == null ? null : manager.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException | UnsupportedOperationException e) {
            LOGGER.warn("IMSI not readable: {}", e.getMessage());
            return "";
        }
    }

    /**
     * The phone id when the device has one, else the Android id.
     */
    @Override
    public String getAndroidDeviceId() {
        final String phoneId = getPhoneId();
        // The phone id wins when HardwareIdValidator accepts it; otherwise the secure-settings
        // Android id is used instead.
        return HardwareIdValidator.isValidValue(phoneId) ? phoneId : getAndroidId();
    }

    @Override
    public String getAndroidId() {
        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    @Override
    public boolean isEmulator() {
        // Any single marker is enough: a fingerprint starting with "generic" or containing
        // "emulator", a product name containing "sdk", or the hardware name ranchu or goldfish.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.PRODUCT.contains("sdk") || "ranchu".equals(Build.HARDWARE)
                || "goldfish".equals(Build.HARDWARE);
    }

    @Override
    public boolean isAirplaneMode() {
        // A missing setting defaults to 0, so airplane mode reads as off unless the global flag
        // holds a non-zero value.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }
}
