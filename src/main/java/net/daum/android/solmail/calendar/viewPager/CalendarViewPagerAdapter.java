/*
 * Feeds month pages to a ViewPager with a near-endless count, reusing three CalendarView instances
 * chosen by position modulo getRealCount(). Each instantiation sets the view's date to the base
 * month plus the page offset. An attached flag on the view, set when it is added and cleared in
 * destroyItem, decides whether the view is added now or on a posted pass.
 */
package net.daum.android.solmail.calendar.viewPager;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import net.daum.android.solmail.calendar.CalendarView;
import net.daum.android.solmail.calendar.ReminderDialog;
import net.daum.android.solmail.util.LogUtils;

public class CalendarViewPagerAdapter extends PagerAdapter {
	public static final int CENTER_POS = 0;
	/**
	 * Keyed by position modulo getRealCount(): positions 1, 4 and 7 share the view stored under
	 * key 1.
	 */
	HashMap<Integer, CalendarView> calendarViews = new HashMap<Integer, CalendarView>();
	ReminderDialog dialog;
	Calendar minCalendar = null;
	/**
	 * Given to a CalendarView only when that view is created, so it must be set before the first
	 * instantiateItem to reach every view.
	 */
	ReminderDialog.DateSelecteListener dateSelecteListener;

	public CalendarViewPagerAdapter(ReminderDialog dialog, Calendar minCalendar) {
		this.dialog = dialog;
		this.minCalendar = (Calendar) minCalendar.clone();
	}

	@Override
	public Object instantiateItem(final ViewGroup container, int arg2) {
		CalendarView calendarView;
		int realCount = arg2 % getRealCount();
		// CENTER_POS is 0, so the offset equals the position: position 5 uses key 2 and shows five
		// months after the base date.
		int offset = (arg2 - CENTER_POS);
		LogUtils.v("Calendar", "instantiateItem realCount:" + realCount + " posotion:" + arg2 + " offset:" + offset);

		if (calendarViews.get(realCount) == null) {
			calendarView = new CalendarView(container.getContext());
			calendarView.setDialog(dialog);
			calendarView.setSeleteDateListener(dateSelecteListener);
			calendarViews.put(realCount, calendarView);
		} else {
			calendarView = calendarViews.get(realCount);
		}

		// Recomputed on each call, so a reused view shows the month of its new position.
		calendarView.setCurrentDate(getDate(offset));

		// A view that is still attached is added again on the next message loop pass
		if (calendarView.isAttached()) {
			// The lambda needs an effectively final local, and calendarView is assigned in two
			// branches.
			final CalendarView tempView = calendarView;
			container.post(()->attachView(container, tempView));
		} else {
			((ViewPager)container).addView(calendarView, 0);
			calendarView.setAttached(true);
		}
		return calendarView;
	}

	private static void attachView(final ViewGroup container, CalendarView calendarView) {
		((ViewPager) container).addView(calendarView, 0);
		calendarView.setAttached(true);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		int realCount = position % getRealCount();
		int offset = (position - CENTER_POS);		

		LogUtils.v("Calendar", "destroyItem realCount:" + realCount + " posotion:" + position + " offset:" + offset);
		((ViewPager) container).removeView((View) object);
		((CalendarView) object).setAttached(false);
	}

	/**
	 * Starts from now, or from minCalendar when now is earlier, then adds offset months and
	 * returns epoch milliseconds; with minCalendar on 10 March and now on 1 February, offset 2
	 * gives 10 May.
	 */
	public long getDate(int offset) {
		Calendar defaultCalendar = Calendar.getInstance();
		defaultCalendar.setTime(new Date());

		Calendar calendar;

		if (defaultCalendar.before(minCalendar)) {
			calendar = (Calendar) minCalendar.clone();
			LogUtils.v("Calendar", "지정된 값으로 설정");
		} else {
			calendar = (Calendar) defaultCalendar.clone();
			LogUtils.v("Calendar", "현재로 설정");
		}

		calendar.add(Calendar.MONTH, offset);
		return calendar.getTime().getTime();
	}

	public CalendarView getItem(int pos) {
		int realCount = (pos) % getRealCount();
		return calendarViews.get(realCount);
	}

	public void setDateSelecteListener(ReminderDialog.DateSelecteListener listener) {
		this.dateSelecteListener = listener;
	}

	public void update () {
		for(CalendarView view:calendarViews.values()) {
			view.update();
		}
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	public int getRealCount () {
		// If the pager held more live pages than this, two of them would share one view.
		return 3;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Matches because instantiateItem returns the view itself as the page key.
		return (arg0 == arg1);
	}
}
