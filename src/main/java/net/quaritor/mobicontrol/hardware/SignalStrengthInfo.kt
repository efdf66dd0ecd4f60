/*
 * Declares signal strength queries, for a given subscription or without one, plus an ASU reading
 * and a Flow of change events.
 */
package net.quaritor.mobicontrol.hardware

import kotlinx.coroutines.flow.Flow

interface SignalStrengthInfo {

    fun getSignalStrength(subscriptionId: Int): Int

    fun getSignalStrength(): Int

    fun getAsuLevel(): Int

    fun observeSignalStrengthChanged(): Flow<Unit>

    companion object {
        const val ASU_INVALID: Int = 99
    }
}
