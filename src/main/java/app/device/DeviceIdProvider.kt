/*
 * Supplies values to CipherManager from one Function0 class whose variant number picks the
 * behaviour. Variant 0 builds a CipherManager for a lazy delegate. Variants 1 and 2 are used
 * through resolveId to read the Android ID or the Wi-Fi MAC address, and each falls back to
 * CipherManager.deviceKey.
 */
package app.device

import android.content.ContentResolver
import android.content.Context
import android.net.wifi.WifiManager
import android.provider.Settings
import util.MailUtils

class DeviceIdProvider(val variant: Int) : Function0<Any> {

    companion object {
        val cipherManagerFactory = DeviceIdProvider(0)
        val androidIdProvider = DeviceIdProvider(1)
        val macAddressProvider = DeviceIdProvider(2)
    }

    override fun invoke(): Any {
        return when (variant) {
            0 -> {
                CipherManager()
            }
            else -> resolveId()
        }
    }

    /**
     * Any variant other than 1, including 0, takes the MAC branch. If there is no connection info
     * or no address, the result is deviceKey.
     */
    fun resolveId(): String {
        return when (variant) {
            1 -> {
                val systemManager: ContentResolver = MailUtils.mailApplicationInstance.contentResolver
                val androidId = Settings.Secure.getString(systemManager, Settings.Secure.ANDROID_ID)
                if (androidId.isEmpty()) CipherManager.deviceKey else androidId
            }
            else -> {
                val wifiService =
                    MailUtils.mailApplicationInstance.getSystemService(Context.WIFI_SERVICE)
                var macAddress: String? = null
                val wifiManager = wifiService as? WifiManager
                val it = wifiManager?.getConnectionInfo()
                if (it != null) {
                    macAddress = it.getMacAddress()
                }
                macAddress ?: CipherManager.deviceKey
            }
        }
    }
}
