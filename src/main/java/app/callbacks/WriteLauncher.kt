package app.callbacks

import android.content.Intent
import app.base.BaseAppCompatActivity
import app.folder.AppUtils
import app.folder.SchemeRequest

/**
 * Opens the write screen for a write scheme request, unless the activity is already finishing or
 * destroyed. The scheme intent carries what the request asks for. Every kind does the same.
 */
class WriteLauncher(val activity: BaseAppCompatActivity, val req: SchemeRequest?, val intent: Intent, val kind: Int) : () -> Unit {
    override fun invoke() {
        if (!activity.isFinishing && !activity.isDestroyed) {
            AppUtils.startWriteByScheme(activity, intent)
        }
    }
}
