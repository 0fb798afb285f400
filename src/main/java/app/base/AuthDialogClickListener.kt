/*
 * Handles button clicks for several unrelated dialogs, where kind decides what the three untyped
 * arguments are. Each branch casts first, second and third to the types it expects, so a caller
 * that passes them in another order or type gets a ClassCastException only when a button is
 * tapped. Most branches act on BUTTON_POSITIVE and treat other buttons as cancel. Kinds 3 and the
 * fallback branch run whatever button was pressed. The secondary constructor only moves an Account
 * given second into first, so the branches read it from the same place.
 */
package app.base

import addressbook.selection.DialogClickListener
import android.app.AlarmManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.webkit.JsPromptResult
import android.widget.EditText
import app.dialog2.ActionResultHandler
import app.dialog2.CancelReservationErrorHandler
import app.dialog2.DialogBuilderCallback
import app.dialog2.Function1Consumer
import app.dialog2.ListActionHelper
import app.dialog2.MoveByAddressAction
import app.dialog3.ExactAlarmPermissionListener
import app.folder.AppUtils
import app.folder.RxHelper
import app.login3.RestartLoginCallbackProxy
import app.login3.LoginResultInfo
import app.login3.ReLoginCallback
import app.preference.PreferenceUtils
import app.ui.Logger2
import app.ui.binding.MoreDownloadBinding
import app.view.animation.maskEmail
import app.write.callbacks.ErrorLogCallback
import callback.CompletionListener
import dialog.CustomDialogBuilder
import login.LoginInterface
import mail.sync4.MailHelper
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.WriteEntity
import net.daum.android.mail.write.WriteActivity
import util.MailUtils
import io.reactivex.internal.functions.Functions
import io.reactivex.Single

// Shared dialog button handler; [kind] selects which dialog the arguments belong to.
class AuthDialogClickListener(val first: Any, val second: Any?, val third: Any?, val kind: Int) : DialogInterface.OnClickListener {
    // Overload for call sites that pass the account as the second argument
    constructor(second: Any?, first: Account, third: Any?, kind: Int) : this(first, second, third, kind)

