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
        // Month is stored exactly as the picker passes it, zero-padded to two digits.
        val monthStr = java.lang.String.format("%02d", month)
        // The day digits come from the constructor's day, not from dayOfMonth. Example: month 3,
        // day 7 gives the year followed by "0307".
        val dayStr = java.lang.String.format("%02d", day)
        contentView.viewModel.date = year.toString() + monthStr + dayStr

        val now = Calendar.getInstance()
        val hour = now.get(11)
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
