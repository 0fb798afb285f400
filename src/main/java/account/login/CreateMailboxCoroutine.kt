/*
 * Starts mailbox creation by logging it and showing a folder-checking progress dialog through
 * ShowFolderCheckDialog, which stores that dialog in the shared dialogRef.
 */
package account.login

import android.app.Dialog
import app.base.BaseActivity
import app.ui.Logger2
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector
import net.daum.android.mail.command.cinnamon.model.folder.CinnamonFolderInfo

class CreateMailboxCoroutine(private val context: BaseActivity?, private val dialogRef: Ref.ObjectRef<Dialog?>) {
    suspend operator fun invoke(flow: FlowCollector<Array<CinnamonFolderInfo>?>) {
        Logger2.verbose("LoginInterface", "[create mailbox] onstart")
        context?.let {
            // Showing a dialog needs the main thread. With a null context nothing is shown, and
            // the flow argument is never used.
            withContext(Dispatchers.Main) { ShowFolderCheckDialog(dialogRef, it)(this) }
        }
    }
}
