/*
 * Runs a bottom-sheet dialog where the user picks a day from a paged month calendar and a time
 * with AM/PM, hour and minute steppers, then stores and schedules a reminder for one mail message,
 * or deletes an existing one. onCreate binds the views, opens the pager on the month of the preset
 * date and copies that date's time into a TimeSelection; later clicks edit that TimeSelection, and
 * refreshViews redraws it and warns when the result lies in the past. Confirm merges the time into
 * selectedDate, writes it through ReminderDAO and hands the stored row to ReminderManager; a
 * listener hears whether a reminder was set or cleared.
 */
package net.daum.android.solmail.calendar;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.Calendar;
import java.util.Date;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.activity.read.ReadActivity;
import net.daum.android.solmail.calendar.viewPager.CalendarViewPagerAdapter;
import net.daum.android.solmail.db.ReminderDAO;
import net.daum.android.solmail.log.TrackedLogManager;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.service.reminder.ReminderManager;
import net.daum.android.solmail.service.reminder.ReminderModel;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.widget.FontProcessDialog;
import net.daum.android.solmail.widget.MailSnackbar;
import net.daum.mf.common.BuildSettings;

/**
 * Also acts as listener for pager pages, stepper clicks and stepper touches; hour and minute
 * steppers repeat while held.
 */
