package net.quaritor.mobicontrol.network

import android.net.ConnectivityManager

/**
 * The connectivity type of mobile data networks.
 */
class AndroidConnectivityManagerTypeRetriever : ConnectivityManagerTypeRetriever {
    @Suppress("DEPRECATION")
    override fun getTypeMobile(): Int = ConnectivityManager.TYPE_MOBILE
}
