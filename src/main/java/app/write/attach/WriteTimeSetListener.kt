/*
 * Completes scheduling after the date picker. It combines the stored yyyyMMdd date with the chosen
 * hour and minute, and rejects a moment earlier than now with a warning snackbar. Otherwise it
 * stores the time as HHmmss, confirms it in a snackbar and switches the reserve button to its
 * active icon.
 */
package app.write.attach

import app.notify2.MailNotifier
import android.app.TimePickerDialog
import android.widget.TimePicker
import app.settings.ThemeResolver
import mail.widget.ActionDispatchHolder
import net.daum.android.mail.R
import net.daum.android.mail.write.view.WriteContentView
import java.util.Calendar

class WriteTimeSetListener(
    private val contentView: WriteContentView,
) : android.app.TimePickerDialog.OnTimeSetListener {
    override fun onTimeSet(
        view: android.widget.TimePicker,
        hourOfDay: Int,
        minute: Int,
    ) {
        // The chosen day (viewModel.date, yyyyMMdd) at the chosen hour and
        // minute; seconds and milliseconds stay at "now".
        val selectedTime = Calendar.getInstance()
        val date = contentView.viewModel.date
        // A date that is not exactly eight characters long is ignored and today's date is kept;
        // eight non-numeric characters throw NumberFormatException. The month is shifted to
        // Calendar's zero-based count, so "0407" sets month 3, day 7.
        if (date.length == 8) {
            selectedTime.set(date.substring(0, 4).toInt(), date.substring(4, 6).toInt() - 1, date.substring(6, 8).toInt())
        }
        selectedTime.set(Calendar.HOUR_OF_DAY, hourOfDay)
        selectedTime.set(Calendar.MINUTE, minute)
        val now = Calendar.getInstance()

        // Picking the current minute is almost always rejected. selectedTime keeps the seconds and
        // milliseconds of a Calendar created just before now, so it is earlier unless both read
        // the same millisecond.
        if (selectedTime.getTimeInMillis() < now.getTimeInMillis()) {
            ActionDispatchHolder.dispatcher.showSnackbarSimple(contentView.activity, "현재 시간 이후로 입력해주세요", MailNotifier.TYPE_WARN)?.show()
        } else {
            // HHmmss: 9:05 is stored as "090500", 14:30 as "143000".
            contentView.viewModel.setDateTime(java.lang.String.format("%02d%02d00", hourOfDay, minute))
            ActionDispatchHolder.dispatcher.showSnackbarSimple(contentView.activity, hourOfDay.toString() + " 시 " + minute.toString() + " 분으로 예약됩니다.", MailNotifier.TYPE_CONFIRM)?.show()
            contentView.reserveButton.setBackgroundResource(
                ThemeResolver.instance.resolveDrawableRes(contentView.activity, R.drawable.btn_i_schedule_on),
            )
        }
    }
}
