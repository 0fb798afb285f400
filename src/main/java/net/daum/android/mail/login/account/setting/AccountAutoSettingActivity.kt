/*
 * Screen where the user types an address or id and a password to add a mail account, shaped by an
 * optional provider preset passed in the intent. onCreate reads the preset and sets up the logo,
 * input hint, domain suggestions and guide links from it. Pressing next goes through
 * makeAccountFromInput, which checks the input and builds the Account, then onActionButtonPress,
 * which chooses whether to test the connection. checkConnection and validateDuplicateAccount then
 * compare the account with existing ones and either open manual setting, report it as already
 * added, or ask through showDuplicateDialog. The two dialog fields are shared so that each new
 * dialog replaces the last one and onDestroy can dismiss both.
 */
package net.daum.android.mail.login.account.setting

import android.widget.Toast
import android.util.Log
import app.util3.AccessibilityUtils
import account.AccountManager2
import account.EmailProviderManager
import account.AccountFunction
import account.login.BaseAccountActivity
import account.login.DialogCancelSetter
import account.login.getPresetDescription
import account.login.hasConflictingAccount
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ArrayAdapter
import androidx.core.widget.doAfterTextChanged
import app.account.command.ConnectionFactory
import app.folder.AppUtils
import app.ui.Logger2
import app.ui.binding.ActivityAccountAutoSettingBinding
import app.view.animation.nullIfBlank
import app.write.address.EmailUtils
import auth.token.TokenType
import dialog.CustomDialogBuilder
import dialog.showMessageDialog
import dialog.showProgressDialog
import app.mail.util.MailUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.AccountPreset
import net.daum.android.mail.legacy.model.Account

