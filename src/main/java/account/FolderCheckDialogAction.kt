/*
 * On subscription, shows a folder-checking progress dialog and stores it in alertDialogRef for
 * later dismissal. A context that is not an Activity shows nothing and leaves the ref unchanged.
 */
package account

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import dialog.CallbackLambda
import dialog.showProgressDialog
import kotlin.jvm.internal.Ref
import net.daum.android.mail.R

class FolderCheckDialogAction(val context: Context, val alertDialogRef: Ref.ObjectRef<AlertDialog>) : (io.reactivex.disposables.Disposable) -> Unit {
    override fun invoke(disposable: io.reactivex.disposables.Disposable) {
        (context as? Activity)?.let {
            alertDialogRef.element = showProgressDialog(it, it.getString(R.string.folder_checking), CallbackLambda.IGNORE_DIALOG)
        }
    }
}
