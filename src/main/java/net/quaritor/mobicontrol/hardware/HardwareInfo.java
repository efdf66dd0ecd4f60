package net.quaritor.mobicontrol.hardware;

/**
 * Provides methods for retrieving of hardware informations.
 */
public interface HardwareInfo {

    /**
     * Get the unique serial number.
     */
    String getSerialNumber();
    
    /**
     * Get Platform Name
     */
    String getPlatformName();
    
    /**
     * Get Processor Name
     */
    String getProcessorName();
    
    /**
     * Get Processor Type
     */
    int getProcessorType();
    
    /**
     * Get Phone Id (IMEI in GSM)
     */
    String getPhoneId();

    /**
     * Get the IMSI.
     */
    @Deprecated
    String getImsi();

    /**
     * Get Unique Device Id.
     */
    String getAndroidDeviceId();

    /**
     * Get the Android Id.
     */
    String getAndroidId();
    
    /**
     * Get an Emulator flag.
     */
    boolean isEmulator();
    
    /**
     * Get an Airplane Mode flag.
     */
    boolean isAirplaneMode();
}
