/*
 * Dismisses the dialog held in the shared ref; a null element does nothing.
 */
package app.folder

import android.app.Dialog
import kotlin.jvm.internal.Ref

class DismissDialogAction(val dialogRef: Ref.ObjectRef<Dialog?>) : Function0<Unit> {
    override fun invoke() {
        dialogRef.element?.let { dialog ->
            app.mail.util.MailUtils.dismissIfShowing(dialog)
        }
    }
}
