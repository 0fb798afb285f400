/*
 * On subscription, shows a progress dialog with the account-deletion message and stores it in
 * dialogRef so a later step can dismiss it. A context that is not an Activity shows nothing and
 * leaves the ref unchanged.
 */
package account

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import dialog.CallbackLambda
import dialog.showProgressDialog
import kotlin.jvm.internal.Ref
import net.daum.android.mail.R

class DeleteProgressDialogAction(val context: Context, val dialogRef: Ref.ObjectRef<AlertDialog>) : (io.reactivex.disposables.Disposable) -> Unit {
    override fun invoke(disposable: io.reactivex.disposables.Disposable) {
        (context as? Activity)?.let {
            dialogRef.element = showProgressDialog(it, it.getString(R.string.setting_account_delete_progress), CallbackLambda.IGNORE_DIALOG)
        }
    }
}
