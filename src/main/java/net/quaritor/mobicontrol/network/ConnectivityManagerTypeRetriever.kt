package net.quaritor.mobicontrol.network

/**
 * Puts the platform network-type constant behind an interface so it can be substituted.
 */
interface ConnectivityManagerTypeRetriever {
    /**
     * Gets connectivity manager  [ConnectivityManager.TYPE_MOBILE] constant.
     *
     * @return integer constant identifying type of network.
     */
    fun getTypeMobile(): Int
}
