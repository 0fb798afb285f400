/*
 * Completion handler for the mailbox-creation flow. It ignores the cause, so every ending, normal
 * or failed, takes the same path: it logs, then dismisses the dialog from the shared ref on the
 * main thread.
 */
package account.login

import android.app.Dialog
import app.ui.Logger2
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import net.daum.android.mail.command.cinnamon.model.folder.CinnamonFolderInfo

class MailboxCompleteHandler(
    private val dialogRef: Ref.ObjectRef<Dialog?>
) : suspend (FlowCollector<Array<CinnamonFolderInfo>?>, Throwable?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Array<CinnamonFolderInfo>?>, cause: Throwable?) {
        Logger2.verbose(
            "LoginInterface",
            "[create mailbox] on complete"
        )
        // The dialog is dismissed on the main thread.
        withContext(Dispatchers.Main, DialogDismissJob(dialogRef))
    }
}
