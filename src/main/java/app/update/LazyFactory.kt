package app.update

import net.daum.android.mail.MailApplication

/**
 * Type 0 builds a DeviceIdManager; any other type returns the app update manager from a shared
 * component.
 */
class LazyFactory(private val type: Int) : Function0<Any> {
    override fun invoke() : Any = when(type) {
        0 -> DeviceIdManager()
        else -> {
            val applicationContext = MailApplication.getInstance().applicationContext
            // The app update component is created once and shared
            val component = synchronized(f9.b_2::class.java) {
                if (f9.b_2.a == null) {
                    val builder = l6.q_2(null)
                    // Falls back to the given context when its applicationContext is null.
                    builder.c = k.a_2(applicationContext.applicationContext ?: applicationContext, 8)
                    f9.b_2.a = builder.y()
                }
                f9.b_2.a
            }
            (component.h as g9.c_2).zza() as com.google.android.play.core.appupdate.AppUpdateManager
        }
    }

    companion object {
        @JvmField
        val DEVICE_ID_FACTORY = LazyFactory(0)

        @JvmField
        val APP_UPDATE_MANAGER_FACTORY = LazyFactory(1)
    }


}
