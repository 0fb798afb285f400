package mail.network

import android.content.Context
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import app.view.animation.getConnectivityManager

class WifiConnectionMonitor(context: Context) {

    /**
     * Written by ConnectionStateCallback. Starts false, so the first cellular capability reports
     * connected.
     */
    var connected: Boolean = false

    val connectivityManager = context.getConnectivityManager()

    /**
     * A network matches if it has any one of these three transports.
     */
    val networkRequest: NetworkRequest =
        NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build()

    companion object {
        val privateIpPrefixes: List<String> = listOf(
            "172.20",
            "172.16.",
            "172.27.",
            "10.200.202.",
            "10.224.",
            "203.0.113.11",
            "203.0.113.12",
            "203.0.113.13",
            "203.0.113.14",
            "203.0.113.15",
            "172.31.253.",
            "172.31.254.",
            "172.31.227.",
            "172.31.228.",
            "172.31.229.",
            "203.0.113.16",
            "203.0.113.17",
            "203.0.113.18",
            "172.31.",
            "203.0.113.19",
            "203.0.113.20",
            "203.0.113.21",
            "203.0.113.22",
            "172.29.",
            "203.0.113.23",
            "203.0.113.24",
            "203.0.113.25",
            "203.0.113.26",
            "203.0.113.27",
            "203.0.113.28",
            "203.0.113.29",
            "203.0.113.30",
            "172.26.",
            "172.28.",
            "10.197.",
            "203.0.113.31",
            "203.0.113.32",
            "172.25."
        )
        // Shared across instances. Stays empty until a link with an IPv4 address is seen.
        var currentIp = ""
    }
}
