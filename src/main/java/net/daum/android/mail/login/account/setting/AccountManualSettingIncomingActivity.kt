/*
 * Lets the user enter or correct an account's incoming mail server settings by hand, then checks
 * them against the server. onCreate reads the account and mode flags from the intent, applies IMAP
 * or POP3 defaults when needed and fills the fields. The numbered click listeners lead to the two
 * choice dialogs and to validateAndSaveInput. That method copies the fields into editAccount and
 * calls checkConnection, which runs an asynchronous check behind a progress dialog. proceedToNext
 * then either saves and verifies the account or opens the outgoing settings screen, depending on
 * inputMode.
 */
package net.daum.android.mail.login.account.setting

import android.widget.Toast
import account.login.BaseAccountActivity
import account.login.DialogCancelSetter
import account.login.IncomingCheckCallback
import account.login.IncomingSettingClickListener
import account.login.IncomingSettingDialogListener
import account.login.SmtpPasswordErrorHandler
import android.app.AlertDialog
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import app.account.command.ConnectionFactory
import app.callbacks.CallbackDispatcher
import app.folder.ActionCallback
import app.folder.AppUtils
import app.list.SingleChoiceAdapter
import app.mail.ArgumentAccessor
import app.mail.util.MailUtils
import app.mail.util2.MailUtils as MailUtils2
import app.setting.ui.EditorActionListener
import app.ui.DisplayUtils
import app.ui.Logger2
import app.ui.binding.AccountManualSettingBinding
import app.ui.model.NotModifiedException
import app.view.animation.getThemeDrawableId
import app.write.address.EmailUtils
import dialog.CustomDialogBuilder
import dialog.showProgressDialog
import java.io.Serializable
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.AccountPreset
import net.daum.android.mail.legacy.model.Account
import app.ui.LogHelper
import unnamed.CommonUtils

class AccountManualSettingIncomingActivity : BaseAccountActivity()
{
    /**
     * Assigned in onCreate; the field getters below read through it, so using them before onCreate
     * throws.
     */
    lateinit var binding: AccountManualSettingBinding

    /**
     * When true, the user id is locked, the complete button is shown and the port key action is
     * Next. checkConnection also copies the incoming password into the SMTP password, and
     * proceedToNext saves and verifies instead of opening the outgoing screen.
     */
    var inputMode = false
    /**
     * In onCreate, 1 selects IMAP and 2 selects POP3; any other value leaves the account's type
     * and defaults untouched. validateAndSaveInput stores 1 as the account type for 1 and 0 for
     * anything else.
     */
    var incomingType = 1
    /**
     * Progress dialog of the current connection check; it is replaced on each checkConnection and
     * dismissed when the check ends or the activity is destroyed.
     */
    var connectionDialog: AlertDialog? = null
    lateinit var editAccount: Account
    /**
     * Display names of the security options: index 0 is shown when neither TLS nor SSL is set, 1
     * for TLS and 2 for SSL.
     */
    lateinit var securityList: Array<String>

    val userIdField: EditText
        get() = binding.accountManualSettingUserid

    val passwordField: EditText
        get() = binding.accountManualSettingPassword

    val serverField: EditText
        get() = binding.accountManualSettingServerAddress

    val portField: EditText
        get() = binding.accountManualSettingPort

