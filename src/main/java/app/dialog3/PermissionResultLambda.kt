/*
 * Handles the outcome of a permission step for one permission and activity, and passes the final
 * result to callback through MailSyncHelper. Kind 1, set by the three-argument constructor,
 * handles the answer to a description dialog. If it was accepted, the permission is requested with
 * a new kind 0 instance; if refused, denial is reported at once. Kind 0 and all other kinds
 * forward the grant result unchanged.
 */
package app.dialog3

import android.util.Log
import app.base.BaseActivity
import app.mail.sync5.MailSyncHelper
import app.ui.Logger2

class PermissionResultLambda : (Boolean) -> Unit {

    @JvmField
    val kind: Int
    @JvmField
    val permission: String
    @JvmField
    val activity: BaseActivity
    @JvmField
    val callback: ((Boolean) -> Unit)

    constructor(activity: BaseActivity, permission: String, callback: ((Boolean) -> Unit), kind: Int) {
        this.kind = kind
        this.activity = activity
        this.permission = permission
        this.callback = callback
    }

    constructor(permission: String, callback: ((Boolean) -> Unit), activity: BaseActivity) {
        kind = 1
        this.permission = permission
        this.activity = activity
        this.callback = callback
    }

    /**
     * invoke sends every kind here, so this is the only place where kind decides the behaviour.
     */
    fun handleResult(granted: Boolean) {
        when (kind) {
            0 -> MailSyncHelper.handlePermissionResult(activity, permission, granted, callback)
            1 -> {
                if (granted) {
                    Logger2.printLog(
                        Log.INFO,
                        "PermissionHandler",
                        "[permission] show-ok description: $permission"
                    )
                    // The chained instance has kind 0, so the system's answer goes straight to
                    // handlePermissionResult rather than back into this branch.
                    MailSyncHelper.requestPermission(
                        permission,
                        PermissionResultLambda(activity, permission, callback, 0),
                        activity
                    )
                } else {
                    Logger2.printLog(Log.INFO, "PermissionHandler", "[permission] show-deny request permission: " + permission)
                    // false is passed without requesting the permission, so callback learns of the
                    // denial directly.
                    MailSyncHelper.handlePermissionResult(activity, permission, false, callback)
                }
            }

            else -> MailSyncHelper.handlePermissionResult(activity, permission, granted, callback)
        }
    }

    override fun invoke(granted: Boolean) {
        when (kind) {
            0 -> handleResult(granted)
            1 -> handleResult(granted)
            else -> handleResult(granted)
        }
    }
}
