/*
 * Renders each day cell of a month grid from a list of Date items, reusing recycled cell views
 * through a holder kept in the view tag. Each bind refreshes the calendar view's shared today
 * value. It then styles the day number by comparing the cell date with the view's currentDate
 * month, with today and with the dialog's selectedDate. Cells outside the displayed month are
 * greyed, and past days in the month use the before color without bold. The selected day takes
 * priority over today. When an accessibility service is on, a spoken description is built
 * alongside and set as the label's content description.
 */
package calendar

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import app.folder.DateFormats
import app.folder.TimeZoneRefresher
import app.mail.util2.MailUtils
import androidx.core.content.res.ResourcesCompat
import app.search.ui.ServiceLocator
import app.settings.ThemeResolver
import java.util.Calendar
import java.util.Date
import net.daum.android.mail.R
import net.daum.android.mail.read.reminder.calendar.CalendarView
import android.view.LayoutInflater

/**
 * 일자를 표시하는 그리드 뷰 어댑터
 */
class CalendarGridAdapter(val calendarView: CalendarView) : BaseAdapter() {

    /**
     * Entries must be non-null Date objects, because getView casts each one with as Date and
     * throws otherwise.
     */
    var items: ArrayList<Any?> = arrayListOf()

    override fun getCount(): Int = items.size
    override fun getItem(position: Int): Any? = items[position]
    /**
     * Ids are just positions, so an id does not follow a date when the list changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val description = StringBuilder()
        val itemDate = items[position] as Date
        val calendar = Calendar.getInstance()

        with(calendarView) {
            // Writes into the calendar view's shared today on every bind, so the past-day and
            // today checks below use the current clock time rather than a value fixed earlier.
            today.time = Date()
            calendar.time = itemDate
        }

        var itemView: View
        val holder: CalendarHolder

        // A new cell is inflated only when no recycled view is offered; otherwise the holder saved
        // in the tag gives the label without another findViewById lookup.
        if (convertView == null) {
            itemView = LayoutInflater.from(calendarView.context).inflate(R.layout.calendar_dialog_grid_item, parent, false)
            holder = CalendarHolder()

            with(holder) {
                label = itemView.findViewById(R.id.text_day)
            }

            itemView.tag = holder

        } else {
            itemView = convertView
            holder = itemView.tag as CalendarHolder
        }

        // A recycled cell may still carry the selected or today drawable from an earlier position,
        // so the background is cleared before restyling.
        holder.label.setBackgroundColor(Color.TRANSPARENT)
        holder.label.text = calendar[Calendar.DAY_OF_MONTH].toString()

        // The formatted date is built only while an accessibility service runs, and the same check
        // guards the assignment at the end, so description stays unused otherwise.
        if (MailUtils.isEnableAccessibilityService(calendarView.context)) {
            description.append(
                DateFormats.formatLocked(
                    DateFormats.dateFormat,
                    TimeZoneRefresher(2),
                    calendar.timeInMillis
                )
            )
        }

        // Month and year must both match, so a January cell from the next year, shown in a
        // December grid, counts as outside the current month.
        if (calendar[Calendar.MONTH] == calendarView.currentDate[Calendar.MONTH]
            && calendar[Calendar.YEAR] == calendarView.currentDate[Calendar.YEAR]
        ) {
            // before compares full instants, including the time of day, against the just-refreshed
            // today.
            if (calendar.before(calendarView.today)) {
                holder.label.setTextColor(ResourcesCompat.getColor(calendarView.resources, ServiceLocator.getInstance().resolveColorRes(calendarView.context, R.color.calendar_textcolor_before), null))
                MailUtils.setTextViewBold(holder.label, false)
            } else {
                // Checked ahead of today, so when the selected date is today the cell gets only
                // the selected drawable, white bold text and the selected announcement.
                if (isSameDay(calendar, calendarView.dialog.selectedDate)) {
                    holder.label.setBackgroundResource(R.drawable.reminder_btn_dday)
                    holder.label.setTextColor(Color.WHITE)
                    MailUtils.setTextViewBold(holder.label, true)
                    description.append(", ${calendarView.context.getString(R.string.accessibility_reminder_selected)}")
                } else {
                    if (isSameDay(calendar, calendarView.today)) {
                        holder.label.setBackgroundResource(ServiceLocator.getInstance().resolveDrawableRes(calendarView.context, R.drawable.reminder_btn_today))
                        holder.label.setTextColor(calendarView.context.getColor(ServiceLocator.getInstance().resolveColorRes(calendarView.context, R.color.reminder_calendar_day_color)))
                        MailUtils.setTextViewBold(holder.label, true)
                        description.append(", ${calendarView.context.getString(R.string.accessibility_reminder_today)}")
                    } else {
                        holder.label.setTextColor(ResourcesCompat.getColor(calendarView.resources, ServiceLocator.getInstance().resolveColorRes(calendarView.context, R.color.reminder_calendar_day_color), null))
                        MailUtils.setTextViewBold(holder.label, true)
                    }
                }
            }
        } else {
            holder.label.setTextColor(ResourcesCompat.getColor(calendarView.resources, ServiceLocator.getInstance().resolveColorRes(calendarView.context, R.color.calendar_textcolor_not_current_month), null))
            MailUtils.setTextViewBold(holder.label, false)
        }

        if (MailUtils.isEnableAccessibilityService(calendarView.context)) holder.label.contentDescription = description.toString()

        return itemView
    }

    companion object {
        /**
         * 일자 비교
         */
        private fun isSameDay(one: Calendar, two: Calendar): Boolean {
            // Compares calendar fields rather than instants, so 09:00 and 23:30 on the same date
            // match; each Calendar's own time zone decides its fields.
            return one.get(Calendar.DAY_OF_MONTH) == two.get(Calendar.DAY_OF_MONTH)
                    && one.get(Calendar.MONTH) == two.get(Calendar.MONTH)
                    && one.get(Calendar.YEAR) == two.get(Calendar.YEAR)
        }
    }
}