public class ReminderDialog extends FontProcessDialog
implements ViewPager.OnPageChangeListener, View.OnClickListener, View.OnTouchListener {

    @BindView(R.id.calendar_prev_button)  ImageView mLeft;
    @BindView(R.id.calendar_current_date) TextView mTitle;
    @BindView(R.id.calendar_next_button)  ImageView mRight;
    @BindView(R.id.btn_confirm)           TextView mConfirm;
    @BindView(R.id.btn_cancel)            TextView mCancel;
    @BindView(R.id.btn_layer)             LinearLayout mBtnLayer;

    @BindView(R.id.ampm_textview)         TextView mAmPm;
    @BindView(R.id.hour_textview)         TextView mHour;
    @BindView(R.id.min_textview)          TextView mMin;
    @BindView(R.id.up_btn_ampm)           ImageButton mAmPmUp;
    @BindView(R.id.down_btn_ampm)         ImageButton mAmPmDown;
    @BindView(R.id.up_btn_min)            ImageButton mMinUp;
    @BindView(R.id.down_btn_min)          ImageButton mMinDown;
    @BindView(R.id.up_btn_hour)           ImageButton mHourUp;
    @BindView(R.id.down_btn_hour)         ImageButton mHourDown;
    @BindView(R.id.status_text)           TextView mPastErrText;
    @BindView(R.id.calendar_date_pager)   ViewPager mPager;
    Unbinder unbinder;
    
    /**
     * Pager index of the month first shown; stays 0 unless the preset date lies after now.
     */
    int monthOffset = 0;
    /**
     * Shared with RepeatClickThread: set on touch down, cleared on up or cancel, and checked by
     * the thread's loop.
     */
    boolean pressing = false;
    /**
     * Day chosen in the calendar; its own time fields count only after getCandidate or
     * confirmSelection copies in the TimeSelection values.
     */
    Calendar selectedDate;
    Calendar today;
    CalendarViewPagerAdapter pagerAdapter;
    RepeatClickThread repeatThread;
    SMessage message;
    /**
     * Time being edited, kept apart from selectedDate so picking another day keeps the chosen
     * time.
     */
    TimeSelection time;
    OnReminderSetListener reminderSetListener;


    public ReminderDialog(Context context, Calendar selectedDate, SMessage message) {
        super(context, R.style.DialogSlideAnim);
        this.selectedDate = selectedDate;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // status bar color for Lollipop
        if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(getContext(), R.color.transparent));
        }
        
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setDimAmount(0.4f);
        setContentView(R.layout.calendar_dialog_layout);
        // Must follow setContentView, since the binding looks the views up in the window's decor
        // view.
        unbinder = ButterKnife.bind(this);
        
        today = Calendar.getInstance();
        if (selectedDate != null && today.before(selectedDate)) {
            int cy = selectedDate.get(Calendar.YEAR);
            int cm = selectedDate.get(Calendar.MONTH);

            int ty = today.get(Calendar.YEAR);
            int tm = today.get(Calendar.MONTH);
            LogUtils.v("Calendar", " candidate:" + cy + " m:" + cm + " today:" + ty + tm);
            // Months between the two dates. Example: today in month 11 of year Y, preset in month
            // 1 of year Y+1 gives (12Y+12+1) - (12Y+11) = 2, so the pager opens two pages ahead.
            monthOffset = (cy * 12 + cm) - (ty * 12 + tm);
        }   
        int index = 0 + monthOffset;
        pagerAdapter = new CalendarViewPagerAdapter(this, today);
        // The lambda parameter shadows the field; the date picked on a calendar page replaces
        // selectedDate and the views are redrawn.
        pagerAdapter.setDateSelecteListener(selectedDate -> ReminderDialog.this.setCandidate(selectedDate));
        mPager.setAdapter(pagerAdapter);
        
        mPager.setCurrentItem(index);
        mPager.addOnPageChangeListener(this);
        // The listener is added only after setCurrentItem, so onPageSelected is not run for the
        // first page; posting it calls it once the pager has laid out its pages, which fills in
        // the title.
        mPager.post(() -> ReminderDialog.this.selectPage(index));
        mConfirm.setOnClickListener(view -> ReminderDialog.this.confirmSelection(view));
        
        // 기존 예약이 있다면 취소 버튼 노출
        if (ReminderDAO.getInstance().hasAlarm(message)) {
            mCancel.setText(R.string.reminder_btn_cancel_alarm);
        } else {
            mCancel.setText(android.R.string.cancel);            
        }
        
        // Only hour and minute steppers get touch repeat; AM/PM answers single clicks only.
        mHourUp.setOnTouchListener(this);
        mHourDown.setOnTouchListener(this);
        mMinUp.setOnTouchListener(this);
        mMinDown.setOnTouchListener(this);
        // Without a preset date, the dialog starts from now.
        if (selectedDate == null) {
            selectedDate = (Calendar) today.clone();
        }
        time = new TimeSelection(selectedDate);
        refreshViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After this the bound view fields are null, so nothing may touch the views once the
        // dialog has stopped.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    public void onConfigureChanged(Configuration config) {
        dismiss();
    }

    public Calendar getCandidate() {
        // Writes the edited time into selectedDate in place and returns that same object, not a
        // copy.
        selectedDate.set(Calendar.AM_PM, time.amPm);
        selectedDate.set(Calendar.HOUR, time.hour);
        selectedDate.set(Calendar.MINUTE, time.minute);
        return selectedDate;
    }
    
    public void setReminderRegisterCallback(OnReminderSetListener listener) {
        this.reminderSetListener = listener;
    }
    
    private void setCandidate(Calendar selectedDate) {
        this.selectedDate = selectedDate;
        refreshViews();
    }

    private void selectPage(int pageNum) {
        onPageSelected(pageNum);
    }

    /**
     * Seconds and milliseconds are cleared so the reminder fires on the exact minute shown.
     */
    private void confirmSelection(View v) {
        selectedDate.set(Calendar.AM_PM, time.amPm);
        selectedDate.set(Calendar.HOUR, time.hour);
        selectedDate.set(Calendar.MINUTE, time.minute);
        selectedDate.set(Calendar.SECOND, 0);
        selectedDate.set(Calendar.MILLISECOND, 0);   
        
        // 과거 시간은 예약알람을 걸수 없다.
        if (System.currentTimeMillis() > selectedDate.getTime().getTime()) {
            MailSnackbar.getInstance().snackbar(null, getContext().getString(R.string.status_reminder_time_is_past), null, 0, null);
            return;
        } else {
            // The -1L id passes to the DAO insert; the row used for scheduling is reloaded just
            // below.
            ReminderModel model = new ReminderModel(-1L,
                    message.getAccountId(),
                    message.getFolderId(), 
                    message.getId(), 
                    selectedDate.getTime().getTime(),
                    message.getSubject(),
                    false,
                    message.getPreviewText(), 
                    message.getMailId());
            
            long result = ReminderDAO.getInstance().insert(getContext(), model);
            // On a result of -2L nothing is scheduled, yet the listener below is still told true
            // and the dialog closes.
            if (result != -2L) {
                // Reads the row back from the DAO so ReminderManager gets the model as stored.
                ReminderModel insertedModel = ReminderDAO.getInstance().getCurrentModel(getContext(), message);
                if (insertedModel != null) {
                    TrackedLogManager.sendClick("MAIN_MANGO", ReadActivity.class.getSimpleName(), "reminder set");
                    ReminderManager.getInstance().setReminder(getContext(), insertedModel);
                }
            }
        }
        if ( reminderSetListener != null ) {
            reminderSetListener.onReminderSet(true);
        }
        dismiss();
    }

    /**
     * Builds a fresh Calendar from selectedDate's year, month and day plus the edited time,
     * leaving selectedDate unchanged, so refreshViews can test the choice without mutating it.
     */
    private Calendar buildCalendar(TimeSelection time) {
        Calendar cal = Calendar.getInstance();
        cal.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));
        cal.set(Calendar.AM_PM, time.amPm);
        cal.set(Calendar.HOUR, time.hour);
        cal.set(Calendar.MINUTE, time.minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    private void refreshViews() {
        long nowTime = new Date().getTime();
        // A chosen moment before now turns the time red, shows the past-time notice and hides the
        // button row; otherwise normal colours return.
        if (buildCalendar(time).getTime().getTime() < nowTime) {
            mPastErrText.setVisibility(View.VISIBLE);
            mAmPm.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.mail_text_reminder_past, null));
            mHour.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.mail_text_reminder_past, null));
            mMin.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.mail_text_reminder_past, null));
            
            mBtnLayer.setVisibility(View.GONE);
        } else {
            mPastErrText.setVisibility(View.GONE);
            mAmPm.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.mail_text_normal, null));
            mHour.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.mail_text_normal, null));
            mMin.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.mail_text_normal, null));
            
            mBtnLayer.setVisibility(View.VISIBLE);
        }
        
        mAmPm.setText(time.amPm == Calendar.AM ? R.string.am : R.string.pm);
        // Hour is held as 0 to 11 like Calendar.HOUR, so 0 is shown as 12; e.g. hour 0 with PM
        // reads "12" PM.
        mHour.setText(String.format("%02d", (time.hour == 0 ? 12 : time.hour)));
        mMin.setText(String.format("%02d", time.minute));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Handler handler = MailApplication.getInstance().getApplicationHandler();
        switch (event.getAction()) {
            // Each press starts a new thread that repeats the click while the finger stays down.
            case MotionEvent.ACTION_DOWN:
                pressing = true;
                repeatThread = new RepeatClickThread(v, handler);
                repeatThread.start();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Check RepeatClickThread.run()
                pressing = false;
                // The flag ends the loop, and interrupt cuts short a sleep already in progress so
                // no extra click follows the release.
                repeatThread.stopped = true;
                repeatThread.interrupt();
                break;
        }
        // Returning false leaves the event unconsumed, so the button's normal click still fires
        // once per tap.
        return false;
    }

    /**
     * Waits 1000 ms after the press, then posts a click every 200 ms until released; clicks go
     * through the application handler so onClick runs on that handler's thread, not on this one.
     */
    final class RepeatClickThread extends Thread {
        int delayMs = 1000;
        View view;
        Handler handler;
        boolean stopped = false;

        public RepeatClickThread(View v, Handler handler) {
            this.view = v;
            this.handler = handler;
        }

        @Override
        public final void run() {
            while (pressing && !stopped) {
                try {
                    Thread.sleep(delayMs);
                    handler.post(RepeatClickThread.this::performClick);
                    // Only the first wait is long; every later repeat waits 200 ms.
                    delayMs = 200;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        private void performClick() {
            // Calls onClick directly, skipping the debouncing listener installed by the view
            // binding.
            ReminderDialog.this.onClick(view);
        }
    }

    @OnClick({R.id.calendar_next_button, R.id.calendar_prev_button, R.id.btn_cancel, 
            R.id.down_btn_hour, R.id.down_btn_min, R.id.down_btn_ampm,
            R.id.up_btn_hour, R.id.up_btn_min, R.id.up_btn_ampm})
    @Override
    public void onClick(View v) {
        // Prev and next move the pager by one page, which in turn fires onPageSelected to update
        // the title.
        int position = mPager.getCurrentItem();
        if (mRight.equals(v)) {
            mPager.setCurrentItem(++position);
        } else if (mLeft.equals(v)) {
            mPager.setCurrentItem(--position);
        } else if (mAmPmUp.equals(v) || mAmPmDown.equals(v)) {
            time.toggleAmPm();
            refreshViews();
        } else if (mHourUp.equals(v)) {
            TimeSelection time = this.time;
            // Rolling past 11 flips AM/PM and wraps to 0. Example: 11 AM up becomes hour 0 PM,
            // shown as 12 PM.
            ++time.hour;
            if (time.hour == 12) {
                time.toggleAmPm();
                time.hour = 0;
            }
            refreshViews();
        } else if (mHourDown.equals(v)) {
            TimeSelection time = this.time;
            --time.hour;
            // Going below 0 flips AM/PM and wraps to 11. Example: 0 PM (12 PM) down becomes 11 AM.
            if (time.hour < 0) {
                time.toggleAmPm();
                time.hour = 11;
            }
            refreshViews();
        } else if (mMinUp.equals(v)) {
            TimeSelection time = this.time;
            // for debug
            if (BuildSettings.getInstance().isDebug()) {
                ++time.minute;
            } else {
                // Release builds step minutes by ten, matching the rounding in TimeSelection;
                // debug builds step by one.
                time.minute += 10;
            }
            
            // Minutes wrap on their own without carrying into the hour: 50 plus 10 gives 0 with
            // the hour unchanged.
            if (time.minute >= 60) {
                time.minute = 0;
            }
            refreshViews();
        } else if (mMinDown.equals(v)) {
            TimeSelection time = this.time;
            // for debug
            if (BuildSettings.getInstance().isDebug()) {
                --time.minute;
            } else {
                time.minute -= 10;
            }
            
            // Wraps to the last step: release 0 minus 10 gives 50, debug 0 minus 1 gives 59, again
            // without changing the hour.
            if (time.minute < 0) {
                // for debug
                if (BuildSettings.getInstance().isDebug()) {
                    time.minute = 59;
                } else {
                    time.minute = 50;
                }
            }
            refreshViews();
        } else if (mCancel.equals(v)) {
            // 취소 버튼으로 예약 삭제 가능
            if (ReminderDAO.getInstance().hasAlarm(message)) {
                ReminderModel model = ReminderDAO.getInstance().getCurrentModel(getContext(), message);
                if (model != null) {
                    TrackedLogManager.sendClick("MAIN_MANGO", ReadActivity.class.getSimpleName(), "reminder cancel");
                    // Cancels the scheduled reminder first, then removes its stored row.
                    ReminderManager.getInstance().cancelReminder(getContext(), model);
                    ReminderDAO.getInstance().delete(getContext(), model);                    
                }
                refreshViews();
                if ( reminderSetListener != null ) {
                    reminderSetListener.onReminderSet(false);
                }
            }
            // The dialog closes whether or not a reminder existed.
            dismiss();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Title shows the year and month of the page's own calendar; Calendar.MONTH counts from 0,
        // hence the +1.
        CalendarViewPagerAdapter adapter = (CalendarViewPagerAdapter)mPager.getAdapter();
        CalendarView view = adapter.getItem(position);
        // A page the adapter cannot return yet is skipped, leaving title and adapter unchanged.
        if (view != null) {
            mTitle.setText(String.format(getContext().getResources().getString(R.string.calendar_date_format),
                    view.getCurrentDate().get(Calendar.YEAR),
                    view.getCurrentDate().get(Calendar.MONTH) + 1));
            pagerAdapter.update();
        }
    }

    public Calendar getCurrentSelectDate() {
        return selectedDate;
    }
    
    public interface OnReminderSetListener {
        void onReminderSet(boolean isSet);
    }

    public interface DateSelecteListener {
        void onDateSelected(Calendar calendar);
    }
    
    /**
     * Twelve-hour time as Calendar stores it: amPm is Calendar.AM or PM, hour 0 to 11, minute 0 to
     * 59.
     */
    final class TimeSelection {
        int amPm;
        int hour;
        int minute;

        public TimeSelection(Calendar source) {
            amPm = source.get(Calendar.AM_PM);
            hour = source.get(Calendar.HOUR);
            minute = source.get(Calendar.MINUTE);
            // minute to round of ten
            minute = (minute / 10) * 10;
        }

        final void toggleAmPm() {
            if (amPm == Calendar.AM) {
                amPm = Calendar.PM;
            } else {
                amPm = Calendar.AM;
            }
        }
    }

}
