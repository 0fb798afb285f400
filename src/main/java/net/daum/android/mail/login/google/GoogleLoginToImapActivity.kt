/*
 * Decides, on each resume, where to send an account that has to sign in again. onCreate reads the
 * account from the launching intent into a field. onResume then does one of three things: it goes
 * to AppUtils.openStartActivity when no account arrived, shows a re-login dialog when
 * AppInfo.isGoogleIMAPLogin() holds, or calls AppUtils.openAuthFailLogin otherwise.
 */
package net.daum.android.mail.login.google

import addressbook.selection.DialogClickListener
import android.content.Intent
import android.os.Build
import android.os.Bundle
import app.base.BaseAppCompatActivity
import app.folder.AppUtils
import app.mail.ArgumentAccessor
import app.ui.Logger2
import dialog.CustomDialogBuilder
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo
import net.daum.android.mail.legacy.model.Account

class GoogleLoginToImapActivity : BaseAppCompatActivity() {

    private var account: Account? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Runs for every request code and result, including a null intent, so any screen launched
        // from here returns through openStartActivity.
        AppUtils.openStartActivity(this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_writememo)
        // From API 33 the account is read through ArgumentAccessor, and older versions read the
        // serializable extra under the key account. The as? cast leaves the field null for a
        // missing intent or a value of another type.
        account = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent?.let { ArgumentAccessor.getAccountExtra(it) }
        } else {
            intent?.getSerializableExtra("account")
        } as? Account
    }

    override fun onResume() {
        super.onResume()
        window.decorView.setBackgroundResource(android.R.color.transparent)
        val a = account
        if (a == null) {
            AppUtils.openStartActivity(this)
            return
        }

        if (AppInfo.isGoogleIMAPLogin()) {
            // onResume can run again while the dialog is still up, so an existing visible dialog
            // is not replaced by a second one.
            if (secondaryDialog?.isShowing == true) {
                return
            }
            val dialog = CustomDialogBuilder(this).apply {
                setTitle(R.string.dialog_title_gmail_relogin)
                setMessage(R.string.dialog_oauth_google_login_warning)
                setRightButtonText(R.string.dialog_button_logout)
                setLeftButtonText(R.string.cancel)
                cancelClickListener = DialogClickListener(15, this@GoogleLoginToImapActivity, a)
            }.createDefaultDialog()
            secondaryDialog = dialog
            dialog?.apply {
                // If show() throws, the failure is logged and the user goes to openStartActivity
                // instead of staying on the transparent window.
                try {
                    show()
                } catch (e: Exception) {
                    Logger2.error("GoogleLoginToImapActivity", "Google RELogin dialog fail", e)
                    AppUtils.openStartActivity(this@GoogleLoginToImapActivity)
                }
            }

        } else {
            AppUtils.openAuthFailLogin(this, a)
        }
    }


}