class AccountAutoSettingActivity : BaseAccountActivity() {
    /**
     * Read from the "preset" intent extra in onCreate; null means no preset, so the user types a
     * full e-mail address.
     */
    private var preset: AccountPreset? = null
    /**
     * Progress dialog of the connection test in flight, kept so a later test or onDestroy can
     * dismiss it.
     */
    private var connectionDialog: AlertDialog? = null
    private var duplicateDialog: AlertDialog? = null
    lateinit var binding: ActivityAccountAutoSettingBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAccountAutoSettingBinding.inflate(layoutInflater)
        setContentBinding(binding)
        applyCutoutButtons(binding.activityAccountAutoLayout, binding.activityAccountAutoBtnLayout)
        // From API 33 the typed getSerializableExtra overload is used; on older versions the safe
        // cast turns an extra of any other type into null.
        val resolvePresetIntent = Build.VERSION_CODES.TIRAMISU <= Build.VERSION.SDK_INT
        preset = if (resolvePresetIntent) {
            getIntent()?.let { intent -> intent.getSerializableExtra("preset", AccountPreset::class.java) }
        } else {
            val intent = getIntent()
            intent?.getSerializableExtra("preset") as? AccountPreset
        }
        val preset = this.preset
        if (preset != null) {
            // Logo is picked by substring of the preset id, and branches are tried in order, so an
            // id containing both "nate" and "outlook" gets the nate logo; 0 means no match.
            val logo = when {
                preset.id.contains("naver") -> {
                    R.drawable.i_logo_naver
                }

                preset.id.contains("nate") -> {
                    R.drawable.i_logo_nate
                }

                preset.id.contains("outlook") -> {
                    R.drawable.i_logo_outlook
                }

                preset.id.contains("yahoo") -> {
                    R.drawable.i_logo_yahoo
                }

                preset.id.contains("google") -> {
                    R.drawable.i_google
                }

                else -> {
                    0
                }
            }
            // With no logo to describe, the preset description is appended to the header title so
            // accessibility services still announce the provider.
            if (logo == 0) {
                binding.activityAccountAutoLogo.visibility = View.GONE
                val description = binding.header.titleText + " " + getPresetDescription(
                    this, preset, false
                )
                binding.header.contentDescription = description
            } else {
                binding.activityAccountAutoLogo.setBackgroundResource(logo)
                val description = getPresetDescription(this, preset, false)
                binding.activityAccountAutoLogo.contentDescription = description
            }
        }
        // Domain suggestions are only needed when the user can type a whole e-mail address
        val currentPreset = this.preset
        if (currentPreset == null || currentPreset.type != AccountPreset.AccountPresetType.ID) {
            val domainSource = EmailProviderManager.instance.getProviderInputSource()
                .map { AccountFunction.INSTANCE_6(it) as List<String> }
                .observeOn(AndroidSchedulers.mainThread())
            MailUtils.subscribeSingleWithLog(domainSource
                .doOnSuccess { domains ->
                    binding.activityAccountAutoSettingEmail.setAdapter(
                        ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, domains)
                    )
                }
                .doOnError { t ->
                    Logger2.printLog(Log.ERROR, "AccountAutoSettingActivity", "getDomainListSubscribe err: $t")
                }, "getDomainListSubscribe")
        }

        // Returning false leaves the keyboard's default handling of the action in place after the
        // press is handled.
        binding.activityAccountAutoSettingPassword.setOnEditorActionListener { _, _, _ ->
            onActionButtonPress()
            false
        }
        // Manual setting opens only when the input builds an Account; otherwise
        // makeAccountFromInput has already shown the error toast.
        binding.activityAccountAutoSettingManualBtn.setOnClickListener { makeAccountFromInput()?.let { AppUtils.openManualSetting(this, it) } }
        binding.activityAccountAutoSettingNextBtn.setOnClickListener { onActionButtonPress() }
        // With no existing accounts the box is checked and disabled, so the first account is
        // always the default sender.
        binding.activityAccountAutoSettingDefaultChk.isChecked = !AccountManager2.instance.hasAccounts()
        binding.activityAccountAutoSettingDefaultChk.isEnabled = AccountManager2.instance.hasAccounts()
        // Without a preset, setup stops here, so the hint, id check and guide layer keep their
        // layout defaults.
        val inputPreset = this.preset ?: return
        if (!AccessibilityUtils.isTouchExplorationEnabled(this)) {
            binding.activityAccountAutoSettingEmail.requestFocus()
        }
        // A hint from the preset wins; otherwise it follows the preset type, with the "both" text
        // for any type other than ID or EMAIL.
        binding.activityAccountAutoSettingEmail.setHint(inputPreset.hint ?: if (inputPreset.type == AccountPreset.AccountPresetType.ID) {
            getString(R.string.account_hint_type_id)
        } else if (inputPreset.type == AccountPreset.AccountPresetType.EMAIL) {
            getString(R.string.account_hint_type_email)
        } else {
            getString(R.string.account_hint_type_both)
        })
        if (inputPreset.type == AccountPreset.AccountPresetType.ID) {
            // Only warns while typing; the text is left as entered, and makeAccountFromInput
            // rejects it on submit.
            binding.activityAccountAutoSettingEmail.doAfterTextChanged { text ->
                if (text?.contains("@") == true) {
                    showToast(R.string.error_id_form, Toast.LENGTH_LONG)
                }
            }
        }
        // Guide layer is shown only when the preset uses a provider and has a configuration URL,
        // hidden when the URL is null, and left untouched when isUseProvider is false.
        if (inputPreset.isUseProvider) {
            inputPreset.configurationUrl?.let { configUrl ->
                binding.accountSettingGuideLayer.visibility = View.VISIBLE
                binding.accountSettingHelpLink.movementMethod = LinkMovementMethod.getInstance()
                binding.accountSettingHelpLink.text = AppUtils.fromHtml(
                    String.format(
                        resources.getString(R.string.account_setting_link), configUrl
                    )
                )
                binding.accountSettingHelpLink.contentDescription = resources.getString(R.string.accessibility_account_setting_link)
                // Exact id match, unlike the substring match used for the logo.
                if ("naver" == inputPreset.id || "nate" == inputPreset.id) {
                    binding.accountSettingGuideDescription.text = getString(R.string.account_setting_naver_description)
                }
                // The google preset gets a second link built from its security URL, and the help
                // arrow is hidden.
                if ("google" == inputPreset.id) {
                    val securityUrl = inputPreset.securityUrl
                    binding.accountSettingGuideGoogle.visibility = View.VISIBLE
                    binding.accountSettingGuideGoogle.text = AppUtils.fromHtml(
                        String.format(
                            resources.getString(R.string.account_setting_link_google), securityUrl
                        )
                    )
                    binding.accountSettingGuideGoogle.setMovementMethod(LinkMovementMethod.getInstance())
                    binding.accountSettingHelpArrow.visibility = View.GONE
                }
            } ?: run {
                binding.accountSettingGuideLayer.visibility = View.GONE
            }
        }
    }

    /**
     * An account whose autoconfig gave an incoming host is connection-tested first, asking before
     * the test if accounts with that email already exist; without a host the test is skipped and
     * validateDuplicateAccount decides directly.
     */
    fun onActionButtonPress() {
        val account = makeAccountFromInput()
        if (account != null) {
            val incomingHost = account.incomingHost
            if (incomingHost != null && incomingHost.length != 0) {
                val accounts = AccountManager2.instance.getAccountsByEmail(account.email)
                if (accounts.isEmpty()) {
                    checkConnection(account)
                } else {
                    // After confirming, a successful test still reaches validateDuplicateAccount,
                    // which finds those same accounts and shows either the finish message or the
                    // duplicate dialog again.
                    showDuplicateDialog(account) { checkConnection(account) }
                }
            } else {
                validateDuplicateAccount(account)
            }
        }
    }

    /**
     * Returns an Account built from the inputs, or null after toasting and focusing the field that
     * needs fixing.
     */
    fun makeAccountFromInput(): Account? {
        val autoSettingEmail = binding.activityAccountAutoSettingEmail.getText()
        var email = autoSettingEmail?.let { text ->
            text.toString().nullIfBlank()
        }
        val presetType = preset?.type
        when (presetType) {
            AccountPreset.AccountPresetType.ID -> {
                if (email != null) {
                    if (email.contains("@")) {
                        showToast(R.string.error_id_form, Toast.LENGTH_LONG)
                        binding.activityAccountAutoSettingEmail.requestFocus()
                        email = null
                    } else {
                        email = email + "@" + preset?.domain
                    }
                }
            }

            // EMAIL presets accept either form: a bare "kim" gets the preset domain appended, then
            // the full address must pass the email check.
            AccountPreset.AccountPresetType.EMAIL -> {
                if (email != null) {
                    if (!email.contains("@")) {
                        email = email + "@" + preset?.domain
                    }
                    if (!EmailUtils.isValidEmail(email)) {
                        showToast(R.string.error_email_form, Toast.LENGTH_LONG)
                        binding.activityAccountAutoSettingEmail.requestFocus()
                        email = null
                    }
                }
            }

            else -> if (email != null && !EmailUtils.isValidEmail(email)) {
                showToast(R.string.error_email_form, Toast.LENGTH_LONG)
                binding.activityAccountAutoSettingEmail.requestFocus()
                email = null
            }
        }
        // Building needs both a checked email and a non-blank password; the password itself is
        // stored as typed, untrimmed.
        if (email != null && binding.activityAccountAutoSettingPassword.text?.let { password -> password.toString().nullIfBlank() } != null) {
            val splitEmail = EmailUtils.splitEmail(email)
            val userid = splitEmail[0]
            val password = binding.activityAccountAutoSettingPassword.text.toString()
            val domain = splitEmail[1]
            val accountPreset = preset
            val account = Account()
            account.setUserid(userid)
            account.setIncomingUserid(account.userid + "@" + domain)
            account.setIncomingPassword(password)
            account.setEmail(if (!EmailUtils.isValidEmail(userid)) userid + "@" + domain else userid)
            account.setDescription(account.email)
            account.setName(account.userid)
            // A preset's domain takes precedence, so a preset account gets that domain's server
            // settings whatever domain was typed.
            val presetDomain = accountPreset?.domain
            if (presetDomain != null) {
                AccountManager2.applyAutoconfig(account, presetDomain)
            } else {
                AccountManager2.applyAutoconfig(account, domain)
            }
            Logger2.printLog(Log.INFO, "AccountAutoSettingActivity", "makeAccountByProvider: " + account.email)

            account.setDefaultSend(binding.activityAccountAutoSettingDefaultChk.isChecked)
            // Marks the account as signing in with the typed password rather than a token.
            account.setAccountType(TokenType.PLAIN)
            return account
        }
        // A null email here means either nothing was typed or it was rejected above; the
        // empty-field message follows the preset type.
        if (email == null || email.nullIfBlank() == null) {
            if (preset?.type == AccountPreset.AccountPresetType.ID) {
                showToast(R.string.error_id_empty, Toast.LENGTH_LONG)
            } else {
                showToast(R.string.error_email_empty, Toast.LENGTH_LONG)
            }
            binding.activityAccountAutoSettingEmail.requestFocus()
        } else {
            // Reached when the email is fine, so the missing password is the reason for failing.
            val text = binding.activityAccountAutoSettingPassword.getText()
            if (text == null || text.length == 0) {
                showToast(R.string.error_password_empty, Toast.LENGTH_LONG)
                binding.activityAccountAutoSettingPassword.requestFocus()
            }
        }
        return null
    }

    fun checkConnection(account: Account) {
        Logger2.printLog(Log.VERBOSE, "AccountAutoSettingActivity", "checkConnection " + account.email)
        // Any previous progress dialog is dismissed before a new test starts so only one is
        // tracked.
        connectionDialog?.let { MailUtils.dismissIfShowing(it) }
        // On success the duplicate check runs; doAfterTerminate dismisses the progress dialog
        // after success or error.
        val subscribe = MailUtils.subscribeSingleWithLog(ConnectionFactory.createConnectionSingle(account, true, true)
            .doOnSuccess {
                validateDuplicateAccount(account)
            }
            .doAfterTerminate {
                connectionDialog?.let { MailUtils.dismissIfShowing(it) }
            }, "checkConnection")
        // The dialog is created after subscribing so it can be handed the subscription through
        // DialogCancelSetter.
        connectionDialog = showProgressDialog(this, null, DialogCancelSetter(subscribe))
    }

    /**
     * No existing account with this email opens manual setting with the built account; matches
     * that do not conflict only show the already-added message; conflicting matches ask first and
     * open manual setting on confirmation.
     */
    fun validateDuplicateAccount(account: Account) {
        val accounts = AccountManager2.instance.getAccountsByEmail(account.email)
        if (accounts.isEmpty()) {
            AppUtils.openManualSetting(this, account)
            return
        }
        if (!hasConflictingAccount(accounts, account)) {
            // Empty callback: this path ends at the message, with no navigation.
            showMessageDialog(
                this,
                getString(R.string.dialog_title_confirm),
                account.name + getString(R.string.account_duplicate_message_finish),
                callback = { _, _ -> }
            )
        } else {
            showDuplicateDialog(account) { AppUtils.openManualSetting(this, account) }
        }
    }

    /**
     * Shows a confirm dialog naming the email; dialogClickListener runs only when the click
     * reports BUTTON_POSITIVE.
     */
    fun showDuplicateDialog(account: Account, dialogClickListener: () -> Unit) {
        // Dismisses an earlier duplicate dialog so two are never left on screen.
        duplicateDialog?.let { MailUtils.dismissIfShowing(it) }
        val customDialogBuilder = CustomDialogBuilder(this)
        customDialogBuilder.setTitle(R.string.account_duplicate_title)
        customDialogBuilder.setColoredMessage(account.email, getString(R.string.account_duplicate_message))
        customDialogBuilder.setRightButtonText(R.string.dialog_button_ok)
        customDialogBuilder.setLeftButtonText(R.string.cancel)
        customDialogBuilder.cancelClickListener = DialogInterface.OnClickListener { _, which -> if (which == DialogInterface.BUTTON_POSITIVE) dialogClickListener() }
        duplicateDialog = customDialogBuilder.createDefaultDialog()
        duplicateDialog?.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing open dialogs here keeps them from outliving the activity's window.
        connectionDialog?.let { MailUtils.dismissIfShowing(it) }
        duplicateDialog?.let { MailUtils.dismissIfShowing(it) }
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
