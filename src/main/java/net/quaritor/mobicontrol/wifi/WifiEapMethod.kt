/*
 * Maps bit-flag EAP modes to methods and to Android Eap constants, with -1 where none exists;
 * fromMode picks the highest set flag, so mode 10 (8|2) gives PEAP, while 0 or 32 gives NONE.
 */
package net.quaritor.mobicontrol.wifi

import android.net.wifi.WifiEnterpriseConfig.Eap

enum class WifiEapMethod(
        val mode: Int,
        val nativeMode: Int
) {

    NONE(0, -1),
    TLS(1, Eap.TLS),
    TTLS(2, Eap.TTLS),
    LEAP(4, -1),
    PEAP(8, Eap.PEAP),
    FAST(16, -1);

    companion object {

        val PRIORITIZED_MODES = WifiEapMethod.values()
                .toMutableList()
                .apply {
                    sortWith(Comparator { o1, o2 -> o2.mode - o1.mode })
                }

        @JvmStatic
        fun fromMode(mode: Int) = PRIORITIZED_MODES.firstOrNull { it.mode and mode > 0 } ?: NONE
    }
}
