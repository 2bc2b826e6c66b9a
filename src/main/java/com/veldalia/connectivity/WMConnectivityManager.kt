/*
 * Watches the device's Wi-Fi and cellular internet networks and reports availability as
 * NETWORK_CHANGED events with a Boolean payload. Regained connectivity is reported at once. Loss
 * is reported only after networkLossTimer runs 15 seconds without onAvailable stopping it, so
 * brief drops while switching networks produce no false report. The manager is a lazily created
 * singleton. registerNetworkCallback and unregisterNetworkCallback attach and detach the system
 * callback and start or stop the timer.
 */
package com.veldalia.connectivity

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

import com.veldalia.base.ManagerBase
import com.veldalia.utils.LightweightTimer
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog

class WMConnectivityManager : ManagerBase() {

    companion object {
        // 15 seconds
        private const val NETWORK_LOSS_INTERVAL = 15000
        private var instance : WMConnectivityManager? = null

        /**
         * Creates the instance on first use, so callers never get null.
         */
        fun get(): WMConnectivityManager {
            if(instance == null) {
                instantiate()
            }
            return instance!!
        }

        /**
         * Returns false and keeps the existing instance when one already exists.
         */
        fun instantiate() : Boolean {
            var ret = false
            if (instance == null) {
                VeldaLiaLog.w("Instantiate WMConnectivityManager")
                instance = WMConnectivityManager()
                ret = true
            }
            else {
                VeldaLiaLog.e("instantiate : instance already existing")
            }
            return ret
        }
    }

    private val networkLossTimer = LightweightTimer(NETWORK_LOSS_INTERVAL) { onNetworkLossTimeout() }
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            VeldaLiaLog.d("networkCallback onAvailable network: $network")
            // Connectivity is rechecked for the whole device, since the callback reports only one
            // network.
            val connected = VeldaLiaAppContext.hasNetworkConnectivity()
            VeldaLiaLog.d("networkCallback onAvailable $connected")
            if(connected) {
                networkLossTimer.stop()
                notify(WMConnectivityHandler.WMConnectivityEvent.NETWORK_CHANGED, true)
            }
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            VeldaLiaLog.d("networkCallback onLost network: $network")
            val connected = VeldaLiaAppContext.hasNetworkConnectivity()
            VeldaLiaLog.d("networkCallback onLost $connected")
            // Losing one network while another still connects starts no timer.
            if(!connected) {
                networkLossTimer.start()
            }
        }

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            VeldaLiaLog.d("networkCallback onCapabilitiesChanged network: $network, capabilities: $networkCapabilities")
        }
    }

    private fun onNetworkLossTimeout() {
        VeldaLiaLog.d("onNetworkLossTimeout $NETWORK_LOSS_INTERVAL")
        notify(WMConnectivityHandler.WMConnectivityEvent.NETWORK_CHANGED, false)
        networkLossTimer.stop()
    }

    fun registerNetworkCallback() {
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .build()
        val connectivityManager = VeldaLiaAppContext.connectivityManager
        // With no ConnectivityManager available, no callback is registered, but the initial check
        // below still runs.
        connectivityManager?.registerNetworkCallback(request, networkCallback)

        // When the device is offline at registration, starting the timer makes a false report
        // follow after 15 seconds unless a network becomes available first.
        val connected = VeldaLiaAppContext.hasNetworkConnectivity()
        if(!connected) {
            networkLossTimer.start()
        }
    }

    fun unregisterNetworkCallback() {
        val connectivityManager = VeldaLiaAppContext.connectivityManager
        connectivityManager?.unregisterNetworkCallback(networkCallback)
        // Stopping the timer keeps a pending loss report from firing after unregistration.
        networkLossTimer.stop()
    }

}
