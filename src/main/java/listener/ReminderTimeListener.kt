package listener

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.dao.ReminderDao
import app.notify.TraceHolder
import mail.read.ReadFragment
import mail.read.ReadViewModel
import mail.sync4.MailHelper
import net.daum.android.mail.R

/**
 * Click listener of the read screen's reminder, chosen by kind. Kind 12: the undo action of the
 * "reminder set" snackbar: the reminder stored for the shown mail is removed again and its alarm
 * cancelled, as the reminder dialog's cancel button does, and "reminder unset" is shown. With no
 * reminder stored nothing happens.
 */
class ReminderTimeListener(
    private val activity: FragmentActivity,
    private val viewModel: ReadViewModel,
    private val fragment: ReadFragment,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            12 -> {
                val dao = ReminderDao.INSTANCE
                val key = dao.find(viewModel.message) ?: return
                MailHelper.getTaskManager().trackContextEvent(activity, "리마인더_설정_해제")
                TraceHolder.tracer.cancel(activity, key)
                dao.delete(activity, key)
                fragment.createSnackbarRes(R.string.toast_reminder_unset)
            }
        }
    }
}
