/*
 * When the folder-created snackbar is dismissed, this unregisters itself. If a result callback was
 * given, it also looks up the new folder by name for the account and passes it on.
 */
package dialog

import app.base.BaseSnackbarActivity
import app.dao.MailDao
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import kotlin.jvm.internal.Ref
import net.daum.android.mail.legacy.model.Account

class FolderCreateCallback(
    val task: Snackbar,
    val onResult: Function1<Any?, Any?>?,
    val activity: BaseSnackbarActivity,
    val account: Account,
    val folderName: Ref.ObjectRef<String>
) : BaseTransientBottomBar.BaseCallback<Snackbar>() {

    override fun onDismissed(transientBottomBar: Snackbar, event: Int) {
        // Removing itself first keeps a second dismissal event from repeating the lookup.
        task.removeCallback(this)

        if (onResult != null) {
            onResult.invoke(MailDao.FOURTH_INSTANCE.getFolderByName(activity, folderName.element, account.id))
        }
    }

}
