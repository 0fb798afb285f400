/*
 * Holds an account's push do-not-disturb window as two 24-hour "HH:mm" strings and lets the user
 * edit either end in a 12-hour TimePickerDialog. The constructor and refreshUpdateTime load the
 * window from the account settings. setAlarmDenyStartTime or setAlarmDenyEndTime records which end
 * is being edited in requestType and opens the dialog. onTimeSet then stores the picked time in
 * memory and reports it through the stored TextUpdateListener, while the converted getters format
 * either end for display.
 */
package net.daum.android.solmail.activity.setting;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import net.daum.android.solmail.R;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SStringUtils;

import org.apache.commons.lang.StringUtils;

public class AlarmTimePicker implements TimePickerDialog.OnTimeSetListener, DialogInterface.OnDismissListener {

    public enum RequestType {
        TYPE_START,
        TYPE_END
    }

    interface TextUpdateListener {
        void onUpdate(RequestType requestType, String text);
    }

    Context context;
    Account account;
    RequestType requestType;

    String denyStartTime;
    String denyEndTime;

    private TimePickerDialog timePickerDialog;
    TextUpdateListener listener;

    public AlarmTimePicker(Context context, Account account) {
        this.context = context;
        this.account = account;
        refreshUpdateTime();
    }

    public void refreshUpdateTime() {
        // A blank stored value falls back to the default string resource. The value must be at
        // least 11 characters: characters 0–4 are the start time, character 5 is a separator that
        // is skipped, and 6–10 are the end time, each as HH:mm.
        String pushDenyTime = account.getSettings().getPushDenyTime();
        if (StringUtils.isBlank(pushDenyTime)) {
            pushDenyTime = context.getResources().getString(R.string.setting_push_deny_default);
        }

        // START ~ END
        this.denyStartTime = pushDenyTime.substring(0, 5);
        this.denyEndTime = pushDenyTime.substring(6, 11);
    }


    // 12H 변환
    public String convertTo12HSimpleTimeFormat(String time) {
        // Expects a colon-separated pair; a non-numeric part becomes 0, so "09:30" gives 9 and 30
        // while "xx:30" gives 0 and 30.
        String[] convertedTime = time.split(":");
        return SStringUtils.get12HourTimeStr(context, parseIntOrZero(convertedTime[0]), parseIntOrZero(convertedTime[1]));
    }

    // 24H getter
    public String getAlarmDenyStartTime() {
        return denyStartTime;
    }

    public String getAlarmDenyEndTime() {
        return denyEndTime;
    }

    // 12H getter
    public String getAlarmDenyStartTimeConverted() {
        return convertTo12HSimpleTimeFormat(denyStartTime);
    }

    public String getAlarmDenyEndTimeConverted() {
        return convertTo12HSimpleTimeFormat(denyEndTime);
    }

    // 시작시간 설정
    public void setAlarmDenyStartTime(TextUpdateListener listener) {
        requestType = RequestType.TYPE_START;
        showTimePicker(denyStartTime, listener);
    }

    // 종료시간 설정
    public void setAlarmDenyEndTime(TextUpdateListener listener) {
        requestType = RequestType.TYPE_END;
        showTimePicker(denyEndTime, listener);
    }

    /**
     * Logs a parse failure and returns 0 instead of throwing, so a malformed stored time opens the
     * picker at hour or minute 0.
     */
    private static int parseIntOrZero(String s) {
        int result = 0;
        try {
            result = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            LogUtils.exception(e);
        }
        return result;
    }

    private void showTimePicker(String time, TextUpdateListener listener) {
        // A new dialog is built only when none is showing, so repeated taps don't stack dialogs;
        // the final false argument puts the picker in 12-hour mode.
        if (timePickerDialog == null || !timePickerDialog.isShowing()) {
            String[] timeArray = time.split(":");
            timePickerDialog = new TimePickerDialog(new ContextThemeWrapper(context, R.style.DatePickerTheme), this
                    , parseIntOrZero(timeArray[0])
                    , parseIntOrZero(timeArray[1])
                    , false);

            timePickerDialog.setOnDismissListener(this);
            timePickerDialog.show();

            // Looks up the platform's button2 id, the dialog's negative button, after show()
            // because the buttons exist only once it is shown, and greys its text.
            int id = context.getResources().getIdentifier("button2", "id", "android");
            View button = timePickerDialog.findViewById(id);
            if (button != null && button instanceof Button) {
                ((Button)button).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.black_25, null));
            }

            // Stored only when a dialog was opened; onTimeSet calls it without a null check.
            this.listener = listener;
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int min) {
        // Zero-pads to the same HH:mm form that refreshUpdateTime produces; e.g. 7 and 5 give
        // "07:05".
        String selectedTime = String.format("%02d:%02d", hour, min);
        if (requestType == RequestType.TYPE_START) {
            denyStartTime = selectedTime;
        } else {
            denyEndTime = selectedTime;
        }

        listener.onUpdate(requestType, selectedTime);
    }

    public void dismissDialog() {
        // Does nothing if no dialog was ever created or it is already closed.
        if (timePickerDialog != null && timePickerDialog.isShowing()) {
            timePickerDialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
