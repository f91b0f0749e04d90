/*
 * Checks whether the currently active network reports internet capability.
 */
package com.briravo.eflib.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import androidx.annotation.Keep

@Keep
object Networks {
    fun hasConnection(context : Context) : Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkCapabilities =
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        // No active network or no capabilities object yields false. The capability means the
        // network claims internet access, not that it was verified reachable.
        return networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            ?: false
    }
}
