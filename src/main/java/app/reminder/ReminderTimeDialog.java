/*
 * Lets the user pick a reminder date on a paged month calendar and a time with step buttons for
 * one message. onCreate binds the views, opens the pager at selectedDate's month offset and seeds
 * the time state from selectedDate. Each step button then edits that state in onClick and calls
 * updateTimeText. updateTimeText rebuilds the full date-time, flags it when it is already past and
 * redraws the fields. Holding an hour or minute button starts a TickThread that shares the
 * touching flag with onTouch and keeps posting ticks to the main thread until release. Cancel
 * removes an existing reminder for the message, or otherwise just closes the dialog.
 */
package app.reminder;

import android.view.Gravity;
import android.view.Window;
import app.folder.DateFormats;
import app.folder.MailTextUtils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.runnable.ActionRunnable;
import androidx.core.content.res.ResourcesCompat;

import app.ui.Logger2;
import app.ui.MailStringUtils;

import app.dao.ReminderDao;

import app.notify.MessageKey;
import app.notify.TraceHolder;

import app.search.ui.ServiceLocator;

import util.MailUtils;

import app.listener.DispatchingClickListener;

import calendar.CalendarPagerAdapter;

import mail.sync4.MailHelper;

import mail.widget.ThemedDialog;

import android.os.Looper;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import net.daum.android.mail.MailApplication;
import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.read.reminder.calendar.CalendarView;

