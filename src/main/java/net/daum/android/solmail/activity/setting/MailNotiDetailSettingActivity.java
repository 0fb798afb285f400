/*
 * Shows and edits one account's mail notification options: vibrate, sound, ringtone name and
 * heads-up display. onCreate looks up the account from the "accountId" extra, binds the views and
 * calls updateSystemUi to copy the stored settings into the checkboxes. Later checkbox changes go
 * through onCheckedChanged to savePushSettings, which packs vibrate and sound into one push type.
 * On Android O and later each toggle row opens the system notification channel settings instead,
 * and PushSettingsHolder drops writes, so stored values are only read there. Activity results with
 * request codes 2060 and 2061 refresh the sound label or the whole screen.
 */
package net.daum.android.solmail.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Unbinder;

import net.daum.android.solmail.BaseFragmentActivity;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.activity.BaseSyncFragmentActivity;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SStringUtils;

public class MailNotiDetailSettingActivity extends BaseSyncFragmentActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Filled by ButterKnife.bind in onCreate and set back to null by unbind in onDestroy, so they
     * are usable only between those two calls.
     */
    @BindView(R.id.push_vibrate_check) protected CheckBox pushVibrateCheck;
    @BindView(R.id.push_sound_check) protected CheckBox pushSoundCheck;
    @BindView(R.id.push_headup_notification_check) protected CheckBox pushHeadsUpNotiCheck;
    @BindView(R.id.push_sound_name) protected TextView pushSoundNameBtn;
    @BindView(R.id.title) protected TextView title;
    Unbinder unbinder;
    private Account account;
    /**
     * Created in onCreate only after the account lookup succeeds; all reads and writes of the push
     * type and heads-up flag go through it.
     */
    private PushSettingsHolder pushSettings;

    // Settings are only written below Android O; newer versions use notification channels.
    final class PushSettingsHolder {
        Account account;

        public PushSettingsHolder(Account account) {
            this.account = account;
        }

        /**
         * Receives 0 to 3 from savePushSettings: 0 none, 1 vibrate, 2 sound, 3 both.
         */
        public final void setPushType2(int pushType) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                account.getSettings().setPushType(pushType);
            }
        }

        public final void setShowHeadsUpNotification2(boolean isShowHeadsUp) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                account.getSettings().setShowHeadsUpNotification(isShowHeadsUp);
            }
        }

        /**
         * Reads run on every Android version, so on O and later the screen still shows whatever
         * was stored before.
         */
        public final int getPushType2() {
            return account.getSettings().getPushType();
        }

        public final boolean isShowHeadsUpNotification2() {
            return account.getSettings().isShowHeadsUpNotification();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, which is looked up like any other id.
        long accountId = getIntent().getLongExtra("accountId", 0L);

        account = AccountManager.getInstance().getAccount(accountId);
        // Returning here skips setContentView and bind, so unbinder stays null and onDestroy has
        // to check it.
        if (account == null) {
            removeBackStack();
            finish();
            return;
        }
        pushSettings = new PushSettingsHolder(account);
        setContentView(R.layout.activity_setting_push);
        unbinder = ButterKnife.bind(this);
        title.setText(R.string.setting_noti_detail_setting_title);

        // The heads-up row is removed from the layout below Lollipop; its checkbox is still bound
        // and still read by savePushSettings.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.push_headup_notification).setVisibility(View.GONE);
        }
        // The setChecked calls inside fire the checkbox listeners, and onCheckedChanged ignores
        // them unless the activity state is RESUMED.
        updateSystemUi();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reports the final push type and heads-up flag as click events once the screen is
        // destroyed.
        sendClick("notification_alarm_type " + getAccount().getSettings().getPushType());
        sendClick("notification_alarm_headup " + getAccount().getSettings().isShowHeadsUpNotification());
        if (this.unbinder != null) {
            this.unbinder.unbind();
        }
    }

    @Override
    @OnClick({R.id.push_vibrate,
            R.id.push_sound,
            R.id.push_headup_notification,
            R.id.push_sound_name,
            R.id.prev_icon})
    public void onClick(View v) {
        // Below O, a tap on a row flips its checkbox, and that change reaches onCheckedChanged,
        // which saves; tapping the vibrate row with sound on turns type 3 into 2.
        switch (v.getId()) {
            case R.id.push_vibrate:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ActivityUtils.openNotificationChannelSetting(this);
                } else {
                    pushVibrateCheck.setChecked(!pushVibrateCheck.isChecked());
                }
                break;
            case R.id.push_sound:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ActivityUtils.openNotificationChannelSetting(this);
                } else {
                    pushSoundCheck.setChecked(!pushSoundCheck.isChecked());
                }
                break;
            case R.id.push_headup_notification:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ActivityUtils.openNotificationChannelSetting(this);
                } else {
                    pushHeadsUpNotiCheck.setChecked(!pushHeadsUpNotiCheck.isChecked());
                }
                break;
            case R.id.push_sound_name:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ActivityUtils.openNotificationChannelSetting(this);
                } else {
                    // The ringtone picker opens only while sound is on; it gets the account id so
                    // the chosen sound can be stored for this account.
                    if (pushSoundCheck.isChecked()) {
                        ActivityUtils.openRingtonePicker(this, account.getId());
                    }
                }
                break;
            case R.id.prev_icon:
                onBackPressed();
                break;
        }
    }

    @Override
    @OnCheckedChanged({R.id.push_vibrate_check,
            R.id.push_sound_check,
            R.id.push_headup_notification_check})
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LogUtils.d("SETTINGS", "onCheckedChanged buttonView:" + buttonView + " isChecked:" + isChecked);
        // Changes made by code before the screen is resumed, such as those in updateSystemUi
        // during onCreate, are not saved.
        if (getActivityState() == BaseFragmentActivity.ActivityState.RESUMED) {
            switch (buttonView.getId()) {
                case R.id.push_vibrate_check:
                case R.id.push_headup_notification_check:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ActivityUtils.openNotificationChannelSetting(this);
                    } else {
                        savePushSettings();
                    }
                    break;
                case R.id.push_sound_check:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ActivityUtils.openNotificationChannelSetting(this);
                    } else {
                        // Saves first, then enables or disables the sound name label to match the
                        // new sound state.
                        savePushSettings();
                        setTransparentStatusBar();
                    }
                    break;
            }
        }
    }

    private void reverseTransition() {
        // The stored sound name is passed to getEllipsize with a limit of 15 and the suffix "...".
        pushSoundNameBtn.setText(SStringUtils.getEllipsize(account.getSettings().getPushSoundName(), 15, "..."));
    }

    private void updateSystemUi() {
        reverseTransition();
        // Decodes the push type into the two checkboxes; a value outside 0 to 3 leaves them as
        // they are.
        switch (pushSettings.getPushType2()) {
            case 0:
                LogUtils.i("SETTINGS", "#refreshUI Account: " + LogUtils.getMaskedEmail(getAccount().getDisplayName()) + ", TYPE_PUSH_TYPE_NONE");
                pushVibrateCheck.setChecked(false);
                pushSoundCheck.setChecked(false);
                break;
            case 1:
                LogUtils.i("SETTINGS", "#refreshUI Account: " + LogUtils.getMaskedEmail(getAccount().getDisplayName()) + ", TYPE_PUSH_TYPE_VIBRATE");
                pushVibrateCheck.setChecked(true);
                pushSoundCheck.setChecked(false);
                break;
            case 2:
                LogUtils.i("SETTINGS", "#refreshUI Account: " + LogUtils.getMaskedEmail(getAccount().getDisplayName()) + ", TYPE_PUSH_TYPE_SOUND");
                pushVibrateCheck.setChecked(false);
                pushSoundCheck.setChecked(true);
                break;
            case 3:
                LogUtils.i("SETTINGS", "#refreshUI Account: " + LogUtils.getMaskedEmail(getAccount().getDisplayName()) + ", TYPE_PUSH_TYPE_ALL");
                pushVibrateCheck.setChecked(true);
                pushSoundCheck.setChecked(true);
                break;
            default:
                break;
        }

        // Must run after the sound checkbox is set above, because it reads that checkbox.
        setTransparentStatusBar();
        // Only a true flag changes the checkbox; when the flag is false, the checkbox keeps its
        // current state.
        if (pushSettings.isShowHeadsUpNotification2()) {
            pushHeadsUpNotiCheck.setChecked(true);
        }
    }

    private void setTransparentStatusBar() {
        // The sound name label can be tapped only while sound is checked, which matches the check
        // in onClick before the ringtone picker opens.
        if (pushSoundCheck.isChecked()) {
            pushSoundNameBtn.setEnabled(true);
            pushSoundNameBtn.setClickable(true);
        } else {
            pushSoundNameBtn.setEnabled(false);
            pushSoundNameBtn.setClickable(false);
        }
    }

    /**
     * Only defers to the base class; no state of this screen changes here.
     */
    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 2060 refreshes only the sound name label and does so only on RESULT_OK.
            case 2060:
                if (resultCode == Activity.RESULT_OK) {
                    reverseTransition();
                }
                break;
            // 2061 reloads every checkbox and the label from storage, whatever the result code.
            case 2061:
                updateSystemUi();
                break;
            default:
                // Other request codes are left to the base class.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void savePushSettings() {
        LogUtils.i("SETTINGS", "save Account: " + LogUtils.getMaskedEmail(getAccount().getDisplayName()) + ", vibrate:" + pushVibrateCheck.isChecked() + ", sound: " + pushSoundCheck.isChecked() + " showHeadsUp:" + pushHeadsUpNotiCheck.isChecked());
        // Vibrate counts 1 and sound counts 2: vibrate off with sound on gives 2, and both on give
        // 3.
        if (pushVibrateCheck.isChecked() == false && pushSoundCheck.isChecked() == false) {
            pushSettings.setPushType2(0);
        } else if (pushVibrateCheck.isChecked() == true && pushSoundCheck.isChecked() == false) {
            pushSettings.setPushType2(1);
        } else if (pushVibrateCheck.isChecked() == false && pushSoundCheck.isChecked() == true) {
            pushSettings.setPushType2(2);
        } else if (pushVibrateCheck.isChecked() == true && pushSoundCheck.isChecked() == true) {
            pushSettings.setPushType2(3);
        }
        // Saved on every call, including changes to vibrate or sound; like the push type, it is
        // written only below O.
        pushSettings.setShowHeadsUpNotification2(pushHeadsUpNotiCheck.isChecked());
    }
}
