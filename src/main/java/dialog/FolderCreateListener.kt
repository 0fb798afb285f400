/*
 * Receives the result of a folder-creation sync and closes the loading dialog either way. A
 * failure shows a warning snackbar and leaves the input dialog open. Success closes the input
 * dialog, shows a confirmation snackbar and attaches FolderCreateCallback, so the created folder
 * is reported once that snackbar is dismissed.
 */
package dialog

import app.notify2.MailNotifier
import android.content.DialogInterface
import app.base.BaseSnackbarActivity
import app.mail.util2.MailUtils
import kotlin.jvm.internal.Ref
import mail.sync2.SyncResultCallback
import mail.widget.ActionDispatchHolder
import mail.widget.LoadingDialog
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account

class FolderCreateListener(
    val dialog: DialogInterface,
    val activity: BaseSnackbarActivity,
    val onResult: Function1<Any?, Any?>?,
    val account: Account,
    val folderName: Ref.ObjectRef<String>
) : SyncResultCallback {
    override fun onFailure(folderId: Long, error: Throwable) {
        LoadingDialog.dismissSafely()
        activity.showWarnSnackbar(activity.getString(R.string.setting_view_fail_create_folder), null, null)
    }

    override fun onDone() {
        LoadingDialog.dismissSafely()

        MailUtils.dismissSafely(dialog)

        val showWarnSnackbar = ActionDispatchHolder.dispatcher.showSnackbar(activity, activity.getString(R.string.setting_view_success_create_folder), "", MailNotifier.TYPE_CONFIRM, -1, null)
        // If showSnackbar returns null, no callback is attached and onResult is never called.
        showWarnSnackbar?.addCallback(FolderCreateCallback(showWarnSnackbar, onResult, activity, account, folderName))
    }
}
