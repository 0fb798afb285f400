/*
 * Lets the user review and enter the outgoing SMTP settings of an Account taken from the intent.
 * onCreate fills the form from the stored host, or from a host derived from the email domain, and
 * routes clicks, editor actions and the auth checkbox to listener classes built with this activity
 * and an integer. checkAndConnect validates the fields, writes them into editAccount and runs a
 * connection check from ConnectionFactory, whose success value goes to OutgoingAccountCheckAction
 * while a cancellable progress dialog is shown. showSecurityDialog offers the security labels with
 * the current one preselected. Both dialogs are dismissed in onDestroy.
 */
package net.daum.android.mail.login.account.setting

import app.write.address.EmailUtils
import app.ui.Logger2
import android.app.AlertDialog
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import app.ui.binding.AccountManualSettingBinding
import app.folder.ActionCallback
import app.mail.ArgumentAccessor
import app.account.command.ConnectionFactory
import dialog.CustomDialogBuilder
import dialog.DialogClickListener
import dialog.showProgressDialog
import app.ui.model.NotModifiedException
import app.list.SingleChoiceAdapter
import app.listener.CheckedChangeListener
import account.login.BaseAccountActivity
import account.login.CancelListenerLambda
import account.login.OutgoingAccountCheckAction
import account.login.OutgoingClickListener
import account.login.OutgoingEditorActionListener
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account
import app.uri.DaumMailUris
import app.view.animation.getThemeDrawableId
import app.ui.DisplayUtils
import app.ui.LogHelper
import app.mail.util2.MailUtils
import java.util.Locale

class AccountManualSettingOutgoingActivity : BaseAccountActivity() {
    lateinit var binding: AccountManualSettingBinding
    /**
     * Not assigned in this class; it is only dismissed here, in onDestroy.
     */
    var progressDialog: AlertDialog? = null
    /**
     * Progress dialog of the running connection check. It is replaced on each check and dismissed
     * when the check terminates and again in onDestroy.
     */
    private var connectCheckDialog: AlertDialog? = null
    
    /**
     * The account being edited, taken from the intent or newly created. checkAndConnect changes it
     * in place rather than copying it.
     */
    lateinit var editAccount: Account
    /**
     * Labels from R.array.account_security. Index 0 is shown when the account is neither TLS nor
     * SSL, and lowercased labels are compared with smtpSecurity in showSecurityDialog.
     */
    lateinit var securityList: Array<String>
    /**
     * From the "inputMode" extra, false when absent. When true, the user id field is locked and
     * the complete button is shown.
     */
    var inputMode: Boolean = false
    
    val useridEditText: EditText
        get() = binding.userIdInput
    val passwordEditText: EditText
        get() = binding.passwordInput
    val serverAddressEditText: EditText
        get() = binding.serverAddressInput
    val portEditText: EditText
        get() = binding.portInput
    val securityTextView: TextView
        get() = binding.securityText
    /**
     * Looked up by id rather than through the binding. Its checked state decides whether
     * checkAndConnect stores the typed user id and password.
     */
    lateinit var authChk: CompoundButton
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AccountManualSettingBinding.inflate(layoutInflater)
        setContentBinding(binding)
        
        applyCutoutButtons(binding.contentLayout, binding.buttonLayout)
        
        securityList = resources.getStringArray(R.array.account_security)
        authChk = findViewById<CompoundButton>(R.id.account_manual_setting_need_auth_compat)

