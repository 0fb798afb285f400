/*
 * Handles the outcome of loading the mail domain list. Kind 0 gets the list and attaches a
 * DomainSuggestAdapter to the email field as suggestions. Any other kind gets the error, which is
 * not used, and clears the stored providerLastModified value.
 */
package account.login

import android.util.Log
import app.list.DomainSuggestAdapter
import app.preference.PreferenceUtils
import app.ui.Logger2
import net.daum.android.mail.login.account.setting.AccountAutoSettingActivity

class DomainListCallback(private val activity: AccountAutoSettingActivity, private val kind: Int) :
    (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val domainList = p1 as List<*>
                Logger2.printLog(Log.VERBOSE, "AccountAutoSettingActivity", "domainList=$domainList")
                val l = DomainSuggestAdapter(activity, domainList)
                activity.binding.accountAutoSettingEmail.setAdapter(l)
            }
            else -> {
                val e = p1 as Throwable
                PreferenceUtils.putString(activity, "providerLastModified", "")
            }
        }
    }
}
