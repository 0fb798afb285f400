/*
 * Starts a folder sync for the account and wires UI steps around it. The folder-checking dialog
 * appears on subscription, and the callback goes to both the completion and the error handlers.
 * The dialog is dismissed after either outcome, and the subscription is logged under a fixed
 * label.
 */
package account

import android.app.AlertDialog
import android.content.Context
import app.folder.FunctionAdapter
import app.folder.ActionCallback
import handler.DialogBuilderConfig
import kotlin.jvm.internal.Ref
import net.daum.android.mail.legacy.model.Account
import app.mail.sync5.MailSyncHelper
import util.MailUtils.subscribeCompletableWithLog
import io.reactivex.internal.functions.Functions

class FolderSyncInitializer(val account: Account, val context: Context, val dialogRef: Ref.ObjectRef<AlertDialog>, val callback: ((Any?) -> Unit)?) : () -> Unit {
    override fun invoke() {
        val sync = MailSyncHelper.scheduleFolderSync(account)
        val showProgress = FolderCheckDialogAction(context, dialogRef)
        val emptyConsumer = Functions.emptyConsumer<Any?>()
        val emptyAction = Functions.EMPTY_ACTION
        val withProgress = sync.doOnSubscribe { showProgress(it) }
        val withComplete = withProgress.doOnComplete(ActionCallback(callback, 0))
        val withError = withComplete.doOnError(FunctionAdapter(6, DialogBuilderConfig(7, callback)))
        // Runs after the completion and error handlers and reads dialogRef only then, so it
        // dismisses the dialog that the subscribe step stored.
        val withDismiss = withError.doAfterTerminate(DismissRunnable(1, dialogRef))
        subscribeCompletableWithLog(withDismiss, "init account folder sync")

    }
}
