/*
 * A month calendar drawn as a grid. setCurrentDate builds a 42-day list of dates covering the
 * chosen month and hands it to the grid adapter. Lists are cached per month in a static map shared
 * by every instance. Grid item clicks go to a listener created with this view, and the dialog and
 * date listener fields are set by callers.
 */
package net.daum.android.mail.read.reminder.calendar;

import android.content.Context;
import app.ui.Logger2;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.LinearLayout;

import app.reminder.SelectDateListener;
import app.reminder.ReminderTimeDialog;

import calendar.CalendarGridAdapter;


import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import net.daum.android.mail.R;

import account.login.PresetClickListener;
import android.view.View;

public class CalendarView extends LinearLayout {
	
	public GridView gridView;
	public CalendarGridAdapter adapter;
	public Calendar currentDate;
	public Calendar today;
	public SelectDateListener selectDateListener;
	public boolean attached = false;
	public ReminderTimeDialog dialog;
	/**
	 * Static, so it is shared across all CalendarView instances and is never cleared here. Keys
	 * are Calendars set to the first of a month at 23:59:59.000, and values are 42-entry date
	 * lists.
	 */
	public static final HashMap monthCache = new HashMap();
	
	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public CalendarView(Context context) {
		super(context);
		initView(context);
	}

	public final void initView(Context context) {
		View.inflate(context, R.layout.control_calendar, this);
		gridView = (GridView) findViewById(R.id.calendar_grid);

		adapter = new CalendarGridAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new PresetClickListener(this, 1));
		today = Calendar.getInstance();
		// Taken once at inflation, so today does not move forward while the view stays alive.
		today.setTime(new Date());
	}
	
	public Calendar getCurrentDate() {
		return currentDate;
	}

	public void setAttached(boolean attached) {
		this.attached = attached;
	}
	
    public void setCurrentDate(long milliseconds) {
        // 0 means now; any other value is an epoch millisecond time.
        if (milliseconds == 0) {
            currentDate = Calendar.getInstance();
        } else {
            currentDate = new GregorianCalendar();
            currentDate.setTime(new Date(milliseconds));
        }

        Logger2.debug("Calendar", "setCurrentDate:" + currentDate.getTime());

        ArrayList calendarDates = new ArrayList();
        final Calendar yearMonthKey = Calendar.getInstance();

        // Fixing the day, the time and, below, the milliseconds makes every date in the same month
        // give an equal key, since Calendar.equals compares the time value.
        yearMonthKey.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), 1, 23, 59, 59);
        yearMonthKey.set(Calendar.MILLISECOND, 0);

        if (monthCache.get(yearMonthKey) != null ) {
            // On a cache hit the entries are copied into a fresh list, so the adapter never holds
            // the cached list itself.
            calendarDates.addAll((ArrayList) monthCache.get(yearMonthKey));
        } else {
            final Calendar cursor = (Calendar) yearMonthKey.clone();
            // Six weeks starting on the first day of the week that holds the 1st of the month.
            cursor.set(java.util.Calendar.DAY_OF_MONTH, 1);
            // Subtracts DAY_OF_WEEK minus 1, where Sunday is 1. For example, a 1st on a Wednesday
            // (4) steps back 3 days to the Sunday before it.
            cursor.add(java.util.Calendar.DAY_OF_MONTH, -(cursor.get(java.util.Calendar.DAY_OF_WEEK) -1));
            // 42 cells are six rows of seven. Each date keeps the 23:59:59 time from the key.
            while( calendarDates.size() < 42 ) {
                calendarDates.add( cursor.getTime() );
                cursor.add(java.util.Calendar.DAY_OF_MONTH, 1);
            }

            // A copy is stored, so later changes to calendarDates do not change the cache.
            monthCache.put(yearMonthKey, new ArrayList(calendarDates));
        }

        // This is the same adapter that initView assigned.
        CalendarGridAdapter adpt = (CalendarGridAdapter) gridView.getAdapter();
        adpt.setItems(calendarDates);

        adpt.notifyDataSetChanged();

    }
	
	public void setDialog(ReminderTimeDialog dialog) {
		this.dialog = dialog;
	}

	public void setSeleteDateListener(SelectDateListener selectDateListener) {
		this.selectDateListener = selectDateListener;
	}


}
