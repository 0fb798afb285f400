/*
 * Holds the device id, reading it from private shared preferences, and offers an Rx Single that
 * produces and logs the id on the mail thread pool. The shared instance comes from LAZY_INSTANCE.
 */
package app.update

import android.util.Log
import android.content.Context
import android.text.TextUtils
import app.dispatch.TaskHandler
import app.executor.MailThreadPool
import app.sidemenu.FunctionAdapter
import app.ui.Logger2
import io.reactivex.Single
import net.daum.android.mail.MailApplication
import io.reactivex.schedulers.Schedulers

class DeviceIdManager {

    @JvmField
    val context: Context = MailApplication.getInstance().applicationContext

    @JvmField
    var deviceId: String? = null
    @JvmField
    var pendingDeviceId: String? = null

    fun createDeviceIdObservable(): Single<String> {
        val source = TaskHandler(this, 28)
        val create = Single.create<String>(source)
        val logDeviceId = FunctionAdapter(26, ShortcutIdMapper.LOG_DEVICE_ID)
        val single: Single<String> = create.doOnSuccess(logDeviceId)
        // Subscription work runs on the mail thread pool instead of the caller's thread.
        return single.subscribeOn(Schedulers.from(MailThreadPool.pool))
    }

    @Synchronized
    fun getDeviceId(): String? {
        // Preferences are read only while the cached field is null, so later calls reuse the
        // loaded value.
        deviceId = deviceId ?: context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE).getString("device_id", null)
        // Only a non-empty id starting with MA2 is returned. Any other stored value stays in the
        // field but is reported as null.
        if (!TextUtils.isEmpty(deviceId) && (deviceId == null || deviceId!!.startsWith("MA2"))) {
            return deviceId
        }

        Logger2.printLog(Log.INFO, TAG, "need update device ID or null deviceId=$deviceId")
        return null

    }



    companion object {
        private const val TAG = "DeviceIDManager"

        /**
         * Built once, under a lock, on first access through LazyFactory type 0.
         */
        @JvmField
        val LAZY_INSTANCE = lazy(LazyThreadSafetyMode.SYNCHRONIZED, LazyFactory.DEVICE_ID_FACTORY)

    }
}
