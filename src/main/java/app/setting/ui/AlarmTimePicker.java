package app.setting.ui;

import app.folder.MailTextUtils;
import app.ui.Logger2;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.res.ResourcesCompat;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.setting.activity.MailNotiBlockTimeSettingActivity;

/**
 * The Alarm Time Picker dialog handler.
 */
public final class AlarmTimePicker implements DialogInterface.OnDismissListener, TimePickerDialog.OnTimeSetListener {
    /**
     * The picker target value for the start time; any other value picks the end time
     */
    public static final int PICK_START_TIME = 1;

    /**
     * This must be set before showPicker, which takes the theme, resources and dialog owner from
     * it.
     */
    public Context context;

    /**
     * The selected "from" time picker's value
     */
    public String startTime;

    /**
     * The selected "to" time picker's value
     */
    public String endTime;

    /***
     * The dialog instance
     */
    public TimePickerDialog dialog;

    /**
     * The listener notified of the picked time
     */
    public MailNotiBlockTimeSettingActivity activity;

    /**
     * The target requester's id, "from" or "to"
     */
    public int pickerTarget;

    /**
     * This is registered in showPicker but does nothing. The dialog reference is kept after
     * dismissal, so showPicker decides by isShowing whether to open a new picker.
     */
    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
    }

    @Override
    public final void onTimeSet(TimePicker timePicker, int hour, int minute) {
        // The time is zero-padded, so hour 9 and minute 5 give "09:05", which showPicker can split
        // back on ':'.
        String time = MailTextUtils.formatWithLocale("%02d:%02d", hour, minute);
        if (pickerTarget == PICK_START_TIME) {
            startTime = time;
        } else {
            endTime = time;
        }
        // The listener given to showPicker is the block-time screen: its field shows the time
        // and the range is saved at once.
        MailNotiBlockTimeSettingActivity settingActivity = activity;
        if (pickerTarget == PICK_START_TIME) {
            settingActivity.startTimeView.setText(time);
        } else {
            settingActivity.endTimeView.setText(time);
        }
        settingActivity.savePushDenySettings();
    }

    /**
     * Show the time picker
     *
     * @param time            time to show, as "HH:mm"
     * @param componentParent The listener notified of the picked time
     */
    public final void showPicker(String time, MailNotiBlockTimeSettingActivity componentParent) {
        // A call is ignored while a picker is already on screen, so repeated taps don't stack
        // dialogs, and the stored listener then stays unchanged.
        if (dialog == null || !dialog.isShowing()) {
            // The time is expected as "HH:mm". Text without ':' throws at tokens[1], while
            // non-numeric parts open the picker at 0.
            String[] tokens = time.split(":");
            Context context = this.context;
            ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.DatePickerTheme);
            TimePickerDialog timePickerDialog = new TimePickerDialog(themedContext
                    , this, parseIntSilently(tokens[0]), parseIntSilently(tokens[1]), false);
            dialog = timePickerDialog;
            timePickerDialog.setOnDismissListener(this);
            dialog.show();
            // This looks up the framework's negative button by name. That button exists only after
            // show(), so this lookup must follow it.
            int res = context.getResources().getIdentifier("button2", "id", "android");
            View view = dialog.findViewById(res);
            if (view instanceof Button) {
                Button button = (Button) view;
                button.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.black_25, null));
            }
            // The listener is stored after show, and onTimeSet reads it when the user confirms.
            activity = componentParent;
        }
    }

    /**
     * Parses an int, logging and returning 0 on malformed input
     */
    private static int parseIntSilently(String value) {
        // Malformed text is logged and becomes 0, so a bad time still opens the picker instead of
        // crashing.
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            Logger2.error("AlarmTimePicker", "parseIntSilently", e);
            return 0;
        }
    }
}
