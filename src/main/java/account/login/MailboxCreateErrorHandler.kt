package account.login

import android.util.Log
import app.login3.LoginCallback
import android.app.Dialog
import app.folder.AppExecutor
import app.ui.Logger2
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import net.daum.android.mail.command.cinnamon.model.folder.CinnamonFolderInfo
import net.daum.mf.login.model.MailLoginAccount

/**
 * Error handler for the mailbox-creation flow. It emits nothing, so MailboxCollector is not
 * called, and the outcome is reported only through ErrorHandlingAction.
 */
class MailboxCreateErrorHandler(
    private val dialogRef: Ref.ObjectRef<Dialog?>,
    private val account: MailLoginAccount,
    private val callback: LoginCallback?,
    private val accountRef: Ref.ObjectRef<MailLoginAccount?>
) : suspend (FlowCollector<Array<CinnamonFolderInfo>?>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Array<CinnamonFolderInfo>?>, error: Throwable) {
        Logger2.printLog(Log.VERBOSE, "LoginInterface", "[create mailbox] exception " + error.localizedMessage)
        AppExecutor.runMainPosted(
            ErrorHandlingAction(dialogRef, error, account, callback, accountRef)
        )
    }
}