    /**
     * which is the DialogInterface button constant (BUTTON_POSITIVE, BUTTON_NEGATIVE or
     * BUTTON_NEUTRAL), and every dialog sharing this class is routed through the single when on
     * kind.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            // Auth failure prompt: the branch picks the login or settings path from the account
            // type, and records when the user declined.
            0 -> {
                val account = first as Account
                // Both second and third must be BaseSyncActivity; AuthFailDialogFactory passes its
                // owner and activity in that order.
                val activity = second as BaseSyncActivity
                val context = third as BaseSyncActivity
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    // Cinnamon accounts log in again by id; the log text carries the masked user
                    // id, not the raw address.
                    if (account.isIncomingCinnamon) {
                        app.util.MailUtils.pendingFlag = true
                        LoginInterface.startLoginWithId(activity, account, "startLoginWithId(${account.incomingUserid?.maskEmail()}) from listAuthFail", RestartLoginCallbackProxy(activity))
                    } else if (account.isGmailWithToken) {
                        // Gmail token accounts get a further relogin warning dialog only when
                        // AppInfo.isGoogleIMAPLogin() is true, otherwise the auth-fail login
                        // screen opens directly.
                        if (AppInfo.isGoogleIMAPLogin()) {
                            val dialog = CustomDialogBuilder(context).run {
                            setTitle(R.string.dialog_title_gmail_relogin)
                            setMessage(R.string.dialog_oauth_google_login_warning)
                            setRightButtonText(R.string.dialog_button_logout)
                            setLeftButtonText(R.string.cancel)
                            // Buttons of this second dialog are handled by DialogClickListener
                            // kind 1 with the same context and account.
                            cancelClickListener = DialogClickListener(1,context, account)
                            createDefaultDialog()
                        }
                            // The activity field is assigned even when createDefaultDialog
                            // returned null, so it then holds null.
                            activity.secondaryDialog = dialog
                        if (dialog != null) {
                            try {
                                // A failure in show is reported and swallowed so the click handler
                                // itself does not throw.
                                dialog.show()
                            } catch (e: Exception) {
                                Logger2.reportError("Google RELogin dialog fail", e)
                            }
                        }
                        }else{
                            AppUtils.openAuthFailLogin(context, account)
                        }
                    } else if (account.isIncomingImap) {
                        // The last argument is 1 for IMAP accounts and 2 for every other account
                        // that is neither Cinnamon nor Gmail with a token.
                        AppUtils.openManualIncomingSetting(context, account, true, 1)
                    } else {
                        AppUtils.openManualIncomingSetting(context, account, true, 2)
                    }
                    // The per-account key is "errorNotiTime" plus the id, e.g. account 3 gives
                    // "errorNotiTime3"; positive resets it to 0, negative stores the current time,
                    // and neutral leaves it unchanged.
                    PreferenceUtils.putLong(context, "errorNotiTime" + account.id.toInt(), 0)
                } else if (DialogInterface.BUTTON_NEGATIVE == which) {
                    PreferenceUtils.putLong(context, "errorNotiTime" + account.id.toInt(), System.currentTimeMillis())
                }
            }
            // Background-running settings warning: positive opens the given intent, neutral stores
            // the don't-show flag, negative only closes.
            1 -> {
                val activity = first as BaseAppCompatActivity
                val intent = second as Intent
                val context = third as Context
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        AppUtils.startActivitySafely(activity, intent)
                    }
                    DialogInterface.BUTTON_NEUTRAL -> {
                        PreferenceUtils.putBoolean(context, "dontShowDialogAboutBackgroundRunningSettingWarn", true)
                    }
                }
                // Runs after every button, so the dialog closes on negative as well.
                app.mail.util2.MailUtils.dismissSafely(dialog)
            }
            // Reservation cancel confirm: only positive cancels the reserved message, any other
            // button just dismisses.
            2 -> {
                val account = first as Account
                val message = second as SMessage
                val listAction = third as ListActionHelper
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    listAction.cancelReserveMail(account, message)
                } else {
                    app.mail.util2.MailUtils.dismissSafely(dialog)
                }
            }
            // Archives the list for any button, since which is not checked; the Function0 is
            // passed through to archive2.
            3 -> {
                (first as ListActionHelper).archive2(
                    second as List<SMessage>, third as Function0<Unit>)
            }
            // Account comes first and the helper second here, the reverse of kind 2's order.
            4 -> {
                val listAction = second as ListActionHelper
                val account = first as Account
                val list = third as List<SMessage>
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    val folderIds = ArrayList<Long>()
                    val folder = listAction.folder
                    // A non-zero folder id gives a single entry; with id 0 each message adds its
                    // own folderId, so messages in folders 5, 5 and 7 give [5, 5, 7], duplicates
                    // included.
                    if (folder.id != 0L) {
                        folderIds.add(folder.id)
                    } else {
                        for (message in list) {
                            folderIds.add(message.folderId)
                        }
                    }
                    // Opens the folder picker for this account; the chosen folder is handled by
                    // the two callbacks built from the same helper, account and list.
                    app.mail.util2.MailUtils.showMoveFolderDialog(
                        account.id,
                        listAction.activity,
                        folderIds,
                        DialogBuilderCallback(listAction, 0),
                        MoveByAddressAction(listAction, account, list)
                    )
                }
            }
            // Exact alarm permission prompt: action receives false whenever no permission flow can
            // follow the click.
            5 -> {
                val context = first as Context
                val action = second as (Boolean) -> Unit
                val alarmManager = third as AlarmManager
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Opens the system exact-alarm settings screen scoped to this app's package
                    // via a package: URI.
                    context.startActivity(
                        Intent(
                            Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                            Uri.fromParts("package", context.packageName, null)
                        )
                    )
                    // The result is reported through a listener on the currently resumed activity
                    BaseActivity.getCurrentActivity()
                        ?.takeIf { (it as BaseActivity).state == ActivityState.RESUMED }
                        ?.let {
                            // The listener is registered only on an activity whose state is
                            // RESUMED; with no current activity, or one not resumed, the elvis
                            // branch calls action(false) at once.
                            val callback = ExactAlarmPermissionListener(
                                it,
                                alarmManager,
                                action
                            )
                            val listeners = (it as BaseActivity).lifecycleListeners
                            // Added only when no equal listener is already registered, so repeated
                            // clicks do not stack copies.
                            if (!listeners.contains(callback)) {
                                listeners.add(callback)
                            }
                        } ?: action.invoke(false)

                } else {
                    // Negative or neutral reports false straight away.
                    action.invoke(false)
                }
            }
            // Duplicate-account prompt after a login: positive replaces the account, anything else
            // fails the login.
            6 -> {
                val newAccount = first as Account
                val restartCallback = second as ReLoginCallback
                val loginResultInfo = third as LoginResultInfo
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Requires restartCallback.activity to be non-null, since !! throws otherwise;
                    // the account is made only after the delete completes, not if it errors.
                    val deleteTask = (MailUtils.getAccountManager().deleteAccount(restartCallback.activity!!, newAccount)).doOnComplete {
                        // The old account is gone: the account of this login is created, as for a
                        // matching id.
                        app.mail.util.MailUtils.makeCinnamonAccount(app.mail.util.MailUtils.getApplicationInstance().applicationContext,
                            loginResultInfo, false, app.login3.DefaultValues(restartCallback, loginResultInfo, 0))
                    }
                    // Nothing is deleted until this subscription starts the Completable; errors go
                    // to the log under the given tag.
                    MailUtils.subscribeCompletableWithLog(deleteTask, "deleteAccountByDuplication")
                } else {
                    // The login callback receives the error code, the cancel text and the login id
                    // so the caller can end its flow.
                    restartCallback.callback.onFailure(
                        -10008,
                        "cancel login",
                        loginResultInfo.loginId
                    )
                }
            }
            // Confirm to send after changing attachments; only positive does anything, other
            // buttons leave the draft untouched.
            7 -> {
                val activity = first as WriteActivity
                val entity = second as WriteEntity
                val callback = third as CompletionListener
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    val viewmodel = activity.viewModel
                    // Cinnamon accounts drop their big attachments (ErrorLogCallback kind 0).
                    // Other accounts have their attachments cleared before the send.
                    if (viewmodel.account.isIncomingCinnamon) {
                        val attachFiles = entity.attachFiles
                        // Edits entity.attachFiles in place, dropping each file for which the
                        // predicate returns true, so that list must be mutable.
                        attachFiles.removeAll { ErrorLogCallback(0).invoke(it) as Boolean }
                    } else {
                        entity.attachFiles = listOf()
                    }
                    // The entity is sent with the attachment changes above already applied.
                    app.mail.util.MailUtils.sendMailWithChecks(activity, entity, callback)
                }
            }
            else -> {
                // Every kind not matched above lands here, including negative values.
                val mailHelper = first as MailHelper
                val result = second as JsPromptResult
                val binding = third as MoreDownloadBinding
                // Confirms the WebView JavaScript prompt with the EditText text for any button;
                // binding.container must be an EditText.
                result.confirm((binding.container as EditText).text.toString())

            }

        }
    }
}
