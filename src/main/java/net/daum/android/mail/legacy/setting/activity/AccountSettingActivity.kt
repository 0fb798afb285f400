/*
 * Shows the settings list for one account, chosen by the "accountId" intent extra. The account is
 * looked up in onCreate, looked up again in getScreenTitle and onRestart, and handed to the
 * AccountSettingAdapter. The footer shows a delete or sign-out row. The screen closes whenever the
 * account cannot be found, and finish always returns RESULT_OK with the accountChanged flag.
 */
package net.daum.android.mail.legacy.setting.activity

import account.AccountManager2
import app.util3.AccessibilityUtils
import app.setting.AccountSettingAdapter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import app.listener.DispatchingClickListener
import login.LoginInterface
import app.login3.RestartLoginCallbackProxy
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account
import app.errors.SettingListAdapter
import app.settings2.SettingBaseActivity
import app.ui.Logger2

open class AccountSettingActivity : SettingBaseActivity() {
    /**
     * This flag is sent back to the caller by finish() as the "accountChanged" extra.
     */
    var accountChanged = false
    var account: Account? = null

    override val defaultHeaderBackground: Int
        get() = R.color.setting_actionbar_bg

    /**
     * With no account, the screen finishes and returns a blank View, so the footer array still
     * holds one element.
     */
    override fun getFooterViews(): Array<View> {
        var deleteRoot: View
        if (account == null) {
            finish()
            deleteRoot = View(this)
        } else {
            deleteRoot =
                View.inflate(this, R.layout.account_setting_delete_view, null)
            // For accounts where isIncomingCinnamon() is true, the same button is relabelled as
            // sign out instead of delete.
            if (account!!.isIncomingCinnamon()) {
                (deleteRoot.findViewById(R.id.delete_btn) as TextView).setText(R.string.setting_account_sign_out)
            }
            deleteRoot.setOnClickListener(DispatchingClickListener(this, 12))
        }
        return arrayOf(deleteRoot)
    }

    /**
     * Each call reloads the account by its current id, so the title shows the latest displayName.
     * It falls back to an empty string when there is no account or the reload returns null.
     */
    override fun getScreenTitle(): String {
        account?.apply {
            account = AccountManager2.instance.getAccountById(id)
        }
        return account?.displayName ?: ""
    }

    override fun createAdapter(): SettingListAdapter {
        val adapter = AccountSettingAdapter(this)
        adapter.account = account
        adapter.sectionTitles = adapter.resources.getStringArray(R.array.setting_account_list_key)
        return adapter
    }

    /**
     * Every exit, including the early finish calls made when the account is missing, reports
     * RESULT_OK along with the current accountChanged value.
     */
    override fun finish() {
        val intent = Intent()
        intent.putExtra("accountChanged", accountChanged)
        setResult(Activity.RESULT_OK, intent)
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The account is assigned before super.onCreate, so it is already set if the base setup
        // calls the overrides above. The default id is 0 when the extra is missing.
        val accountId = intent.getLongExtra("accountId", 0L)
        account = AccountManager2.instance.getAccountById(accountId)
        super.onCreate(savedInstanceState)
        if (account == null) {
            finish()
            return
        }
        binding.titleHeaderLayer.title.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimensionPixelSize(R.dimen.setting_title_text_size_detail).toFloat()
        )
        try {
            // When the "cinnamon_account_relogin" extra is set, login is started at once for this
            // account. The user id is masked before it goes into the log label. Any exception
            // thrown while starting login is swallowed, and the screen stays open.
            if (intent.getBooleanExtra("cinnamon_account_relogin", false)) {
                app.util.MailUtils.pendingFlag = true
                LoginInterface.startLoginWithId(
                    this,
                    account!!,
                    "startLoginWithId(" + Logger2.maskEmail(account!!.getIncomingUserid()) + ") from setting",
                    RestartLoginCallbackProxy(this)
                )
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The account is reloaded whenever the activity comes back from being stopped, and the adapter
     * is refreshed with it. If the lookup now returns null, the adapter keeps the old account, and
     * the onResume that follows finishes the screen.
     */
    override fun onRestart() {
        super.onRestart()
        account =
            AccountManager2.instance.getAccountById(intent.getLongExtra("accountId", 0L))
        if (account != null) {
            (settingAdapter as AccountSettingAdapter).apply {
                this.account = this@AccountSettingActivity.account
                refresh()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (account == null) {
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        // The title refresh is posted only while touch exploration is active, so that
        // accessibility services pick up the title again.
        if (AccessibilityUtils.isTouchExplorationActive(this)) {
            val textView = binding.titleHeaderLayer.title
            AccessibilityUtils.postAccessibilityRefresh(textView)
        }
    }
}
