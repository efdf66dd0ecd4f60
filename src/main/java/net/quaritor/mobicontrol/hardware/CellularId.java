package net.quaritor.mobicontrol.hardware;

/**
 * Interface For getting cellular id.
 */
public interface CellularId {
	/**
	 * Method used to get the Device Id. This is the same as the IMEI of the phone.
	 * @return the device Id, or null if the phone has no Device Id.
	 */
	String getDeviceId();
    /**
     * Method used to get the IMEI used for GSM phones, or MEID used for CDMA (non 3gpp) phones.
     * @return the the IMEI, or null if the phone is not GSM or CDMA, or if the IMEI or MEID cannot be provided.
     */
	String getImei();
    /**
     * Method used to get the IMEI used for GSM phones, or MEID used for CDMA (non 3gpp) phones.
     * @param slotIndex the index of the slot in a multi-sim phone
     *                  which to query for the GSM/CDMA phone IMEI/ESN.
     * @return the IMEI/MEID of the device for that slot, or null if it is unknown or unavailable.
     */
	String getImei(int slotIndex);
    /**
     * Method used to get the Electronic Serial Number (ESN).
     * @return the ESN, or null if the ESN is unknown or unavailable.
     */
	String getEsn();
}
