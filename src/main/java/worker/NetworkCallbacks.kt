package worker

import android.content.Context
import mail.network.ConnectionStateCallback
import mail.network.WifiConnectionMonitor

/**
 * Starts watching the network: a ConnectionStateCallback over a new WifiConnectionMonitor is
 * registered for the monitor's request (cellular, ethernet or Wi-Fi networks), so cellular
 * changes reach NetworkChangeSyncManager and the current IP is kept. Without a
 * ConnectivityManager nothing is registered.
 */
fun registerNetworkCallbacks(context: Context) {
    val monitor = WifiConnectionMonitor(context)
    monitor.connectivityManager?.registerNetworkCallback(monitor.networkRequest, ConnectionStateCallback(monitor))
}
