/*
 * Reads cellular signal for the default or a given subscription and turns Android's signal level
 * into a percentage; one converter serves both getSignalStrength overloads. The telephony service
 * is fetched on each access, and the change flow registers a callback only while someone collects
 * it.
 */
package net.quaritor.mobicontrol.hardware

import android.content.Context
import android.telephony.SignalStrength
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import com.google.inject.Inject
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Cellular signal from [TelephonyManager]: strength as a percentage of the signal level (0-4 bars), ASU of
 * the first cell, and a flow that ticks whenever the signal strength changes.
 */
class AndroidSignalStrengthInfo @Inject constructor(private val context: Context) : SignalStrengthInfo {

    private val telephonyManager: TelephonyManager?
        get() = context.getSystemService(TelephonyManager::class.java)

    /**
     * A manager scoped to the subscription reads that SIM's signal; a missing service gives 0.
     */
    override fun getSignalStrength(subscriptionId: Int): Int =
        toPercent(telephonyManager?.createForSubscriptionId(subscriptionId)?.signalStrength)

    override fun getSignalStrength(): Int = toPercent(telephonyManager?.signalStrength)

    override fun getAsuLevel(): Int =
        telephonyManager?.signalStrength?.cellSignalStrengths?.firstOrNull()?.asuLevel
            ?: SignalStrengthInfo.ASU_INVALID

    override fun observeSignalStrengthChanged(): Flow<Unit> = callbackFlow {
        val manager = telephonyManager
        if (manager == null) {
            // Without a telephony service the flow completes at once and emits nothing.
            close()
            return@callbackFlow
        }
        val callback = object : TelephonyCallback(), TelephonyCallback.SignalStrengthsListener {
            override fun onSignalStrengthsChanged(signalStrength: SignalStrength) {
                trySend(Unit)
            }
        }
        manager.registerTelephonyCallback(context.mainExecutor, callback)
        // Suspends until the collector cancels, then unregisters the callback so it doesn't
        // outlive the flow.
        awaitClose { manager.unregisterTelephonyCallback(callback) }
    }

    /**
     * Level 0 to 4 times 25 gives 0 to 100, e.g. level 3 gives 75; a null strength gives 0, the
     * same as level 0.
     */
    private fun toPercent(signalStrength: SignalStrength?): Int =
        if (signalStrength == null) 0 else signalStrength.level * PERCENT_PER_LEVEL

    private companion object {
        const val PERCENT_PER_LEVEL = 25
    }
}
