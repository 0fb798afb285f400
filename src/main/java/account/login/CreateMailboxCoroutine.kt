package account.login

import android.app.Dialog
import app.base.BaseActivity
import app.ui.Logger2
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.util3.Flow

class CreateMailboxCoroutine(private val context: BaseActivity?, private val dialogRef: Ref.ObjectRef<Dialog?>) {
    suspend operator fun invoke(flow: Flow) {
        Logger2.verbose("LoginInterface", "[create mailbox] onstart")
        // With a null context nothing is shown; the dialog is created on Dispatchers.Main because
        // Android views need the main thread.
        context?.let {
            withContext(Dispatchers.Main) { ShowFolderCheckDialog(dialogRef, it)(this) }
        }
    }
}
