/*
 * When invoked, shows a toast saying the widget refresh failed because it is not allowed.
 */
package app.accounts

import mail.sync4.MailHelper
import net.daum.android.mail.R

object WidgetRefreshNotAllowedAction : () -> Unit {
    override fun invoke() {
        MailHelper.makeToastFromResId(R.string.widget_refresh_fail_cause_by_not_allowed).show()
    }
}
