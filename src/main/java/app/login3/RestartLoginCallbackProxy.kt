/*
 * On login success, notifies the wrapped callback first, then opens the start activity and
 * finishes the current one. Failures use the shared handling in BaseLoginCallbackProxy.
 */
package app.login3

import app.base.BaseActivity
import app.base.BaseSyncActivity
import app.folder.AppUtils
import app.folder.MultiCallback
import app.ui.Logger2
import app.ui.maskEmail

class RestartLoginCallbackProxy : BaseLoginCallbackProxy {
    /**
     * The sync activity form has no inner callback, so only the restart happens.
     */
    constructor(activity: BaseSyncActivity) : super(activity, null) {}
    constructor(activity: BaseActivity, callback: LoginCallback?) : super(activity, callback) {}
    constructor(activity: BaseActivity, callback: MultiCallback?) : super(activity, callback) {}

    override fun onResult(status: LoginResultInfo) {
        Logger2.info("UILoginCallbackErrorProxy", "onLoginSuccess resultInfo=" + maskEmail(status.email))
        if (callback != null) {
            callback!!.onResult(status)
        }
        val activity: BaseActivity = this.activity
        // A destroyed activity is neither restarted nor finished again.
        if (!activity.isDestroyed()) {
            Logger2.debug("UILoginCallbackErrorAndRestartProxy", "[mobile login] restart activity")
            AppUtils.openStartActivity(activity)
            activity.finish()
        }
    }
}
