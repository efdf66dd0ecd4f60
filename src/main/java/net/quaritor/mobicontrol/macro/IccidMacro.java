/*
 * Macro iccid that returns the SIM serial number from TelephonyInfo, checking airplane mode on
 * every call first.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.TelephonyInfo;
import net.quaritor.mobicontrol.snapshot.AirplaneModeChecker;

public class IccidMacro extends MacroItem {

    private final TelephonyInfo telephonyInfo;
    private final AirplaneModeChecker airplaneModeChecker;

    @Inject
    public IccidMacro(TelephonyInfo telephonyInfo, AirplaneModeChecker airplaneModeChecker) {
        super("iccid");
        this.telephonyInfo = telephonyInfo;
        this.airplaneModeChecker = airplaneModeChecker;
    }

    @Override
    public String getValue() {
        // In airplane mode, telephony is not queried and null is returned, so callers of this
        // macro must handle a null value.
        if (airplaneModeChecker.isAirplaneModeOn()) {
            // No SIM serial number is reported while airplane mode is on
            return null;
        } else {
            return telephonyInfo.getSimSerialNumber();
        }
    }
}
