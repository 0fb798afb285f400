/*
 * Reacts to network events by flipping the monitor's connected flag and telling
 * NetworkChangeSyncManager, and records the link's first IPv4 address in
 * WifiConnectionMonitor.currentIp. Only the cellular transport decides the flag. Listeners hear
 * only transitions, not every capability update.
 */
package mail.network

import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.util.Log
import app.ui.Logger2
import java.net.Inet4Address

class ConnectionStateCallback(private val monitor: WifiConnectionMonitor) : ConnectivityManager.NetworkCallback() {

    val listener = NetworkChangeSyncManager.INSTANCE

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities)

        Logger2.verbose("ConnectionStateMonitor", "[ConnectionStateMonitor] onCapabilitiesChanged $networkCapabilities")

        // Repeated callbacks in the same state match neither branch, so no duplicate onConnected
        // calls occur. A cellular network seen while disconnected reports true. Capabilities
        // lacking cellular while connected report false.
        when {
            !monitor.connected && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                monitor.connected = true
                listener.onConnected(true)
            }

            monitor.connected && !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                monitor.connected = false
                listener.onConnected(false)
            }
        }
    }

    override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
        super.onLinkPropertiesChanged(network, linkProperties)

        @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
        val ipAddress = linkProperties.linkAddresses.firstOrNull { it -> it.address is Inet4Address }?.address?.hostAddress

        // Null becomes an empty string, so currentIp is never null.
        WifiConnectionMonitor.currentIp = ipAddress ?: ""

        Logger2.printLog(Log.VERBOSE, "ConnectionStateMonitor", "[ConnectionStateMonitor] wifiInfo currentIP:" + WifiConnectionMonitor.currentIp)
    }
}
