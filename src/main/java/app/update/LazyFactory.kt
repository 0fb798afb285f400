/*
 * Creates the objects behind lazy delegates: type 0 yields a new DeviceIdManager, and any other
 * type yields an app update manager built from the application context.
 */
package app.update

import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import net.daum.android.mail.MailApplication

class LazyFactory(private val type: Int) : Function0<Any> {
    override fun invoke() : Any = when(type) {
        0 -> DeviceIdManager()
        else -> {
            val applicationContext = MailApplication.getInstance().applicationContext
            // The app update manager is created once by the library and shared
            AppUpdateManagerFactory.create(applicationContext)
        }
    }

    /**
     * Shared factory instances, one per type, passed to lazy.
     */
    companion object {
        @JvmField
        val DEVICE_ID_FACTORY = LazyFactory(0)

        @JvmField
        val APP_UPDATE_MANAGER_FACTORY = LazyFactory(1)
    }


}