    val securityField: TextView
        get() = binding.accountManualSettingSecurity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AccountManualSettingBinding.inflate(layoutInflater)
        setContentBinding(binding)
        applyCutoutButtons(binding.activityAccountDetailLayout, binding.activityAccountManualBtnLayout)
        securityList = resources.getStringArray(R.array.account_security)
        // On API 33 and later the extra is read through ArgumentAccessor; older releases use
        // getSerializableExtra with a safe cast, so a missing or wrongly typed extra gives null.
        val serializable: Serializable? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent?.let { ArgumentAccessor.getManualAccountExtra(it) }
        } else {
            intent?.getSerializableExtra("manualAccount") as? Account
        }
        // With no account extra, a blank Account is edited.
        editAccount = serializable as Account? ?: Account()
        inputMode = intent?.getBooleanExtra("inputMode", false) ?: false
        incomingType = intent?.getIntExtra("incomingType", 1) ?: 1
        // An error message from the caller becomes the sub-message of an authentication error
        // dialog. A failure to show it is logged and ignored, so the screen still opens.
        intent?.getStringExtra("errorMessage")?.let {
            val dialog = CustomDialogBuilder(this).apply {
                setTitle(R.string.error_auth_account_title)
                setMessage(R.string.error_auth_account_simple_message)
                subMessage = it
                setRightButtonText(R.string.dialog_button_ok)
            }.createDefaultDialog()
            try {
                dialog.show()
            } catch (e: Throwable) {
                Logger2.error("extension", "tryIgnore", e)
            }
        }
        securityField.setOnClickListener(IncomingSettingClickListener(this, 0))
        binding.accountManualSettingSecurityImage.setOnClickListener(IncomingSettingClickListener(this, 1))
        binding.accountManualSettingSecurityWrap.setOnClickListener(IncomingSettingClickListener(this, 2))
        binding.accountManualSettingDeleteEmailServerWrap.setOnClickListener(IncomingSettingClickListener(this, 3))
        binding.accountManualSettingDeleteEmailServer.setOnClickListener(IncomingSettingClickListener(this, 4))
        binding.accountManualSettingDeleteEmailServerImage.setOnClickListener(IncomingSettingClickListener(this, 5))
        binding.accountManualSettingNextBtn.setOnClickListener(IncomingSettingClickListener(this, 6))
        binding.accountManualSettingCompleteBtn.setOnClickListener(IncomingSettingClickListener(this, 7))
        binding.bottomPadding.setVisibility(View.VISIBLE);
        if (inputMode) {
            userIdField.isEnabled = false
            userIdField.isFocusable = false
            binding.accountManualSettingNextBtn?.background = DisplayUtils.getDrawableSafe(this, getThemeDrawableId(this, R.drawable.selector_login_bottom_left_btn_color))
            binding.accountManualSettingCompleteBtn.visibility = View.VISIBLE
        } else {
            binding.accountManualSettingNextBtn?.background = DisplayUtils.getDrawableSafe(this, getThemeDrawableId(this, R.drawable.selector_login_bottom_right_btn_color))
            binding.accountManualSettingNextBtn.visibility = View.VISIBLE
        }

        when (incomingType) {
            1 -> {
                // Defaults are applied only when the account is not already IMAP or has no host,
                // so an existing IMAP setup keeps its values.
                if (!editAccount.isIncomingImap || editAccount.incomingHost.isNullOrEmpty()) {
                    MailUtils.setIncomingServerDefaults(editAccount, true)
                }
                editAccount.incomingType = 1
                binding.header.setTitleText(getString(R.string.setting_account_logininfo) + " (IMAP)")
                binding.bottomPadding.setVisibility(View.VISIBLE);
            }
            2 -> {
                // POP3 defaults replace the values only when the account is IMAP or has no host;
                // the delete-from-server row is shown only for POP3.
                if (editAccount.isIncomingImap || editAccount.incomingHost.isNullOrEmpty()) {
                    MailUtils.setIncomingServerDefaults(editAccount, false)
                }
                editAccount.incomingType = 0
                binding.accountManualSettingDeleteEmailServerWrap.visibility = View.VISIBLE
                binding.accountManualSettingDeleteEmailServer.text = getString(if (editAccount.isDeleteEmailServer()) R.string.yes else R.string.no)
                binding.header.setTitleText(getString(R.string.setting_account_logininfo) + " (POP3)")
            }
            else -> {}
        }

        portField.imeOptions = if (!inputMode) EditorInfo.IME_ACTION_DONE else EditorInfo.IME_ACTION_NEXT
        portField.setText(editAccount.incomingPort.toString())
        portField.setOnEditorActionListener(EditorActionListener(this, 2))
        // A null or blank incoming id falls back to the account email, then to an empty string.
        userIdField.setText(if (!editAccount.incomingUserid.isNullOrBlank()) editAccount.incomingUserid else editAccount.email ?: "")
        passwordField.setText(editAccount.incomingPassword ?: "")
        serverField.setText(if (!editAccount.incomingHost.isNullOrBlank()) editAccount.incomingHost else "")
        // TLS wins over SSL if both flags are set.
        securityField.text = if (editAccount.isIncomingTLS) securityList[1] else if (editAccount.isIncomingSSL) securityList[2] else securityList[0]
    }

    fun showSecurityDialog() {
        val currentSecurity = editAccount.incomingSecurity
        var selectPos = 0
        // Each display name is lowercased and compared with the stored security string; if none
        // matches, the first entry stays selected.
        securityList.onEachIndexed { index, security -> if (security.lowercase() == currentSecurity) selectPos = index }
        val adapter = SingleChoiceAdapter(this, securityList).apply {
            selectedPosition = selectPos
        }
        CustomDialogBuilder(this).apply {
            setTitle(R.string.account_hint_security)
            setList(adapter, IncomingSettingDialogListener(this@AccountManualSettingIncomingActivity, 1))
        }.createDefaultDialog().show()
    }

    fun showDeleteServerDialog() {
        // Yes is at position 0 and No at 1, the same order as the list built on the next line.
        val selectPos = if (editAccount.isDeleteEmailServer) 0 else 1
        val list = arrayOf(getString(R.string.yes), getString(R.string.no))
        val adapter = SingleChoiceAdapter(this, list).apply {
            selectedPosition = selectPos
        }
        CustomDialogBuilder(this).apply {
            setTitle(R.string.account_hint_delete_server)
            setList(adapter, IncomingSettingDialogListener(this@AccountManualSettingIncomingActivity, 0))
        }.createDefaultDialog().show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both dialogs are closed so neither stays attached to the destroyed activity's window.
        connectionDialog?.let { MailUtils2.dismissIfShowing(it) }
        alertDialog?.let { MailUtils2.dismissIfShowing(it) }
    }

    /**
     * Checks the fields in screen order and stops at the first empty one, showing a toast and
     * focusing it. Only when all are filled does it write the account and start a connection
     * check.
     */
    fun validateAndSaveInput() {
        if (userIdField.text.isNullOrEmpty()) {
            showToast(R.string.error_id_empty, Toast.LENGTH_LONG)
            userIdField.requestFocus()
            return
        }

        if (passwordField.text.isNullOrEmpty()) {
            showToast(R.string.error_password_empty, Toast.LENGTH_LONG)
            passwordField.requestFocus()
            return
        }

        if (serverField.text.isNullOrEmpty()) {
            showToast(R.string.error_server_empty, Toast.LENGTH_LONG)
            serverField.requestFocus()
            return
        }

        if (portField.text.isNullOrEmpty()) {
            showToast(R.string.error_port_empty, Toast.LENGTH_LONG)
            portField.requestFocus()
            return
        }

        // Without a selected security type nothing is saved
        if (securityField.text.isNullOrEmpty()) {
            return
        }

        val id = userIdField.text.toString()
        val security = securityField.text.toString().lowercase()

        // Index 0 of the split is read as the local part and index 1 as the domain.
        val accountEmailArr = EmailUtils.splitEmail(id)
        val originEmailArr = EmailUtils.splitEmail(editAccount.email)
        when {
            accountEmailArr[0].isNotBlank() && accountEmailArr[1].isNotBlank() -> {
                editAccount.email = id
                editAccount.userid = accountEmailArr[0]
            }
            originEmailArr[0].isNotBlank() && originEmailArr[1].isNotBlank() -> {
                editAccount.email = id + "@${originEmailArr[1]}"
                editAccount.userid = id
            }
            else -> {
                editAccount.email = editAccount.email
                editAccount.userid = id
            }
        }
        editAccount.name = editAccount.userid
        editAccount.description = editAccount.email
        editAccount.incomingUserid = id
        editAccount.incomingType = if (incomingType == 1) 1 else 0
        editAccount.incomingPassword = passwordField.text?.toString()
        editAccount.incomingHost = serverField.text?.toString()
        // Any other security text, such as the no-security entry, is stored as an empty string.
        editAccount.incomingSecurity = if (security == "tls" || security == "ssl") security else ""
        // A non-numeric or empty port makes toInt throw; the error is logged and the port falls
        // back to DEFAULT_VALUE.
        val port = try {
            (portField.text?.toString() ?: "").toInt()
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
            null
        }
        editAccount.incomingPort = port ?: DEFAULT_VALUE
        // EMAIL type keeps the incoming user id as typed rather than replacing it with userid.
        checkConnection(AccountPreset.AccountPresetType.EMAIL)
    }

    /**
     * With type ID, the incoming user id is overwritten with userid before connecting. The SMTP
     * password is captured first, so the handlers get its value from before input mode overwrote
     * it with the incoming password.
     */
    fun checkConnection(type: AccountPreset.AccountPresetType) {
        if (type === AccountPreset.AccountPresetType.ID) {
            editAccount.incomingUserid = editAccount.userid
        }
        val smtpPass = editAccount.smtpPassword
        if (inputMode) {
            editAccount.smtpPassword = editAccount.incomingPassword
        }
        // A dialog left over from an earlier check is closed before a new one opens.
        connectionDialog?.let { MailUtils2.dismissIfShowing(it) }
        val connection = ConnectionFactory.createConnectionSingle(editAccount, true, inputMode)
        // On success the result goes to IncomingCheckCallback, and on failure the error goes to
        // SmtpPasswordErrorHandler; both receive the saved SMTP password and the type.
        val checked = connection.doOnSuccess { IncomingCheckCallback(smtpPass, type, this)(it) }
        val handled = checked.doOnError { SmtpPasswordErrorHandler(smtpPass, type, this)(it) }
        // The progress dialog is closed once the check ends, whatever its outcome.
        val subscription = MailUtils2.subscribeSingleWithLog(handled.doAfterTerminate {
            connectionDialog?.let { MailUtils2.dismissIfShowing(it) }
        }, "checkConnectionForIncoming")
        // The progress dialog is created after subscribing and is given the subscription through
        // DialogCancelSetter.
        connectionDialog = showProgressDialog(this, null, DialogCancelSetter(subscription))
    }

    companion object {
        /**
         * Port stored when the port field cannot be parsed as a number.
         */
        const val DEFAULT_VALUE = 0

        @JvmStatic
        fun proceedToNext(activity: AccountManualSettingIncomingActivity) {
            if (activity.inputMode) {
                // It will Try Connection
                if (MailUtils.getAccountManager().saveAndResetAuthFailCount(activity.editAccount) != -1L) {
                    // Server Connection을 시도하여 설정이 올바른지 판단한다.
                    MailUtils.getAccountManager().verifyAccount(activity, activity.editAccount, CallbackDispatcher(activity, 21))
                }
            } else {
                AppUtils.openManualOutgoingSetting(activity, activity.editAccount, false)
            }
        }
    }
}
