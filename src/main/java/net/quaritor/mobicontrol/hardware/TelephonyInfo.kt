package net.quaritor.mobicontrol.hardware

/**
 * The String members here are non-null, while the matching SubscriptionInfo fields are nullable.
 * Code copying values between them must handle null.
 */
interface TelephonyInfo {

    val isNetworkKnown: Boolean

    val isAvailable: Boolean

    val isApnReady: Boolean

    val isSimAvailable: Boolean

    /**
     * ICCID of the SIM card.
     * @return Sim serial number
     */
    val simSerialNumber: String

    /**
     * Gets the MCC+MNC.
     * @return Mobile network code
     */
    val subscriberId: String

    /**
     * Gets the MCC+MNC of SIM card provider.
     * @return Sim carrier
     */
    val simCarrier: String

    /**
     * Gets the MCC+MNC of current registered operator, possibly different from SIM operator.
     * @return Current carrier
     */
    val currentCarrier: String

    /**
     * Gets the type of network the phone is used on for cellular data. See [static fields]
     * `android.telephony.TelephonyManager.NETWORK_TYPE_...`
     *
     * @return One of the NETWORK_TYPE constants.
     */
    val dataNetworkType: Int

    /**
     * Gets the type of network the phone is used on for voice calls. See [static fields]
     * `android.telephony.TelephonyManager.NETWORK_TYPE_...`
     *
     * @return One of the NETWORK_TYPE constants.
     */
    val voiceNetworkType: Int

    /**
     * Returns a constant indicating the phone type
     *
     * @return One of PHONE_TYPE_NONE, PHONE_TYPE_GSM, PHONE_TYPE_CDMA, PHONE_TYPE_SIP,PHONE_TYPE_THIRD_PARTY
     */
    val phoneType: PhoneType

    /**
     * Both this and getUnformattedPhoneNumber return a non-null String. Implementations must
     * return some value even when no number is known.
     */
    val phoneNumber: String

    fun getUnformattedPhoneNumber(): String

    /**
     * Returns true if the telephony device is in roaming state, false otherwise.
     */
    val isInRoaming: Boolean

    /**
     * Returns true if the telephony services have been properly initialized otherwise false.
     */
    val isSimReady:Boolean


    /**
     * Gets list of subscriptions in the slots.
     */
    val subscriptions: List<SubscriptionInfo>
    /**
     * Gets the number of the slots in phone i.e dual SIM devices have 2 slots and regular have one slot
     */
    val modemCount: Int

}
