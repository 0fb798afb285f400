/*
 * Dismisses any dialog already in dialogRef, then shows a folder-checking progress dialog and
 * stores it there so later steps can close it. The scope argument is not used.
 */
package account.login

import android.app.Dialog
import app.base.BaseActivity
import app.mail.util2.MailUtils
import dialog.CallbackLambda
import dialog.showProgressDialog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

class ShowFolderCheckDialog(private val dialogRef: Ref.ObjectRef<Dialog?>, private val context: BaseActivity) {
    suspend operator fun invoke(scope: CoroutineScope) {
        dialogRef.element?.let { MailUtils.dismissIfShowing(it) }
        dialogRef.element = showProgressDialog(
            context,
            context.getString(net.daum.android.mail.R.string.folder_checking),
            CallbackLambda.IGNORE_DIALOG
        )
    }
}
