/*
 * Holds the state shared with ConnectionStateCallback: the connected flag it writes, and a request
 * covering cellular, ethernet and Wi-Fi transports.
 */
package mail.network

import android.content.Context
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import app.view.animation.getConnectivityManager

class WifiConnectionMonitor(context: Context) {

    var connected: Boolean = false

    val connectivityManager = context.getConnectivityManager()

    val networkRequest: NetworkRequest =
        NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build()

    companion object {
        // Shared by all instances. It is empty when no IPv4 address is known.
        var currentIp = ""
    }
}
