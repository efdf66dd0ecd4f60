package net.quaritor.mobicontrol.hardware;

/**
 * Interface For Reading information about Battery
 */
public interface BatteryInfo {

    /**
     * Method used to read whether battery is present
     *
     * @return boolean
     */
    boolean isPresent();

    /**
     * Method used to read whether battery charging is active
     *
     * @return boolean
     */
    boolean isCharging();

    /**
     * Method used to read whether battery is plugged
     *
     * @return boolean
     */
    boolean isPlugged();

    /**
     * Method used to read battery level
     *
     * @return integer value representing battery level
     */
    int getLevel();

    /**
     * Method used to read battery status
     *
     * @return integer value representing battery status
     */
    int getStatus();

    /**
     * Method used to read battery temperature
     *
     * @return integer value representing battery temperature
     */
    int getTemperature();

    /**
     * Method used to read battery voltage
     *
     * @return integer value representing battery voltage
     */
    int getVoltage();

    /**
     * Method used to read battery health which transform battery capacity to percenatage
     * Supported on some device
     *
     * @return integer value representing battery health
     */
    int getBatteryHealthPercent();

    /**
     * Method used to read battery charge cycle count
     * Supported on some device
     *
     * @return integer value representing battery charge cycle
     */
    int getBatteryChargeCycle();

    /**
     * Method used to read battery part number
     * Supported on some device
     *
     * @return String representing battery part number
     */
    String getPartNumber();

    /**
     * Method used to read battery serial number
     * Supported on some device
     *
     * @return String representing battery serial number
     */
    String getSerialNumber();

    /**
     * Method used to read battery manufacturer date
     * Supported on some device
     *
     * @return String representing date of the battery been manufacture
     */
    String getManufacturerDate();

    /**
     * Method used to check whether battery details are supported
     * Supported on some device
     *
     * @return boolean representing whether battery info available
     */
    boolean isBatteryInfoAvailable();

    /**
     * Method used to check whether advanced battery fields like battery health, charge cycle, manufacturer date
     * are supported.
     *
     * @return boolean representing whether advanced fields info available
     */
    boolean isAdvancedBatteryInfoAvailable();
}
