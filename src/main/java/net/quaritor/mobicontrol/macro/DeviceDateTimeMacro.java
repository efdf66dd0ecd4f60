/*
 * Macro device_date_time that returns the current date and time as formatted by DateTimeUtils,
 * recomputed on every getValue call.
 */
package net.quaritor.mobicontrol.macro;

import javax.inject.Inject;

import net.quaritor.mobicontrol.util.DateTimeUtils;

public class DeviceDateTimeMacro extends MacroItem {
    private static final String DEVICE_DATE_TIME = "device_date_time";

    @Inject
    protected DeviceDateTimeMacro() {
        super(DEVICE_DATE_TIME);
    }

    @Override
    public String getValue() {
        return DateTimeUtils.formatCurrentDateAndTime();
    }
}
