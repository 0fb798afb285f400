/*
 * Shows a bottom-anchored dialog that invites the user to open push notification settings, at most
 * until the user answers it once. The static show method displays it only if no copy is already
 * showing, a stored preference flag is still false, and the app version code equals a fixed
 * target. The two buttons report a result code through the listener, and the listener opens
 * settings or logs a decline and then sets the flag. The static instance tracks the dialog on
 * screen and is cleared when it is dismissed.
 */
package net.daum.android.solmail.dialog.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import net.daum.android.solmail.AppProperties;
import net.daum.android.solmail.BaseFragmentActivity;
import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.PreferenceUtils;
import net.daum.android.solmail.widget.FontProcessDialog;
import net.daum.mf.common.BuildSettings;

public class PushSettingEventDialog extends FontProcessDialog {
    /**
     * Shared by every call to show: it is set when a dialog is created, cleared by the dismiss
     * listener, and checked so that a second dialog cannot open while one is showing.
     */
    static PushSettingEventDialog instance;
    PushSettingUpateEventListener listener;
    Unbinder unbinder;

    public PushSettingEventDialog(Context context, PushSettingUpateEventListener listener) {
        super(context, R.style.DialogSlideAnim);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar settings apply only on API level 21 exactly: the window draws the bar
        // background itself, and that background is made transparent.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(getContext(), R.color.transparent));
        }
        // Places the dialog at the bottom of the screen on a transparent background and dims the
        // content behind it to 40 percent.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setDimAmount(0.4f);
        setContentView(R.layout.event_push_setting_layout);
        // Binding has to follow setContentView because the views are looked up in the inflated
        // layout; the unbinder is kept for onStop.
        unbinder = ButterKnife.bind(this);
        // Only debug builds give the dismiss button the black_12 background color.
        if(BuildSettings.getInstance().isDebug()){
            findViewById(R.id.event_dismiss_btn).setBackgroundColor(
                    ResourcesCompat.getColor(getContext().getResources(), R.color.black_12, null));
        }
    }

    public interface PushSettingUpateEventListener{
        /**
         * result is 2 for the go-to-settings button and 1 for the dismiss button; v is the view
         * that was clicked.
         */
        void onEvent(int result, View v);
    }

    @OnClick({R.id.event_dismiss_btn, R.id.event_go_setting})
    public void onClick(View v) {
        // The listener runs before dismiss, and dismiss then triggers the dismiss listener, which
        // clears instance.
        if(v.getId() == R.id.event_go_setting) {
            listener.onEvent(2, v);
            dismiss();
        } else if(v.getId() == R.id.event_dismiss_btn) {
            listener.onEvent(1, v);
            dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The null check covers onStop running when onCreate never bound the views.
        if(unbinder != null) {
            unbinder.unbind();
        }
    }

    public static Dialog show(final BaseFragmentActivity activity) {
        // Returns null when any check blocks the dialog. For example, a version code equal to
        // SETTING_PUSH_UPDATE_VERSION, a false flag and no dialog showing lead to the dialog being
        // shown.
        if((instance != null && instance.isShowing()) || // 이벤트 다이얼로그 계속 중복호출 방지 showing check
           PreferenceUtils.getBooleanSharedPreference(activity, "new_feature_push_setting_update", false)||
           MailApplication.getInstance().getVersionCode() != AppProperties.SETTING_PUSH_UPDATE_VERSION){ // 타겟 버전 체크
            return null;
        }

        instance = new PushSettingEventDialog(activity, (result, v) -> onPushEventResult(activity, result, v));
        // Cancelling only logs the event and does not set the flag, so a cancelled dialog does not
        // count as answered.
        instance.setOnCancelListener(dialog -> onPushEventCancel(activity, dialog));
        instance.setOnDismissListener(dialog -> onPushEventDismiss(dialog));
        instance.show();
        return instance;
    }

    private static void onPushEventResult(final BaseFragmentActivity activity, int result, View v) {
        if(activity != null){
            // Result 2 opens the alarm account chooser with argument 1; any other value is logged
            // as a decline. Both paths then set the flag.
            if(result == 2){
                ActivityUtils.openAlarmAccountChooseActivity(activity, 1);
                activity.sendClick("pusheventDialog ok");
            } else {
                activity.sendClick("pusheventDialog no");
            }
            // 최초 1회 노출 통해 노출했다는 사실만 저장소에 기록하여 다음 실행부터 노출않되게함
            PreferenceUtils.putSharedPreference(activity, "new_feature_push_setting_update", true);
        }
    }

    private static void onPushEventCancel(BaseFragmentActivity activity, DialogInterface dialog) {
        if(activity != null){
            activity.sendClick("pusheventDialog cancel");
        }
    }

    private static void onPushEventDismiss(DialogInterface dialog) {
        // Clears the static instance so later show calls are not blocked by a dialog that is no
        // longer on screen.
        instance = null;
    }

}
