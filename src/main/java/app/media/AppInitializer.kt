/*
 * Exposes two companion helpers. One stamps every account's last sync time and then starts
 * watching network changes, choosing between a network callback and broadcast receivers by API
 * level. The other parses JSON into a WriteEntity with Gson and returns null on empty input or on
 * any failure, after logging the failure. The instance slot is a settable field that neither
 * helper reads or writes.
 */
package app.media

import app.ui.LogHelper
import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import app.ui.model.NotModifiedException
import app.mail.util.MailUtils
import app.ui.Logger2
import mail.network.ConnectionStateCallback
import mail.network.WifiConnectionMonitor
import net.daum.android.mail.common.receiver.NetworkTypeChangedObserveBroadcastReceiver
import net.daum.android.mail.legacy.model.WriteEntity

/**
 * The program uses the companion's helpers; the library callbacks the merged class implemented
 * are in AppInitializerInternals.
 */
class AppInitializer {
    companion object {
        @JvmField
        var instance: AppInitializer? = null

        /**
         * 모든 계정의 마지막 동기화 시간을 갱신하고 네트워크 변경을 감시한다.
         *
         * @param context 컨텍스트.
         */
        @JvmStatic
        fun startNetworkObserving(context: Context) {
            // Every account gets the current time as its last sync time before observing starts,
            // whichever API path is taken.
            for (account in MailUtils.getAccountManager().accounts) {
                account.settings.setLastSyncTime(System.currentTimeMillis())
            }
            // API levels above O_MR1 request a network using the monitor's network request and a
            // ConnectionStateCallback. If the monitor has no ConnectivityManager, nothing is
            // registered on this path.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                val requester = WifiConnectionMonitor(context)
                val connectivityManager: ConnectivityManager? = requester.connectivityManager
                if (connectivityManager != null) {
                    val networkCallback = ConnectionStateCallback(requester)
                    connectivityManager.requestNetwork(requester.networkRequest, networkCallback)
                }
            } else {
                // Older levels register two separate receiver instances: one for the two Wi-Fi
                // actions and one for connectivity changes.
                val filter = IntentFilter()
                filter.addAction("android.net.wifi.WIFI_STATE_CHANGED")
                filter.addAction("android.net.wifi.STATE_CHANGE")
                context.registerReceiver(NetworkTypeChangedObserveBroadcastReceiver(), filter)
                context.registerReceiver(
                    NetworkTypeChangedObserveBroadcastReceiver(),
                    IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
                )
            }
        }

        /**
         * RAW JSON 을 [WriteEntity] 로 추출한다.
         *
         * @param rawJson 파싱 대상 RAW JSON.
         * @return 변환된 [WriteEntity]. 변환에 실패하면 null.
         */
        @JvmStatic
        fun parseWriteEntity(rawJson: String?): WriteEntity? {
            var entity: WriteEntity? = null
            // Null or empty input returns null without creating a Gson instance.
            if (rawJson != null && rawJson.length != 0) {
                try {
                    entity = com.google.gson.Gson().fromJson(rawJson, WriteEntity::class.java)
                } catch (e: Throwable) {
                    // NotModifiedException is logged through LogHelper with its message, and any
                    // other Throwable through Logger2.error; in both cases null is returned.
                    if (e is NotModifiedException) {
                        LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                    } else {
                        Logger2.error("extension", "tryOrNull", e)
                    }
                }
            }
            return entity
        }
    }
}