public final class ReminderTimeDialog extends ThemedDialog implements View.OnClickListener,
        ViewPager.OnPageChangeListener, View.OnTouchListener {
    /**
     * Message whose reminder is edited; ReminderDao is checked for it to choose both the cancel
     * button's label and what cancel does.
     */
    public SMessage message;
    public Calendar today;
    /**
     * Date the reminder is built from; it must be assigned before onCreate, which reads it without
     * a null check when seeding the time state.
     */
    public Calendar selectedDate;
    public CalendarPagerAdapter pagerAdapter;
    public TextView currentDateText;
    public TextView ampmText;
    public TextView hourText;
    public TextView minuteText;
    public ImageView nextButton;
    public ImageView prevButton;
    public TextView statusText;
    public View downAmpmButton;
    public View downHourButton;
    public View downMinuteButton;
    public TextView confirmButton;
    public TextView cancelButton;
    public LinearLayout buttonLayer;
    public ViewPager datePager;
    public View upAmpmButton;
    public View upHourButton;
    public View upMinuteButton;
    /**
     * Current 12-hour selection: amPm 0 for AM and 1 for PM, hour 0 to 11, minute 0 to 59; onClick
     * keeps each value in these ranges by wrapping.
     */
    public TimeState time;
    /**
     * Month offset of the first page shown, counted from today's month; it keeps its prior value,
     * 0 by default, unless onCreate finds selectedDate in the future.
     */
    public int initialPage;
    /**
     * Callback run with false after an existing reminder is removed; it may be null.
     */
    public kotlin.jvm.functions.Function1<Boolean, kotlin.Unit> parentFragment;
    /**
     * Set on touch down and cleared on up or cancel; TickThread reads it from its own thread to
     * decide when to stop.
     */
    public boolean touching;
    public TickThread refreshThread;

    /**
     * Combines selectedDate's year, month and day with the time state, zeroes seconds and
     * milliseconds, and compares the result with now. A past moment shows the status text, tints
     * the fields with the past colour and hides the button layer; otherwise all three are
     * reverted. With touch exploration on, the formatted moment is announced, with the past-status
     * string appended when it is past.
     */
    public final void updateTimeText() {
        long currentTime = new Date().getTime();
        final TimeState timeState = this.time;
        Calendar reminderCal = Calendar.getInstance();
        reminderCal.set(selectedDate.get(Calendar.YEAR),
                selectedDate.get(Calendar.MONTH),
                selectedDate.get(Calendar.DATE));
        // Setting AM_PM and then HOUR makes this 12-hour pair, not the instance's current hour of
        // day, decide the hour; amPm 1 with hour 3 gives 15:00.
        reminderCal.set(Calendar.AM_PM, timeState.amPm);
        reminderCal.set(Calendar.HOUR, timeState.hour);
        reminderCal.set(Calendar.MINUTE, timeState.minute);
        reminderCal.set(Calendar.SECOND, 0);
        reminderCal.set(Calendar.MILLISECOND, 0);
        // Compared in epoch milliseconds, so a moment earlier than now by any amount counts as
        // past.
        if (reminderCal.getTimeInMillis() < currentTime) {
            statusText.setVisibility(View.VISIBLE);
            ampmText.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.mail_text_reminder_past, null));
            hourText.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.mail_text_reminder_past, null));
            minuteText.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.mail_text_reminder_past, null));
            buttonLayer.setVisibility(View.GONE);
            if (MailUtils.isTouchExplorationEnabled(getContext())) {
                MailUtils.announceForAccessibility(getContext(), DateFormats.formatDateTime(reminderCal.getTimeInMillis()) + ", " + getContext().getString(R.string.status_reminder_time_is_past));
            }
        } else {
            statusText.setVisibility(View.GONE);
            ampmText.setTextColor(ResourcesCompat.getColor(getContext().getResources(), ServiceLocator.getInstance().resolveColorRes(getContext(), R.color.reminder_time_text_color), null));
            hourText.setTextColor(ResourcesCompat.getColor(getContext().getResources(), ServiceLocator.getInstance().resolveColorRes(getContext(), R.color.reminder_time_text_color), null));
            minuteText.setTextColor(ResourcesCompat.getColor(getContext().getResources(), ServiceLocator.getInstance().resolveColorRes(getContext(), R.color.reminder_time_text_color), null));
            buttonLayer.setVisibility(View.VISIBLE);
            if (MailUtils.isTouchExplorationEnabled(getContext())) {
                MailUtils.announceForAccessibility(getContext(), DateFormats.formatDateTime(reminderCal.getTimeInMillis()));
            }
        }
        // amPm 0 reads as AM and any other value as PM.
        ampmText.setText(this.time.amPm == 0 ? R.string.am : R.string.pm);
        // Hour 0 of the 12-hour clock is shown as 12.
        hourText.setText(MailTextUtils.formatWithLocale("%02d", (this.time.hour == 0) ? 12 : this.time.hour));
        minuteText.setText(MailTextUtils.formatWithLocale("%02d", this.time.minute));
    }

    /**
     * Handles the pager arrows, the step buttons and cancel; confirm gets its own listener in
     * onCreate. Each step edits the shared time state and then calls updateTimeText so that
     * colours, visibility and labels follow the new value.
     */
    @Override
    public final void onClick(View v) {
        // Arrows move one page from the current one; ViewPager clamps the index to the adapter's
        // page range.
        final int currentItem = this.datePager.getCurrentItem();
        if (this.nextButton.equals(v)) {
            this.datePager.setCurrentItem(currentItem + 1);
            return;
        }
        if (this.prevButton.equals(v)) {
            this.datePager.setCurrentItem(currentItem - 1);
            return;
        }
        // Both AM/PM buttons toggle, since there are only two values.
        if (this.upAmpmButton.equals(v) || this.downAmpmButton.equals(v)) {
            TimeState timeState = this.time;
            if (timeState.amPm == 0) {
                timeState.amPm = 1;
            } else {
                timeState.amPm = 0;
            }
            this.updateTimeText();
            return;
        }
        if (this.upHourButton.equals(v)) {
            TimeState timeState = this.time;
            // Stepping past 11 wraps to 0 and flips the half-day, so 11 AM plus one becomes 0 PM,
            // shown as 12 PM; the selected date never changes here.
            if (++timeState.hour == 12) {
                if (timeState.amPm == 0) {
                    timeState.amPm = 1;
                } else {
                    timeState.amPm = 0;
                }
                timeState.hour = 0;
            }
            this.updateTimeText();
            return;
        }
        if (this.downHourButton.equals(v)) {
            TimeState timeState = this.time;
            // Stepping below 0 wraps to 11 and flips the half-day, so 0 AM, shown as 12 AM, minus
            // one becomes 11 PM on the same date.
            if (--timeState.hour < 0) {
                if (timeState.amPm == 0) {
                    timeState.amPm = 1;
                } else {
                    timeState.amPm = 0;
                }
                timeState.hour = 11;
            }
            this.updateTimeText();
            return;
        }
        if (this.upMinuteButton.equals(v)) {
            TimeState timeState = this.time;
            // Steps by one minute when MailApplication.debugForceLog is set and by ten otherwise;
            // 60 or more resets to 0 with no carry into the hour, so 50 plus 10 gives 0.
            if (MailApplication.debugForceLog) {
                timeState.minute = timeState.minute + 1;
            } else {
                timeState.minute = timeState.minute + 10;
            }
            if (timeState.minute >= 60) {
                timeState.minute = 0;
            }
            this.updateTimeText();
            return;
        }
        if (this.downMinuteButton.equals(v)) {
            TimeState timeState = this.time;
            if (MailApplication.debugForceLog) {
                timeState.minute = timeState.minute - 1;
            } else {
                timeState.minute = timeState.minute - 10;
            }
            // Below 0 wraps to the last step value, 59 in one-minute mode and 50 in ten-minute
            // mode, again without touching the hour.
            if (timeState.minute < 0) {
                if (MailApplication.debugForceLog) {
                    timeState.minute = 59;
                } else {
                    timeState.minute = 50;
                }
            }
            this.updateTimeText();
            return;
        }
        // Cancel matches the label set in onCreate: for a message with a stored reminder it
        // removes that reminder, and otherwise it only closes. Both paths record a tracking event
        // and dismiss.
        if (this.cancelButton.equals(v)) {
            ReminderDao dao = ReminderDao.INSTANCE;
            if (dao.contains2(this.message)) {
                this.getContext();
                // If no key is found, the tracking, cancel and delete steps are skipped, but the
                // redraw and the callback still run.
                MessageKey messageKey = dao.find(this.message);
                if (messageKey != null) {
                    MailHelper.getTaskManager().trackContextEvent(this.getContext(), "리마인더_설정_해제");
                    // The scheduled alert is cancelled before the stored record is deleted, and
                    // both steps use the same key.
                    TraceHolder.tracer.cancel(this.getContext(), messageKey);
                    dao.delete(this.getContext(), messageKey);
                }
                this.updateTimeText();
                // Tells the owner the message no longer has a reminder.
                if (this.parentFragment != null) {
                    kotlin.jvm.functions.Function1<Boolean, kotlin.Unit> fragment = this.parentFragment;
                    fragment.invoke(false);
                }
            } else {
                MailHelper.getTaskManager().trackContextEvent(this.getContext(), "리마인더_설정_취소");
            }
            this.dismiss();
        }
    }

    public ReminderTimeDialog(final Context context, final int n) {
        super(context, n);
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Without a window nothing below can be styled or inflated, so the dialog closes at once.
        if (this.getWindow() == null) {
            this.dismiss();
            return;
        }
        // Android requires window features to be requested before setContentView and throws
        // otherwise.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setGravity(Gravity.BOTTOM);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.getWindow().setDimAmount(0.4f);
        this.setContentView(R.layout.calendar_dialog_layout);
        this.currentDateText = (TextView) this.findViewById(R.id.calendar_current_date);
        this.datePager = (ViewPager) this.findViewById(R.id.calendar_date_pager);
        this.prevButton = (ImageView) this.findViewById(R.id.calendar_prev_button);
        this.nextButton = (ImageView) this.findViewById(R.id.calendar_next_button);
        this.confirmButton = (TextView) this.findViewById(R.id.btn_confirm);
        this.cancelButton = (TextView) this.findViewById(R.id.btn_cancel);
        this.buttonLayer = (LinearLayout) this.findViewById(R.id.btn_layer);
        this.ampmText = (TextView) this.findViewById(R.id.ampm_textview);
        this.hourText = (TextView) this.findViewById(R.id.hour_textview);
        this.minuteText = (TextView) this.findViewById(R.id.min_textview);
        this.upAmpmButton = this.findViewById(R.id.up_btn_ampm);
        this.downAmpmButton = this.findViewById(R.id.down_btn_ampm);
        this.upMinuteButton = this.findViewById(R.id.up_btn_min);
        this.downMinuteButton = this.findViewById(R.id.down_btn_min);
        this.upHourButton = this.findViewById(R.id.up_btn_hour);
        this.downHourButton = this.findViewById(R.id.down_btn_hour);
        this.statusText = (TextView) this.findViewById(R.id.status_text);
        // Confirm is left out because it gets its own listener below; the loop bound 9 must keep
        // matching the array length.
        final int[] array = {R.id.calendar_next_button, R.id.calendar_prev_button, R.id.btn_cancel, R.id.up_btn_ampm, R.id.down_btn_ampm, R.id.up_btn_hour, R.id.down_btn_hour, R.id.up_btn_min, R.id.down_btn_min};
        for (int i = 0; i < 9; ++i) {
            this.findViewById(array[i]).setOnClickListener(this);
        }
        this.today = Calendar.getInstance();
        // Open the pager on the month of the selected date when it lies ahead.
        if (this.selectedDate != null && this.today.before(this.selectedDate)) {
            final int selectedYear = this.selectedDate.get(Calendar.YEAR);
            final int selectedMonth = this.selectedDate.get(Calendar.MONTH);
            final int todayYear = this.today.get(Calendar.YEAR);
            Logger2.debug("Calendar", " candidate:" + selectedYear + " m:" + selectedMonth + " today:" + todayYear + this.today.get(Calendar.MONTH));
            // Counts months from today's month. For example, selected month 1 of year Y against
            // today's month 10 of year Y-1 gives (12Y+1) - (12(Y-1)+10) = 3, so the pager opens
            // three pages ahead.
            this.initialPage = selectedYear * 12 + selectedMonth - (todayYear * 12 + this.today.get(Calendar.MONTH));
        }
        final int initialPage = this.initialPage;
        final Calendar today = this.today;
        CalendarPagerAdapter adapter = new CalendarPagerAdapter();
        adapter.viewCache = new HashMap<>();
        adapter.dialog = this;
        // The adapter gets a clone of today as its lower bound, so later changes to the today
        // field do not move it.
        adapter.minDate = (Calendar) today.clone();
        this.pagerAdapter = adapter;
        // Taps on a date come back through SelectDateListener, which holds this dialog.
        adapter.selectListener = new SelectDateListener(this);
        this.datePager.setAdapter(adapter);
        // The page is set before this dialog is added as a change listener, so this first
        // selection does not call onPageSelected.
        this.datePager.setCurrentItem(initialPage);
        this.datePager.addOnPageChangeListener(this);
        // Queued on the pager's message queue, so it runs only after onCreate returns.
        this.datePager.post(new ActionRunnable(this, initialPage, 6));
        this.confirmButton.setOnClickListener(new DispatchingClickListener(this, 22));
        // The label depends on the same ReminderDao check that onClick makes when cancel is
        // tapped.
        if (ReminderDao.INSTANCE.contains2(this.message)) {
            this.cancelButton.setText(R.string.reminder_btn_cancel_alarm);
        }
        else {
            this.cancelButton.setText(android.R.string.cancel);
        }
        // Only the hour and minute buttons get hold-to-repeat handling; AM/PM changes once per
        // tap.
        this.upHourButton.setOnTouchListener(this);
        this.downHourButton.setOnTouchListener(this);
        this.upMinuteButton.setOnTouchListener(this);
        this.downMinuteButton.setOnTouchListener(this);
        final Calendar selectedDate = this.selectedDate;
        TimeState timeState = new TimeState();
        // Calendar.HOUR runs from 0 to 11, matching the range that onClick keeps.
        timeState.amPm = selectedDate.get(Calendar.AM_PM);
        timeState.hour = selectedDate.get(Calendar.HOUR);
        // A minute of 37 becomes 30 after the rounding below, so the ten-minute steps stay on
        // whole tens.
        timeState.minute = selectedDate.get(Calendar.MINUTE);
        // Round down to the 10-minute step.
        timeState.minute = timeState.minute / 10 * 10;
        this.time = timeState;
        // Draws the initial fields and past state before the dialog is shown.
        this.updateTimeText();
    }

    @Override
    public final void onPageScrollStateChanged(final int n) {
    }

    @Override
    public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }

    /**
     * Looks up the cached view by position % 3, so page 7 uses key 1. It writes that view's year
     * and one-based month into the header and tells every cached month view's adapter to rebind.
     * The header is announced even when no view is cached, in which case the previous text is
     * read.
     */
    @Override
    public final void onPageSelected(final int position) {
        final CalendarView view = (CalendarView) ((CalendarPagerAdapter) this.datePager.getAdapter()).viewCache.get(position % 3);
        if (view != null) {
            this.currentDateText.setText(MailStringUtils.getTemplateSpanned(this.getContext(), R.string.calendar_date_format, view.getCurrentDate().get(Calendar.YEAR), view.getCurrentDate().get(Calendar.MONTH) + 1));
            for (final Object calendarView : this.pagerAdapter.viewCache.values()) {
                ((CalendarView) calendarView).adapter.notifyDataSetChanged();
            }
        }
        MailUtils.announceForAccessibility(this.getContext(), this.currentDateText.getText());
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * Returning false leaves the event unconsumed, so the normal click still fires and a single
     * tap gives exactly one step through onClick.
     */
    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        // A new main-looper Handler is made for every event, but only the one created on down is
        // handed to a thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        switch (motionEvent.getAction()) {
            // Down starts a TickThread that repeats the step while touching stays true.
            case MotionEvent.ACTION_DOWN: {
                this.touching = true;
                (this.refreshThread = new TickThread(this, view, mainHandler)).start();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            // Up and cancel clear the flag, mark the thread stopped and interrupt its sleep so it
            // exits without another tick.
            case MotionEvent.ACTION_UP: {
                this.touching = false;
                // Relies on an earlier ACTION_DOWN on this dialog having created refreshThread.
                this.refreshThread.stopped = true;
                this.refreshThread.interrupt();
                break;
            }
        }
        return false;
    }
}
