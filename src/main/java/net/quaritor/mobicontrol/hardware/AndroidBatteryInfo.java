/*
 * Answers battery queries from two platform sources: the sticky battery-changed broadcast, fetched
 * anew on every read, and BatteryManager, consulted when the broadcast lacks a value. UNAVAILABLE
 * marks a missing number, and isBatteryInfoAvailable depends on getLevel producing a non-negative
 * value from either source.
 */
package net.quaritor.mobicontrol.hardware;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.google.inject.Inject;

/**
 * Battery state from the sticky battery broadcast and {@link BatteryManager}. Advanced fields (health
 * percentage, cycles, part number, serial, manufacture date) are not published by Android and read as empty.
 */
public class AndroidBatteryInfo implements BatteryInfo {
    private static final int UNAVAILABLE = -1;

    private final Context context;

    @Inject
    public AndroidBatteryInfo(final Context context) {
        this.context = context;
    }

    private Intent batteryIntent() {
        // Registering a null receiver only returns the current sticky intent, or null if there is
        // none. Nothing stays registered, so no unregister is needed.
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    private int extra(final String name, final int defaultValue) {
        // Each call fetches a fresh intent, so two extras read in one method may come from
        // different broadcasts.
        final Intent intent = batteryIntent();
        return intent == null ? defaultValue : intent.getIntExtra(name, defaultValue);
    }

    private BatteryManager batteryManager() {
        return (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
    }

    @Override
    public boolean isPresent() {
        final Intent intent = batteryIntent();
        // No broadcast counts as absent; a broadcast without the present extra counts as present.
        return intent != null && intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true);
    }

    @Override
    public boolean isCharging() {
        final int status = getStatus();
        // A full battery counts as charging. Otherwise BatteryManager decides, and a missing
        // manager means not charging.
        if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
            return true;
        }
        final BatteryManager manager = batteryManager();
        return manager != null && manager.isCharging();
    }

    @Override
    public boolean isPlugged() {
        // A plugged power source gives a nonzero value; 0 or no broadcast means unplugged.
        return extra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    /**
     * Percent 0-100: the broadcast's level over its scale, else the battery manager's capacity.
     */
    @Override
    public int getLevel() {
        final int level = extra(BatteryManager.EXTRA_LEVEL, UNAVAILABLE);
        final int scale = extra(BatteryManager.EXTRA_SCALE, UNAVAILABLE);
        if (level >= 0 && scale > 0) {
            // Integer division truncates: level 45 of scale 50 gives 90, and level 2 of scale 3
            // gives 66.
            return level * 100 / scale;
        }
        final BatteryManager manager = batteryManager();
        final int capacity = manager == null ? UNAVAILABLE
                : manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        // Integer.MIN_VALUE from getIntProperty is treated as no value, so both a missing manager
        // and an unsupported property give -1.
        return capacity == Integer.MIN_VALUE ? UNAVAILABLE : capacity;
    }

    @Override
    public int getStatus() {
        final int status = extra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        if (status != BatteryManager.BATTERY_STATUS_UNKNOWN) {
            return status;
        }
        final BatteryManager manager = batteryManager();
        final int property = manager == null ? Integer.MIN_VALUE
                : manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
        // A status property of 0 or MIN_VALUE is reported as BATTERY_STATUS_UNKNOWN; any other
        // value passes through.
        return property == Integer.MIN_VALUE || property == 0 ? BatteryManager.BATTERY_STATUS_UNKNOWN : property;
    }

    /**
     * Tenths of a degree Celsius.
     */
    @Override
    public int getTemperature() {
        // Returns 0 when there is no broadcast or the extra is missing.
        return extra(BatteryManager.EXTRA_TEMPERATURE, 0);
    }

    /**
     * Millivolts.
     */
    @Override
    public int getVoltage() {
        return extra(BatteryManager.EXTRA_VOLTAGE, 0);
    }

    @Override
    public int getBatteryHealthPercent() {
        return UNAVAILABLE;
    }

    @Override
    public int getBatteryChargeCycle() {
        // Returns -1 when there is no broadcast or no cycle-count extra.
        return extra(BatteryManager.EXTRA_CYCLE_COUNT, UNAVAILABLE);
    }

    @Override
    public String getPartNumber() {
        return "";
    }

    @Override
    public String getSerialNumber() {
        return "";
    }

    @Override
    public String getManufacturerDate() {
        return "";
    }

    @Override
    public boolean isBatteryInfoAvailable() {
        return getLevel() >= 0;
    }

    @Override
    public boolean isAdvancedBatteryInfoAvailable() {
        return false;
    }
}
