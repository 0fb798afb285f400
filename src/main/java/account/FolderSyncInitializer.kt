package account

import android.app.AlertDialog
import android.content.Context
import adapter.FunctionAdapter2
import app.folder.ActionCallback
import handler.DialogBuilderConfig
import kotlin.jvm.internal.Ref
import net.daum.android.mail.legacy.model.Account
import app.mail.sync5.MailSyncHelper
import util.subscribeCompletableWithLog
import io.reactivex.internal.functions.Functions

/**
 * Starts a folder sync for the account while a progress dialog is shown. callback is passed both
 * to the completion step and to the error step.
 */
class FolderSyncInitializer(val account: Account, val context: Context, val dialogRef: Ref.ObjectRef<AlertDialog>, val callback: ((Any?) -> Unit)?) : () -> Unit {
    override fun invoke() {
        val sync = MailSyncHelper.scheduleFolderSync(account)
        // This step fills dialogRef when the subscription starts; DismissRunnable below reads the
        // same ref.
        val showProgress = FunctionAdapter2(5, FolderCheckDialogAction(context, dialogRef))
        val emptyConsumer = Functions.emptyConsumer<Any?>()
        val emptyAction = Functions.EMPTY_ACTION
        // Each wrapper takes: source, onSubscribe, onError, onComplete, onDispose.
        val withProgress = dd.i_2(sync, showProgress, emptyConsumer, emptyAction, emptyAction)
        val withComplete = dd.i_2(withProgress, emptyConsumer, emptyConsumer, ActionCallback(callback, 0), emptyAction)
        val withError = dd.i_2(withComplete, emptyConsumer, FunctionAdapter2(6, DialogBuilderConfig(7, callback)), emptyAction, emptyAction)
        // The outermost wrapper dismisses the dialog held in dialogRef, using DismissRunnable with
        // seedHint 1.
        val withDismiss = dd.i_2(withError, emptyConsumer, emptyConsumer, emptyAction, DismissRunnable(1, dialogRef))
        subscribeCompletableWithLog(withDismiss, "init account folder sync")

    }
}
