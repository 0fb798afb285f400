/*
 * Feeds a ViewPager an effectively endless run of month pages while cycling only three
 * CalendarView instances, cached in viewCache by position modulo 3. instantiateItem reuses or
 * builds the view for a slot and points it at a base month shifted by the position. It then either
 * adds the view to the pager or posts a DispatchRunnable if the recycled view is still attached.
 * destroyItem removes the view and clears its flag. dialog and selectListener must be set before
 * the first page is built, because only newly created views receive them.
 */
package calendar;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.reminder.ReminderTimeDialog;
import app.reminder.SelectDateListener;
import app.ui.Logger2;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import net.daum.android.mail.read.reminder.calendar.CalendarView;

import task.dispatch.DispatchRunnable;

public final class CalendarPagerAdapter extends PagerAdapter {
    public ReminderTimeDialog dialog;
    public SelectDateListener selectListener;
    /**
     * Keys are the autoboxed Integers 0, 1 and 2; values are CalendarViews.
     */
    public HashMap viewCache;
    public Calendar minDate;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
            // Position 7 maps to slot 1, so pages 1, 4 and 7 all share one view.
            int realCount = position % 3;
            Logger2.printLog(Log.VERBOSE, "Calendar", "instantiateItem realCount:" + realCount + " posotion:" + position + " offset:" + position);
            CalendarView calendarView = (CalendarView) viewCache.get(realCount);
            if (calendarView == null) {
                    calendarView = new CalendarView(container.getContext());
                    calendarView.setDialog(dialog);
                    calendarView.setSeleteDateListener(selectListener);
                    viewCache.put(realCount, calendarView);
            }

            Calendar current = Calendar.getInstance();
            current.setTime(new Date());
            Calendar target;
            //최소값보다 더 과거 날짜일때 처리
            if (current.before(minDate)) {
                    // If minDate is null, Calendar.before returns false and today is used as the
                    // base.
                    target = (Calendar) minDate.clone();
                    Logger2.printLog(Log.VERBOSE, "Calendar", "지정된 값으로 설정");
            } else {
                    target = (Calendar) current.clone();
                    Logger2.printLog(Log.VERBOSE, "Calendar", "현재로 설정");
            }

            // Each position shifts the base by that many months: a March base and position 5 give
            // August, and Calendar rolls the year over when needed.
            target.add(Calendar.MONTH, position);
            calendarView.setCurrentDate(target.getTime().getTime());
            calendarView.adapter.notifyDataSetChanged();
            // A recycled slot whose earlier page is still in the container is already a child, so
            // it is not added again; otherwise it is inserted and flagged as attached.
            if (calendarView.attached) {
                    container.post(new DispatchRunnable(18, container, calendarView));
            } else {
                    ((ViewPager) container).addView(calendarView, 0);
                    calendarView.setAttached(true);
            }

            return calendarView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
            int offset = position;
            int realPos = position % 3;
            Logger2.printLog(Log.VERBOSE, "Calendar", "destroyItem realCount:" + realPos + " posotion:" + position + " offset:" + offset);
            ((ViewPager) container).removeView((View) object);
            ((CalendarView) object).setAttached(false);
    }

    @Override
    public int getCount() {
            // Integer.MAX_VALUE pages make the pager act as unbounded, and positions only move
            // forward from the base month.
            return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
            return view == object;
    }

    @Override
    public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
            // Every cached view's inner adapter is refreshed at the start of each pager update,
            // not only the view being instantiated.
            Iterator iterator = viewCache.values().iterator();

            while (iterator.hasNext()) {
                    ((CalendarView) iterator.next()).adapter.notifyDataSetChanged();
            }

    }


}
