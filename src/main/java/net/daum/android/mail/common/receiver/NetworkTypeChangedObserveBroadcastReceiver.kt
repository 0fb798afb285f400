/*
 * Forwards connectivity broadcasts to NetworkChangeSyncManager. A connected network of type 0
 * calls onConnected(true), and a Wi-Fi state change while Wi-Fi is enabled calls
 * onConnected(false). Null intents and other actions do nothing.
 */
package net.daum.android.mail.common.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import util.MailUtils
import mail.network.NetworkChangeSyncManager
import androidx.core.content.IntentCompat

class NetworkTypeChangedObserveBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            "android.net.conn.CONNECTIVITY_CHANGE" -> {
                // A missing networkInfo extra gives null and is ignored. So is a network that is
                // not connected or whose type is not 0.
                val info = IntentCompat.getParcelableExtra(intent, "networkInfo", NetworkInfo::class.java) as NetworkInfo?
                if (info != null && info.isConnected() && info.type == 0) {
                    NetworkChangeSyncManager.INSTANCE.onConnected(true)
                }
            }
            "android.net.wifi.WIFI_STATE_CHANGED" -> {
                // Reads the current enabled state from WifiManager instead of the broadcast
                // extras. Both enabling and disabling broadcasts reach this check, but only the
                // enabled state is forwarded.
                val wifiManager = MailUtils.getApplicationInstance().getSystemService("wifi") as WifiManager?
                if (wifiManager != null && wifiManager.isWifiEnabled) {
                    NetworkChangeSyncManager.INSTANCE.onConnected(false)
                }
            }
        }
    }
}
