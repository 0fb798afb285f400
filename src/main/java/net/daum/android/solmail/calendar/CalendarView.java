/*
 * Shows a month as a 42-cell grid of dates, six weeks starting on the Sunday on or before the 1st.
 * Taps on days of the shown month that are not already past go to a listener. setCurrentDate picks
 * the month and calls updateDays, which reuses date lists from a static cache keyed by the current
 * day at 23:59:59. setDialog should be called before the grid draws, because each cell in the
 * shown month asks the dialog for its selected date to decide the highlight.
 */
package net.daum.android.solmail.calendar;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import net.daum.android.solmail.R;
import net.daum.android.solmail.util.FontUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.widget.MailLayoutInflater;

public class CalendarView extends LinearLayout {

	/**
	 * A plain flag for callers; nothing in this view's own drawing or click handling reads it.
	 */
	boolean attached = false;

	private GridView gridView;
	private DateAdapter adapter;
	ReminderDialog.DateSelecteListener dateSelectedListener;
	ReminderDialog reminderDialog;
	Calendar currentDate;
	/**
	 * Shared by all instances. Keys are Calendar objects, so lookup relies on Calendar.equals,
	 * which compares the time value and the calendar's settings.
	 */
	static HashMap<Calendar, ArrayList<Date>> dateCache = new HashMap<Calendar, ArrayList<Date>>();
	/**
	 * Reset to now in every getView, so the past and today checks follow the clock.
	 */
	Calendar today;

