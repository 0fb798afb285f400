package base

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import app.ui.Logger2

/**
 * Base of the app's started (not bound) services, e.g. SendMailService: binding is refused and
 * the service logs through the app logger.
 */
abstract class BaseService : Service() {
    override fun onBind(intent: Intent): IBinder? = null

    fun log(tag: String, message: String) {
        Logger2.printLog(Log.INFO, tag, message)
    }
}
