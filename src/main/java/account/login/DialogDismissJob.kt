/*
 * Suspend job that dismisses the dialog held in the shared ref, if one is set; the ref is read
 * only when it runs.
 */
package account.login

import android.app.Dialog
import app.mail.util2.MailUtils
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

class DialogDismissJob(private val dialogRef: Ref.ObjectRef<Dialog?>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        dialogRef.element?.let { MailUtils.dismissIfShowing(it) }
    }
}