        val account = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent?.let { ArgumentAccessor.getManualAccountExtra(it) } as Account?
        } else {
            intent?.getSerializableExtra("manualAccount") as? Account
        }
        // A missing account falls back to a fresh Account, so the field setup below still has an
        // object to read and fill.
        editAccount = account ?: Account()
        inputMode = intent?.getBooleanExtra("inputMode", false) ?: false
        
        // An "errorMessage" extra is shown as the sub-message of an auth-error dialog opened on
        // top of the form.
        intent?.getStringExtra("errorMessage")?.let {
            CustomDialogBuilder(this@AccountManualSettingOutgoingActivity).apply {
                setTitle(R.string.error_auth_account_title)
                setMessage(R.string.error_auth_account_simple_message)
                subMessage = it
                setRightButtonText(R.string.dialog_button_ok)
            }.createDefaultDialog().show()
        }
        
        // need login 강제
        with(binding) {
            needLoginLayout.visibility = View.VISIBLE
            bottomPadding.visibility = View.GONE
        }
        authChk.visibility = View.VISIBLE
        // In inputMode, next gets the bottom-left selector and the complete button is made
        // visible. Otherwise next gets the bottom-right selector and is itself made visible.
        if (inputMode) {
            useridEditText.isEnabled = false
            useridEditText.isFocusable = false
            
            val drawable = DisplayUtils.getDrawableSafe(
                this@AccountManualSettingOutgoingActivity,
                getThemeDrawableId(
                    this@AccountManualSettingOutgoingActivity,
                    R.drawable.selector_login_bottom_left_btn_color
                )
            )
            binding.nextButton.setBackground(drawable)
            binding.completeButton.visibility = View.VISIBLE
        } else {
            val drawable = DisplayUtils.getDrawableSafe(
                this@AccountManualSettingOutgoingActivity,
                getThemeDrawableId(
                    this@AccountManualSettingOutgoingActivity,
                    R.drawable.selector_login_bottom_right_btn_color
                )
            )
            binding.nextButton.setBackground(drawable)
            binding.nextButton.visibility = View.VISIBLE
        }
        // Each view gets the same listener class with this activity and a distinct integer, so one
        // class serves several views.
        binding.completeButton.setOnClickListener(
            OutgoingClickListener(
                this@AccountManualSettingOutgoingActivity,
                0
            )
        )
        binding.nextButton.setOnClickListener(
            OutgoingClickListener(
                this@AccountManualSettingOutgoingActivity,
                1
            )
        )
        
        securityTextView.setOnClickListener(
            OutgoingClickListener(
                this@AccountManualSettingOutgoingActivity,
                2
            )
        )
        
        binding.securityWrap.setOnClickListener(
            OutgoingClickListener(
                this@AccountManualSettingOutgoingActivity,
                3
            )
        )
        
        portEditText.setOnEditorActionListener(
            OutgoingEditorActionListener(
                this@AccountManualSettingOutgoingActivity,
                0
            )
        )
        
        passwordEditText.setOnEditorActionListener(
            OutgoingEditorActionListener(
                this@AccountManualSettingOutgoingActivity,
                1
            )
        )
        
        authChk.setOnCheckedChangeListener(
            CheckedChangeListener(
                this@AccountManualSettingOutgoingActivity, 3
            )
        )
        
        // A stored non-blank smtpHost wins. Otherwise the derived host, the port from
        // DaumMailUris.smtpPorts[1] and "ssl" are written into editAccount itself, not only into
        // the field.
        if (!editAccount.smtpHost.isNullOrBlank()) {
            serverAddressEditText.setText(editAccount.smtpHost)
        } else {
            // Derive a default SMTP server from the e-mail domain
            editAccount.apply {
                val emailParts = EmailUtils.splitEmail(email)
                // Nothing is derived when splitEmail gives fewer than two parts, so the server
                // field stays empty. When the second part is example.com, the host becomes
                // smtp.example.com.
                if (emailParts.size > 1) {
                    smtpHost = "smtp." + emailParts[1]
                    smtpPort = DaumMailUris.smtpPorts[1]
                    smtpSecurity = "ssl"
                    serverAddressEditText.setText(smtpHost)
                }
            }
        }
        binding.header.setTitleText(getString(R.string.setting_account_logininfo) + " (SMTP)")
        // The user id falls back from smtpUserid to incomingUserid to email, skipping blank
        // values, and ends at an empty string.
        useridEditText.setText(
            if (!editAccount.smtpUserid.isNullOrBlank()) editAccount.smtpUserid
            else if (!editAccount.incomingUserid.isNullOrBlank()) editAccount.incomingUserid
            else editAccount.email ?: ""
        )
        passwordEditText.setText(editAccount.smtpPassword ?: "")
        portEditText.setText(
            editAccount.smtpPort.toString()
        )
        
        // The label is chosen from the account's isSMTPTLS and isSMTPSSL flags rather than from
        // the smtpSecurity string.
        securityTextView.setText(
            if (editAccount.isSMTPTLS) {
                securityList[1] // TLS
            } else if (editAccount.isSMTPSSL) {
                securityList[2] // SSL
            } else {
                securityList[0]
            }
        )
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Closes any dialog still showing, so none outlives the activity's window.
        progressDialog?.let { MailUtils.dismissIfShowing(it) }
        connectCheckDialog?.let { MailUtils.dismissIfShowing(it) }
    }
    
    /**
     * The fields are checked in the order id, password, server, port. The first empty one stops
     * the method with a long toast and takes focus, so only one error is reported at a time.
     */
    fun checkAndConnect() {
        if (useridEditText.text.isNullOrEmpty()) {
            showToast(R.string.error_id_empty, Toast.LENGTH_LONG)
            useridEditText.requestFocus()
            return
        }
        if (passwordEditText.text.isNullOrEmpty()) {
            showToast(R.string.error_password_empty, Toast.LENGTH_LONG)
            passwordEditText.requestFocus()
            return
        }
        if (serverAddressEditText.text.isNullOrEmpty()) {
            showToast(R.string.error_server_empty, Toast.LENGTH_LONG)
            serverAddressEditText.requestFocus()
            return
        }
        if (portEditText.text.isNullOrEmpty()) {
            showToast(R.string.error_port_empty, Toast.LENGTH_LONG)
            portEditText.requestFocus()
            return
        }
        
        // This repeats the four checks above and adds the security label. With an empty label,
        // nothing happens and no message is shown.
        if (!useridEditText.text.isNullOrEmpty() &&
            !passwordEditText.text.isNullOrEmpty() &&
            !serverAddressEditText.text.isNullOrEmpty() &&
            !securityTextView.text.isNullOrEmpty() &&
            !portEditText.text.isNullOrEmpty()
        ) {
            // Lowercasing with Locale.ROOT makes labels such as "TLS" compare equal to "tls"
            // whatever the device locale.
            val encryption = securityTextView.text?.toString()?.lowercase(Locale.ROOT)
            // With auth unchecked, smtpUserid and smtpPassword keep whatever values editAccount
            // already had.
            if (authChk.isChecked) {
                editAccount.apply {
                    smtpUserid = useridEditText.text?.toString()
                    smtpPassword = passwordEditText.text?.toString()
                }
            }
            
            editAccount.apply {
                smtpHost = serverAddressEditText.text?.toString()
                // Only "tls" or "ssl" are stored; any other label stores an empty string.
                smtpSecurity =
                    if (encryption == "tls" || encryption == "ssl") {
                        encryption
                    } else {
                        ""
                    }
                // A port that can't be parsed becomes 0. For example, "abc", an empty field or
                // "99999999999" (beyond Int range) all make toInt throw, which is logged, turned
                // into null and then replaced by 0.
                smtpPort = try {
                    (portEditText.text?.toString() ?: "").toInt()
                } catch (e: Throwable) {
                    if (e is NotModifiedException) {
                        LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                    } else {
                        Logger2.error("extension", "tryOrNull", e)
                    }
                    null
                } ?: 0
            }
            // Closes the dialog of an earlier check before a new one is started.
            connectCheckDialog?.let(MailUtils::dismissIfShowing)
            val connectionCheck = ConnectionFactory.createConnectionSingle(editAccount, false, true)
            val checkAction = OutgoingAccountCheckAction(this@AccountManualSettingOutgoingActivity, 0)
            // Only a success value reaches checkAction; the two flags passed to
            // createConnectionSingle are left as they are.
            val chainedCheck = connectionCheck.doOnSuccess { checkAction(it) }
            // The progress dialog is closed once the check ends, whatever its outcome.
            val outgoingCheck = chainedCheck.doAfterTerminate {
                connectCheckDialog?.let(MailUtils::dismissIfShowing)
            }
            // The subscription is made before the dialog is shown and is handed to the dialog's
            // cancel listener, so cancelling the dialog can reach the running check.
            val subscription = MailUtils.subscribeTagged(outgoingCheck, "checkConnectionForOutgoing")
            connectCheckDialog = showProgressDialog(this@AccountManualSettingOutgoingActivity,
                null,
                CancelListenerLambda(subscription, 1))
        }
    }
    
    /**
     * Preselects the last label whose lowercase form equals smtpSecurity; when nothing matches, as
     * with an empty value, index 0 stays selected. The chosen item is handled by
     * DialogClickListener with this activity and 9.
     */
    fun showSecurityDialog() {
        val security = editAccount.smtpSecurity
        var selection = 0
        for ((index, securityElem) in securityList.withIndex()) {
            if (securityElem.lowercase(Locale.ROOT) == security) {
                selection = index
            }
        }
        
        CustomDialogBuilder(this@AccountManualSettingOutgoingActivity).apply {
            setTitle(R.string.account_hint_security)
            setList(SingleChoiceAdapter(this@AccountManualSettingOutgoingActivity,
                securityList).apply {
                selectedPosition = selection
            },
                DialogClickListener(
                    this@AccountManualSettingOutgoingActivity,
                    9
                )
            )
        }.createDefaultDialog().show()
    }
}
