package time

import app.dao.ReminderDao
import net.daum.android.mail.legacy.model.SMessage
import java.util.Calendar

/**
 * The time a reminder dialog opens on for a message.
 */
object ReminderCalendar {
    /**
     * The stored reminder time of the message, or the current time when it has no reminder.
     */
    @JvmStatic
    fun getReminderCalendar(message: SMessage?): Calendar {
        val calendar = Calendar.getInstance()
        val reminder = ReminderDao.INSTANCE.find(message)
        if (reminder != null) {
            calendar.timeInMillis = reminder.timestamp
        }
        return calendar
    }
}
