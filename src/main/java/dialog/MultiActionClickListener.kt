/*
 * Handles button clicks for several unrelated dialogs, chosen by an integer kind. Kind 0 validates
 * and creates a user folder, kind 1 picks a folder from a move list, and kind 2 starts a large
 * attachment download. Every other kind handles an authentication failure seen from the write
 * screen. Four untyped slots are stored whose meaning depends on kind, and onClick casts them
 * back, so a slot of the wrong type throws ClassCastException only when the button is clicked. The
 * two typed constructors fix kind to 1 and 3 and place their arguments into the slots.
 */
package dialog

import android.util.Log
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.database.sqlite.SQLiteConstraintException
import androidx.fragment.app.FragmentActivity
import download.AttachmentCallback
import app.base.BaseActivity
import app.base.BaseAppCompatActivity
import app.callbacks.CallbackDispatcher
import app.command.FolderCallback
import app.write.callbacks.WriteViewModel
import app.download.DownloadRegistry
import app.update.EnvManager
import app.list.MoveFolderAdapter
import java.io.Serializable
import kotlin.jvm.internal.Ref
import app.ui.Logger2
import login.LoginInterface
import app.media.MailBackgroundWork
import app.ui.model.NotModifiedException
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.write.WriteActivity
import app.download3.DownloadParam
import app.preference.PreferenceUtils
import app.read2.AttachmentInfo
import app.login3.LoginCallback
import app.login3.RestartLoginCallbackProxy
import addressbook.selection.DialogClickListener
import sidemenu.CustomFolder
import app.view.animation.mapJoinOrEmpty
import app.view.animation.maskEmail
import app.mail.sync5.MailSyncHelper
import app.folder.AppUtils
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import app.folder.FolderTypes
import app.folder.AppUtils.Companion.openAuthFailLogin
import app.folder.AppUtils.Companion.openManualIncomingSetting
import mail.widget.LoadingDialog

class MultiActionClickListener : DialogInterface.OnClickListener {
    /**
     * Selects the onClick branch. Any value other than 0, 1 or 2 takes the final branch.
     */
    val kind: Int
    /**
     * Holds the folder-name reference for kind 0, the MoveFolderAdapter for kind 1, the Context
     * for kind 2 and the WriteActivity otherwise.
     */
    val primary: Any?
    val secondary: Any?
    val account: Serializable?
    val extra: Any?

    constructor(primary: Any?, secondary: Any?, account: Serializable?, extra: Any?, kind: Int) {
        // This general constructor is the only way to get kinds 0 and 2. For kind 2 the account
        // slot carries a DownloadParam.
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
        this.account = account
        this.extra = extra
    }

    /**
     * The FolderCallback goes into extra and the activity into secondary, matching the casts in
     * branch 1.
     */
    constructor(primary: MoveFolderAdapter, secondary: BaseActivity, extra: FolderCallback?, account: Account) {
        kind = 1
        this.primary = primary
        this.secondary = secondary
        this.account = account
        this.extra = extra
    }

    /**
     * The Context goes into extra, the branch reads it to write the error-notification preference.
     */
    constructor(account: Account, activity: WriteActivity, viewModel: WriteViewModel, context: Context) {
        kind = 3
        primary = activity
        secondary = viewModel
        this.account = account
        extra = context
    }

