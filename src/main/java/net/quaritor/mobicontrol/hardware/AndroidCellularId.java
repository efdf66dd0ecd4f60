/*
 * Reads device identifiers from TelephonyManager, looking the service up on each call. getDeviceId
 * picks the identifier by phone type. Each reader turns a missing service, a refused permission or
 * an unsupported operation into null, and the two exception cases are also logged as warnings.
 */
package net.quaritor.mobicontrol.hardware;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cellular ids from {@link TelephonyManager}; null when the device has none or the agent may not read them.
 */
public class AndroidCellularId implements CellularId {
    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidCellularId.class);

    private final Context context;

    @Inject
    public AndroidCellularId(final Context context) {
        this.context = context;
    }

    private TelephonyManager telephonyManager() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public String getDeviceId() {
        final TelephonyManager manager = telephonyManager();
        if (manager == null) {
            return null;
        }
        // CDMA phones report the MEID through getEsn; every other phone type, including none,
        // reports the IMEI.
        return manager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA ? getEsn() : getImei();
    }

    @Override
    public String getImei() {
        try {
            final TelephonyManager manager = telephonyManager();
            return manager == null ? null : manager.getImei();
        } catch (SecurityException | UnsupportedOperationException e) {
            LOGGER.warn("IMEI not readable: {}", e.getMessage());
            return null;
        }
    }

    @Override
    public String getImei(final int slotIndex) {
        try {
            final TelephonyManager manager = telephonyManager();
            // slotIndex goes to the platform unchanged, with no range check here.
            return manager == null ? null : manager.getImei(slotIndex);
        } catch (SecurityException | UnsupportedOperationException e) {
            LOGGER.warn("IMEI of slot {} not readable: {}", slotIndex, e.getMessage());
            return null;
        }
    }

    /**
     * The MEID, which replaced the ESN on CDMA phones.
     */
    @Override
    public String getEsn() {
        try {
            final TelephonyManager manager = telephonyManager();
            return manager == null ? null : manager.getMeid();
        } catch (SecurityException | UnsupportedOperationException e) {
            LOGGER.warn("MEID not readable: {}", e.getMessage());
            return null;
        }
    }
}
