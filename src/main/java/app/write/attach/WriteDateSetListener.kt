package app.write.attach

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.widget.DatePicker
import net.daum.android.mail.write.view.WriteContentView
import java.util.Calendar

class WriteDateSetListener(
    private val day: Int,
    private val contentView: WriteContentView,
) : android.app.DatePickerDialog.OnDateSetListener {
    override fun onDateSet(
        view: android.widget.DatePicker,
        year: Int,
        month: Int,
        dayOfMonth: Int,
    ) {
        // The picker's month counts from 0; the stored date is yyyyMMdd of the chosen day. Example:
        // April 7 (month 3) gives the year followed by "0407".
        val monthStr = java.lang.String.format("%02d", month + 1)
        val dayStr = java.lang.String.format("%02d", dayOfMonth)
        contentView.viewModel.date = year.toString() + monthStr + dayStr

        val now = Calendar.getInstance()
        val hour = now.get(Calendar.HOUR_OF_DAY)
        val minute = now.get(Calendar.MINUTE)
        // The time picker opens at the current hour and minute, in 24-hour mode.
        android.app.TimePickerDialog(
            contentView.activity,
            WriteTimeSetListener(contentView),
            hour,
            minute,
            true,
        ).show()
    }
}