    /**
     * Within each branch the casts run before any button check, so a mistyped slot throws even on
     * cancel.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            // Checks run in order: non-positive button, empty name, bad characters, reserved
            // names, length. Each failure shows a snackbar on the dialog and returns without
            // closing it, so the user can correct the name.
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val folderNameRef = primary as Ref.ObjectRef<String>
                val activity = secondary as BaseAppCompatActivity
                val accountObj = account as Account
                @Suppress("UNCHECKED_CAST")
                val onComplete = extra as ((Any?) -> Any?)?
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    // Any button other than positive just closes the dialog and creates nothing.
                    dialog.dismissInterfaceQuietly()
                    return
                }
                // The name is read through the shared Ref at click time, so it reflects whatever
                // was stored in element after the dialog was built.
                if (folderNameRef.element.isEmpty()) {
                    val dlg = dialog as? Dialog
                    showSnackbarOnDialog(activity, dlg, activity.getString(R.string.setting_view_error_folder_name_is_empty))
                    return
                }
                // Characters that are not allowed in a folder name
                if (listOf("\"", "'", "\\", "/", ":", "*", "?", "<", ">", "|").any { folderNameRef.element.contains(it) }) {
                    val dlg = dialog as? Dialog
                    showSnackbarOnDialog(activity, dlg, activity.getString(R.string.setting_view_error_folder_name_has_not_support_character))
                    return
                }
                // A null application makes the !! throw, which the catch turns into the
                // FolderTypes fallback.
                val env = EnvManager.getInstance()
                // Reserved names come from a comma-separated preference, with blank entries
                // dropped: "a,,b" gives [a, b]. A read error or an empty result falls back to
                // FolderTypes.folderNames (the system folders' names).
                var forbiddenFolderNames: List<String> = try {
                    val value = PreferenceUtils.getString(env.application!!, "default", "key_forbidden_folder_name_list", "")
                    if (value.isEmpty()) {
                        emptyList()
                    } else {
                        value.split(",").filter { it.isNotEmpty() }
                    }
                } catch (e: Throwable) {
                    Logger2.error("ENV", e.localizedMessage, e)
                    emptyList()
                }
                // An empty preference and a failed read both end here. A preference holding only
                // commas, such as ",,", also ends here, since filtering leaves nothing.
                if (forbiddenFolderNames.isEmpty()) {
                    forbiddenFolderNames = FolderTypes.folderNames
                }
                Logger2.printLog(Log.VERBOSE, "FolderUtil", "forbiddenFolderNameList=[${forbiddenFolderNames.mapJoinOrEmpty { it }}]")
                // The comparison ignores case, so "INBOX" is rejected if "inbox" is reserved.
                if (forbiddenFolderNames.any { it.equals(folderNameRef.element, ignoreCase = true) }) {
                    val dlg = dialog as? Dialog
                    showSnackbarOnDialog(activity, dlg, activity.getString(R.string.setting_view_error_folder_name_has_not_support_folder_name))
                    return
                }
                // Letters and digits count once, every other character twice
                var length = 0L
                for (ch in folderNameRef.element.toCharArray()) {
                    // Characters without case, such as Hangul syllables, are neither lower- nor
                    // upper-case, so they cost 2. For example, "ab1" counts 3 and "a b" counts 4.
                    // Fifteen Hangul syllables count 30 and pass, while sixteen count 32 and are
                    // rejected.
                    length += if (!Character.isLowerCase(ch) && !Character.isUpperCase(ch) && !Character.isDigit(ch)) 2L else 1L
                }
                if (length <= 30L) {
                    try {
                        // The loading dialog goes up before the create call. Each catch below
                        // takes it down again, and on the normal path it is left to the
                        // FolderCreateListener flow.
                        LoadingDialog.show(activity)
                        // The FolderCreateListener gets the dialog, activity, completion function,
                        // account and name reference, so it can act on the result outside this
                        // method.
                        MailSyncHelper.createUserFolder(
                            activity,
                            accountObj,
                            folderNameRef.element,
                            FolderCreateListener(dialog, activity, onComplete, accountObj, folderNameRef)
                        )
                    } catch (e: SQLiteConstraintException) {
                        // SQLiteConstraintException is caught before the general Exception so that
                        // a duplicate name gets its own message. With the order swapped, the
                        // generic failure text would always be shown.
                        LoadingDialog.dismissSafely()
                        val dlg = dialog as? Dialog
                        showSnackbarOnDialog(activity, dlg, activity.getString(R.string.setting_view_error_foldername_duplicated))
                    } catch (e: Exception) {
                        LoadingDialog.dismissSafely()
                        val dlg = dialog as? Dialog
                        showSnackbarOnDialog(activity, dlg, activity.getString(R.string.setting_view_fail_create_folder))
                    }
                } else {
                    val dlg = dialog as? Dialog
                    showSnackbarOnDialog(activity, dlg, activity.getString(R.string.setting_view_error_folder_name_is_too_long))
                }
                return
            }
            // Here which is taken as the tapped row's position in the adapter, not a button
            // constant. This branch never closes the dialog itself.
            1 -> {
                val adapter = primary as MoveFolderAdapter
                val activity = secondary as FragmentActivity
                val callback = extra as FolderCallback?
                val accountObj = account as Account
                try {
                    val folder = adapter.getItem(which) as? SFolder
                    if (folder != null) {
                        // A CustomFolder entry opens the create-folder dialog instead of selecting
                        // a folder. This only happens when the activity is a
                        // BaseAppCompatActivity; otherwise the tap does nothing.
                        if (folder is CustomFolder) {
                            val baseAct = activity as? BaseAppCompatActivity
                            if (baseAct != null) {
                                showCreateFolderDialog(baseAct, accountObj, CallbackDispatcher(callback, 16))
                            }
                        } else if (callback != null) {
                            // Ordinary folders reach the callback only when one was supplied.
                            callback.onFolderSelected(folder)
                        }
                    }
                } catch (e: Throwable) {
                    // All errors are swallowed. NotModifiedException is logged as a warning and
                    // anything else as an error.
                    if (e is NotModifiedException) {
                        Logger2.printLog(Log.WARN, "extension", "tryOrNull ${e.localizedMessage}")
                    } else {
                        Logger2.error("extension", "tryOrNull", e)
                    }
                }
                return
            }
            2 -> {
                val context = primary as Context
                val attachment = secondary as AttachmentInfo
                val downloadParam = account as DownloadParam
                val callback = extra as AttachmentCallback

                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        // The download starts first, and then the callback is registered under the
                        // attachment's URL.
                        MailBackgroundWork.downloadBigAttachment(context, attachment, downloadParam)
                        DownloadRegistry.register(attachment.getUrl(), callback)
                    }
                    else -> {
                        // Any other button, neutral included, opens the app's system settings page
                        // (where its background restriction is lifted) instead.
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                        AppUtils.startActivitySafely(context, intent)
                    }
                }
            }
            else -> {
                // The positive and negative buttons both write the preference key "errorNotiTime"
                // followed by the account id as an Int. For example, account id 5 gives
                // "errorNotiTime5". Any other button writes nothing.
                val accountObj = account as Account
                val activity = primary as WriteActivity
                val context = extra as Context

                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        // The route is picked in order: a Cinnamon incoming account logs in again
                        // by id, then a Gmail account with a token, and every other account goes
                        // to manual incoming settings. The log text masks the user id.
                        if (accountObj.isIncomingCinnamon()) {
                            LoginInterface.startLoginWithId(activity, accountObj, "startLoginWithId(${accountObj.getIncomingUserid()?.maskEmail()}) from write-auth-fail", RestartLoginCallbackProxy(activity, null as LoginCallback?))
                        } else if (accountObj.isGmailWithToken()) {
                            // When isGoogleIMAPLogin holds, a confirmation dialog with logout and
                            // cancel buttons is shown instead of going straight to the auth-fail
                            // login. Its cancel listener is a DialogClickListener of type 20 bound
                            // to the activity and account.
                            if (AppInfo.isGoogleIMAPLogin()) {
                                val builder = CustomDialogBuilder(activity)
                                builder.setTitle(R.string.dialog_title_gmail_relogin)
                                builder.setMessage(R.string.dialog_oauth_google_login_warning)
                                builder.setRightButtonText(R.string.dialog_button_logout)
                                builder.setLeftButtonText(R.string.cancel)
                                builder.cancelClickListener = DialogClickListener(20, activity, accountObj)

                                val dialog = builder.createDefaultDialog()
                                dialog?.let {
                                    // A failure to show the dialog is reported rather than
                                    // rethrown, so the preference reset below still runs.
                                    try {
                                        it.show()
                                    } catch (e: Exception) {
                                        Logger2.reportError("Google RELogin dialog fail", e)
                                    }
                                }
                            } else {
                                openAuthFailLogin(activity, accountObj)
                            }
                        } else {
                            // IMAP incoming accounts pass 1 and all others pass 2. Both pass true
                            // as the third argument.
                            if (accountObj.isIncomingImap()) {
                                openManualIncomingSetting(activity, accountObj, true, 1)
                            } else {
                                openManualIncomingSetting(activity, accountObj, true, 2)
                            }
                        }
                        // Every positive path resets the stored time to 0, whichever login route
                        // was taken.
                        PreferenceUtils.putLong(context, "errorNotiTime${accountObj.getId().toInt()}", 0L)
                    }
                    DialogInterface.BUTTON_NEGATIVE -> {
                        // Cancelling stores the current time in milliseconds under the same key.
                        PreferenceUtils.putLong(context, "errorNotiTime${accountObj.getId().toInt()}", System.currentTimeMillis())
                    }
                }
                return
            }
        }
    }
}
