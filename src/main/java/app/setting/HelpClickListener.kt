/*
 * Opens help pages from the about screen: the notice page, the customer center web view or, for
 * any other mode, the FAQ web view. Each branch first needs an Activity context and a passing
 * MailUtils.ensureNetwork check; otherwise the tap does nothing.
 */
package app.setting

import android.app.Activity
import android.content.Intent
import android.view.View
import app.base.BaseActivity
import app.folder.AppUtils
import app.mail.util.MailUtils
import app.preference.PreferenceUtils
import app.setting.ui.SettingLambda
import app.update.EnvManager
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo

class HelpClickListener(
    private val owner: AboutSettingAdapter,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                val ctx = owner.context
                // && short-circuits, so ensureNetwork is only called once the context is known to
                // be an Activity.
                if (ctx is Activity && MailUtils.ensureNetwork(ctx)) {
                    // A fixed fallback string is used when the last notice entry time was never
                    // stored; it goes to openNotice with an empty third argument.
                    val lastEnterTime = PreferenceUtils.getString(
                        EnvManager.getInstance().application!!, "lastEnterNoticeTime", "19820822000000")
                    AppUtils.openNotice(ctx, lastEnterTime, "")
                }
            }
            1 -> {
                val ctx = owner.context
                if (ctx is Activity && MailUtils.ensureNetwork(ctx)) {
                    // The Activity must also be a BaseActivity, or this cast throws
                    // ClassCastException.
                    val activity = ctx as BaseActivity
                    val csUrl = AppInfo.appInfo.csAskUrl
                    // SettingLambda mode 2 lets the customer center page through the web view's
                    // URL allow list.
                    AppUtils.openWebView(activity, csUrl, true) { SettingLambda(2).invoke(it) as Intent }
                }
            }
            else -> {
                val ctx = owner.context
                if (ctx is Activity && MailUtils.ensureNetwork(ctx)) {
                    val activity = ctx as BaseActivity
                    val webUrl = AppInfo.appInfo.faqUrl
                    // No intent lambda is passed here, unlike the customer center branch.
                    AppUtils.openWebView(activity, webUrl, true, null)
                }
            }
        }
    }
}
