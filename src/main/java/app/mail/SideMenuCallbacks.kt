/*
 * Provides a function object with two fixed modes: the ERROR_HANDLER instance logs a Throwable,
 * and the LAUNCH_PRESETS instance opens the account presets screen from an Activity. The argument
 * is cast according to the mode, so each caller must pass the matching type.
 */
package app.mail

import android.app.Activity
import android.content.Intent
import app.folder.AppUtils
import app.ui.Logger2
import net.daum.android.mail.login.account.setting.AccountPresetsListActivity

class SideMenuCallbacks(val mode: Int) : (Any?) -> Any? {

    override fun invoke(arg: Any?): Any? {
        when (mode) {
            MODE_ERROR_HANDLER -> {
                // The unchecked cast throws ClassCastException if a non-Throwable or null is
                // passed.
                Logger2.error("SideMenuFragment", "SideMenuFragment-create", arg as Throwable)
            }
            else -> {
                // Any mode other than 0 comes here, and the argument must be a non-null Activity.
                val context = arg as Activity
                val intent = Intent(context.applicationContext, AccountPresetsListActivity::class.java)
                // CLEAR_TOP with SINGLE_TOP reuses an existing presets activity in the task
                // instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                AppUtils.startActivitySafely(context, intent)
            }
        }
        // Unit is returned in every mode to satisfy the (Any?) -> Any? signature.
        return Unit
    }

    companion object {
        private const val MODE_ERROR_HANDLER = 0
        private const val MODE_LAUNCH_PRESETS = 1

        val ERROR_HANDLER = SideMenuCallbacks(MODE_ERROR_HANDLER)
        val LAUNCH_PRESETS = SideMenuCallbacks(MODE_LAUNCH_PRESETS)
    }
}
