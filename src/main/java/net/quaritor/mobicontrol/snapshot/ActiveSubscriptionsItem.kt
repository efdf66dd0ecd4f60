/*
 * Builds one snapshot entry for every subscription that TelephonyInfo reports. Each subscription
 * becomes its own KeyValueString, rendered with asColonString, and the rendered strings are joined
 * with a pipe under the item name. Optional fields are dropped when null or empty, but slot index,
 * signal strength and the eSIM flag are written for every subscription. The item is left out of
 * partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot

import com.google.inject.Inject

import net.quaritor.mobicontrol.hardware.SubscriptionInfo
import net.quaritor.mobicontrol.hardware.TelephonyInfo
import net.quaritor.mobicontrol.util.KeyValueString

class ActiveSubscriptionsItem @Inject constructor(private var telephonyInfo: TelephonyInfo) : SnapshotItem() {

    companion object {
        private const val NAME = "SubscriptionInfo"

        private const val CARRIER_KEY = "Carrier"
        private const val PHONE_NUMBER_KEY = "PhoneNumber"
        private const val SUSBCRIBER_ID_KEY = "SubscriberId"
        private const val ICCID_KEY = "ICCID"
        private const val MCC_KEY = "Mcc"
        private const val MNC_KEY = "Mnc"
        private const val CELL_SIGNAL_KEY = "CellSignal"
        private const val SIM_SLOT_INDEX_KEY = "SimSlotIndex"
        private const val SLOT_TYPE_KEY = "IsVirtual"
        private const val PIPE_DELIMITER = "|"
    }

    override fun add(items: KeyValueString) = items.addString(name, activeSubscriptions)

    /**
     * If subscriptions is null the value is the empty string. An empty list also gives an empty
     * string, because joinToString over nothing is empty. Two subscriptions give
     * "<first>|<second>".
     */
    private val activeSubscriptions: String
        get() = telephonyInfo.subscriptions?.joinToString(PIPE_DELIMITER) { getSubscriptionInfo(it) } ?: ""

    override fun getName(): String = NAME

    override fun isNeededForPartialSnapshot() = false

    /**
     * A fresh KeyValueString for each subscription keeps one SIM's keys from mixing with another's
     * before the join.
     */
    private fun getSubscriptionInfo(subscriptionInfo: SubscriptionInfo): String {
        with(KeyValueString()) {
            addString(SIM_SLOT_INDEX_KEY, subscriptionInfo.slotIndex.toString())
            if (subscriptionInfo.simSerialNumber.validate()) addString(ICCID_KEY, subscriptionInfo.simSerialNumber)
            if (subscriptionInfo.carrier.validate()) addString(CARRIER_KEY, subscriptionInfo.carrier)
            if (subscriptionInfo.mcc.validate()) addString(MCC_KEY, subscriptionInfo.mcc)
            if (subscriptionInfo.mnc.validate()) addString(MNC_KEY, subscriptionInfo.mnc)
            if (subscriptionInfo.phoneNumber.validate()) addString(PHONE_NUMBER_KEY, subscriptionInfo.phoneNumber)
            if (subscriptionInfo.subscriberId.validate()) addString(SUSBCRIBER_ID_KEY, subscriptionInfo.subscriberId)
            addString(CELL_SIGNAL_KEY, subscriptionInfo.signalStrength.toString())
            addBoolean(SLOT_TYPE_KEY, subscriptionInfo.isEsim)
            return asColonString()
        }
    }

    /**
     * The nullable receiver lets the checks above treat null and "" alike.
     */
    private fun String?.validate() = !this.isNullOrEmpty()
}
