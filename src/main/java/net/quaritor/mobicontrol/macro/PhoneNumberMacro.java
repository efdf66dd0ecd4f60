/*
 * Expands %phonenumber% to the phone number reported by TelephonyInfo.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.TelephonyInfo;

public class PhoneNumberMacro extends MacroItem {
    private final TelephonyInfo telephonyInfo;

    @Inject
    public PhoneNumberMacro(final TelephonyInfo telephonyInfo) {
        super("phonenumber");
        this.telephonyInfo = telephonyInfo;
    }

    @Override
    public String getValue() {
        final String phoneNumber = telephonyInfo.getPhoneNumber();
        // A null number becomes empty text, which removes the macro from the input.
        return phoneNumber == null ? "" : phoneNumber;
    }
}
