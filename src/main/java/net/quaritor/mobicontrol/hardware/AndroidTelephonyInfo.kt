/*
 * Exposes SIM, carrier, network and subscription facts, reading each one from the telephony
 * services at the moment it is asked. Reads that can throw for lack of permission or support go
 * through guarded or guardedInt, which fall back to an empty string or NETWORK_TYPE_UNKNOWN. The
 * subscription list builds one entry per active subscription, using a subscription-scoped manager
 * for its ids and SignalStrengthInfo for its signal percentage.
 */
package net.quaritor.mobicontrol.hardware

import android.content.Context
import android.content.pm.PackageManager
import android.telephony.PhoneNumberUtils
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import com.google.inject.Inject
import java.util.Locale
import org.slf4j.LoggerFactory

/**
 * Telephony state from [TelephonyManager] and [SubscriptionManager]. A value the agent may not read (no
 * permission) or the device doesn't have (no SIM) reads as empty.
 */
class AndroidTelephonyInfo @Inject constructor(
    private val context: Context,
    private val signalStrengthInfo: SignalStrengthInfo
) : TelephonyInfo {

    private val telephonyManager: TelephonyManager?
        get() = context.getSystemService(TelephonyManager::class.java)

    override val isNetworkKnown: Boolean
        get() = !telephonyManager?.networkOperator.isNullOrEmpty()

    override val isAvailable: Boolean
        get() = context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY) &&
            telephonyManager?.phoneType != TelephonyManager.PHONE_TYPE_NONE

    override val isApnReady: Boolean
        get() = telephonyManager?.dataState == TelephonyManager.DATA_CONNECTED

    override val isSimAvailable: Boolean
        get() = telephonyManager?.simState.let {
            // Only absent and unknown count as no SIM, so a SIM in any other state, such as one
            // awaiting a PIN, counts as available; a missing service gives null and so false.
            it != null && it != TelephonyManager.SIM_STATE_ABSENT && it != TelephonyManager.SIM_STATE_UNKNOWN
        }

    override val simSerialNumber: String
        get() = guarded { telephonyManager?.simSerialNumber }

    override val subscriberId: String
        get() = guarded { telephonyManager?.subscriberId }

    override val simCarrier: String
        get() = telephonyManager?.simOperatorName ?: ""

    override val currentCarrier: String
        get() = telephonyManager?.networkOperatorName ?: ""

    override val dataNetworkType: Int
        get() = guardedInt { telephonyManager?.dataNetworkType }

    override val voiceNetworkType: Int
        get() = guardedInt { telephonyManager?.voiceNetworkType }

    override val phoneType: PhoneType
        get() = when (telephonyManager?.phoneType) {
            TelephonyManager.PHONE_TYPE_GSM -> PhoneType.GSM
            TelephonyManager.PHONE_TYPE_CDMA -> PhoneType.CDMA
            else -> PhoneType.NONE
        }

    override val phoneNumber: String
        get() {
            val number = getUnformattedPhoneNumber()
            if (number.isEmpty()) return number
            // Formatting uses the default locale's country; when the formatter returns null, the
            // raw number is returned.
            return PhoneNumberUtils.formatNumber(number, Locale.getDefault().country) ?: number
        }

    override fun getUnformattedPhoneNumber(): String = guarded { telephonyManager?.line1Number }

    override val isInRoaming: Boolean
        get() = telephonyManager?.isNetworkRoaming ?: false

    override val isSimReady: Boolean
        get() = telephonyManager?.simState == TelephonyManager.SIM_STATE_READY

    override val subscriptions: List<SubscriptionInfo>
        get() {
            val subscriptionManager = context.getSystemService(SubscriptionManager::class.java) ?: return emptyList()
            val infos = try {
                subscriptionManager.activeSubscriptionInfoList
            } catch (e: SecurityException) {
                LOGGER.warn("No permission to read subscriptions: {}", e.message)
                null
            } ?: return emptyList()
            return infos.map { info ->
                val manager = telephonyManager?.createForSubscriptionId(info.subscriptionId)
                // Empty subscriber ids and phone numbers become null here, while an unreadable
                // ICCID stays an empty string.
                SubscriptionInfo(
                    info.subscriptionId.toString(),
                    info.simSlotIndex,
                    guarded { info.iccId },
                    guarded { manager?.subscriberId }.ifEmpty { null },
                    info.mccString,
                    info.mncString,
                    info.carrierName?.toString(),
                    guarded { manager?.line1Number }.ifEmpty { null },
                    signalStrengthInfo.getSignalStrength(info.subscriptionId),
                    info.isEmbedded
                )
            }
        }

    override val modemCount: Int
        get() = telephonyManager?.activeModemCount ?: 0

    private fun guarded(read: () -> String?): String = try {
        // A null read and a caught exception both give "", so callers can't tell a missing value
        // from a refused one.
        read() ?: ""
    } catch (e: SecurityException) {
        LOGGER.warn("No permission to read telephony value: {}", e.message)
        ""
    } catch (e: UnsupportedOperationException) {
        ""
    }

    private fun guardedInt(read: () -> Int?): Int = try {
        // A null read, e.g. with no telephony service, and a refused read both give
        // NETWORK_TYPE_UNKNOWN.
        read() ?: TelephonyManager.NETWORK_TYPE_UNKNOWN
    } catch (e: SecurityException) {
        LOGGER.warn("No permission to read telephony value: {}", e.message)
        TelephonyManager.NETWORK_TYPE_UNKNOWN
    }

    private companion object {
        val LOGGER = LoggerFactory.getLogger(AndroidTelephonyInfo::class.java)
    }
}
