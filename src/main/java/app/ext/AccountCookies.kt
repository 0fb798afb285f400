package app.ext

import login2.DaumLoginHelper
import mail.login.MailLoginSdk
import net.daum.android.mail.legacy.model.Account

/**
 * The login cookies the login SDK keeps for the account's login id; expired ones are dropped
 * (an empty list then).
 */
fun Account.toLoginCookies(): List<String> = MailLoginSdk.getCookies(DaumLoginHelper.toMailLoginAccount(this))
