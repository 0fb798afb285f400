package dialog

import app.base.BaseSnackbarActivity
import app.dao.MailDao
import kotlin.jvm.internal.Ref
import net.daum.android.mail.legacy.model.Account
import z8.l_2
import z8.m_2

class FolderCreateCallback(
    val task: m_2,
    val onResult: Function1<Any?, Any?>?,
    val activity: BaseSnackbarActivity,
    val account: Account,
    val folderName: Ref.ObjectRef<String>
) : l_2() {

    override fun a(i: Int, o: Any?) {
        c(o as m_2, i)
    }

    /**
     * Detaches itself from task, then hands onResult the folder found by the current name in this
     * account, if onResult is set.
     */
    override fun c(bulkTask: m_2, i: Int) {
        task.e(this)

        if (onResult != null) {
            onResult.invoke(MailDao.FOURTH_INSTANCE.getFolderByName(activity, folderName.element, account.id))
        }
    }

}