	public CalendarView(Context context) {
		super(context);
		init(context);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CalendarView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	public void setDialog(ReminderDialog dialog) {
		this.reminderDialog = dialog;
	}

	public void setSeleteDateListener(
			ReminderDialog.DateSelecteListener dateSelected) {
		this.dateSelectedListener = dateSelected;
	}

	public void update() {
		adapter.notifyDataSetChanged();
	}

	public void setCurrentDate(long millisTime) {
		// Zero means now; any other value is taken as epoch milliseconds.
		if (millisTime == 0)
			currentDate = Calendar.getInstance();
		else {
			currentDate = new GregorianCalendar();
			Date date = new Date(millisTime);
			currentDate.setTime(date);
		}
		LogUtils.d("Calendar", "setCurrentDate:" + currentDate.getTime());
		updateDays();
	}

	public void setAttached(boolean attached) {
		this.attached = attached;
	}

	public boolean isAttached() {
		return attached;
	}

	private void init(Context context) {
		MailLayoutInflater.inflate(context, R.layout.control_calendar, this);
		this.gridView = (GridView) this.findViewById(R.id.calendar_grid);
		this.adapter = new DateAdapter();
		this.gridView.setAdapter(adapter);
		this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Date data = (Date) adapter.getItem(position);
				// The tapped date takes the current hour and minute, carrying the chosen time
				// across day changes.
				Calendar selectedDate = Calendar.getInstance();
				selectedDate.setTime(data);
				selectedDate.set(Calendar.HOUR_OF_DAY,
						currentDate.get(Calendar.HOUR_OF_DAY));
				selectedDate.set(Calendar.MINUTE,
						currentDate.get(Calendar.MINUTE));

				// Past days are ignored. A tap on today passes only if the carried hour and minute
				// are not already before the stored now.
				if (selectedDate.before(today)) {
					// reject
				} else {
					// Cells from neighbouring months are ignored; the listener fires only for the
					// shown month.
					if (selectedDate.get(Calendar.MONTH) == currentDate
							.get(Calendar.MONTH)
							&& selectedDate.get(Calendar.YEAR) == currentDate
									.get(Calendar.YEAR)) {
						dateSelectedListener.onDateSelected(selectedDate);
					}
				}
				// Redraws in every case, so cells re-read the dialog's selected date.
				adapter.notifyDataSetChanged();
			}
		});
		today = Calendar.getInstance();
		today.setTime(new Date());
	}

	private void updateDays() {
		ArrayList<Date> dates = new ArrayList<Date>();
		Calendar calendar = Calendar.getInstance();
		// Normalising to 23:59:59.000 makes any time on the same day map to one cache key. Each
		// day of a month still gets its own entry, all with the same grid.
		calendar.set(currentDate.get(Calendar.YEAR),
				currentDate.get(Calendar.MONTH),
				currentDate.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
		calendar.set(Calendar.MILLISECOND, 0);
		Calendar key = (Calendar) calendar.clone();
		if (dateCache.containsKey(calendar)) {
			// On a cache hit, the stored dates are copied into a fresh list before the adapter
			// gets them.
			dates.addAll(dateCache.get(calendar));
			DateAdapter cachedAdapter = ((DateAdapter) gridView.getAdapter());
			cachedAdapter.dates = dates;
			cachedAdapter.notifyDataSetChanged();
			return;
		}
		calendar.set(Calendar.DATE, 1);
		// For example, if the 1st is a Wednesday (DAY_OF_WEEK 4, SUNDAY 1), the date moves back 3
		// days to the preceding Sunday.
		calendar.add(Calendar.DATE,
				-(calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		// 42 is six weeks of seven days, enough for any month's layout.
		while (dates.size() < 42) {
			dates.add(calendar.getTime());
			calendar.add(Calendar.DATE, 1);
		}
		DateAdapter dateAdapter = ((DateAdapter) gridView.getAdapter());
		dateAdapter.dates = dates;
		dateAdapter.notifyDataSetChanged();
		// The cached list is the same object the adapter now holds.
		dateCache.put(key, dates);
	}

	public Calendar getCurrentDate() {
		return currentDate;
	}

	final class DateAdapter extends BaseAdapter {
		ArrayList<Date> dates = new ArrayList<Date>();

		@Override
		public int getCount() {
			return dates.size();
		}

		@Override
		public Object getItem(int position) {
			return dates.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Date data = (Date) getItem(position);
			final Calendar targetDay = Calendar.getInstance();
			// Each grid date carries 23:59:59 from updateDays, so today's cell is never before
			// now. Today therefore falls through to the selected or today branch.
			today.setTime(new Date());
			targetDay.setTime(data);
			DayViewHolder holder;
			if (convertView == null) {
				convertView = MailLayoutInflater.inflate(getContext(),
						R.layout.calendar_dialog_grid_item, parent, false);
				holder = new DayViewHolder();
				holder.dayText = ((TextView) convertView
						.findViewById(R.id.text_day));
				convertView.setTag(holder);
			} else {
				holder = (DayViewHolder) convertView.getTag();
			}
			holder.dayText.setBackgroundColor(Color.TRANSPARENT);
			holder.dayText.setText(String.valueOf(targetDay
					.get(Calendar.DATE)));
			if (targetDay.get(Calendar.MONTH) == currentDate
					.get(Calendar.MONTH)
					&& targetDay.get(Calendar.YEAR) == currentDate
							.get(Calendar.YEAR)) {
				// Inside the shown month the first match wins: past beats selected, and selected
				// beats today.
				if (targetDay.before(today)) { // go through.
					holder.dayText.setTextColor(ResourcesCompat.getColor(
							getResources(), R.color.calendar_textcolor_before,
							null));
					FontUtils.applyBold(holder.dayText, false);
				} else if (isSameDay(targetDay,
						reminderDialog.getCurrentSelectDate())) {
					holder.dayText.setBackgroundResource(R.drawable.reminder_btn_dday);
					holder.dayText.setTextColor(Color.WHITE);
					FontUtils.applyBold(holder.dayText, true);
				} else if (isSameDay(targetDay, today)) {
					holder.dayText.setBackgroundResource(R.drawable.reminder_btn_today);
					holder.dayText.setTextColor(getResources().getColor(
							R.color.mail_text_normal));
					FontUtils.applyBold(holder.dayText, true);
				} else {
					holder.dayText.setTextColor(ResourcesCompat.getColor(
							getResources(), R.color.mail_text_normal, null));
					FontUtils.applyBold(holder.dayText, true);
				}
			} else {
				holder.dayText
						.setTextColor(ResourcesCompat.getColor(getResources(),
								R.color.calendar_textcolor_not_current_month,
								null));
				FontUtils.applyBold(holder.dayText, false);
			}
			return convertView;
		}

		/**
		 * Compares only the date, month and year fields, ignoring time of day.
		 */
		private boolean isSameDay(Calendar targetDay, Calendar otherDay) {
			return (targetDay.get(Calendar.DATE) == otherDay.get(Calendar.DATE)
					&& targetDay.get(Calendar.MONTH) == otherDay
							.get(Calendar.MONTH) && targetDay
					.get(Calendar.YEAR) == otherDay.get(Calendar.YEAR));
		}

		/**
		 * Kept in the cell's tag so recycled views skip findViewById.
		 */
		final class DayViewHolder {
			TextView dayText;
		}
	}

}
