/*
 * Shows one account's notification options (sound, vibration and heads-up) as checkboxes, but
 * never saves a change itself: every change is sent on to the system's per-app notification
 * settings. onCreate resolves the account from the "accountId" extra, binds the views and
 * listeners, then calls refreshUI. refreshUI copies the account's push type and heads-up flag into
 * the boxes. Clicks on the option rows, and box toggles made while the activity is resumed, all go
 * through openNotificationSettings. When that system screen returns, refreshUI redraws everything
 * from the account again.
 */
package net.daum.android.mail.legacy.setting.activity;

import net.daum.android.mail.legacy.model.AccountSettings;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import account.AccountManager2;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.Account;

import app.base.ActivityState;
import app.base.BaseAppCompatActivity;
import app.result.TiaraPageInfo;
import app.search.ui.ServiceLocator;

import app.ui.Logger2;
import mail.sync4.MailHelper;
import ph.StringUtils;

public class MailNotiDetailSettingActivity extends BaseAppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public static final int DEFAULT_REQUEST_CODE = 0;
    public TextView soundNameView;
    public CheckBox soundCheck;
    public CheckBox vibrateCheck;
    public CheckBox headUpCheck;
    public TextView titleView;
    public Account account;

    @Override
    public final int getPreferredStatusBarColor() {
        // Tints the status bar with the header background colour, resolved through the shared
        // colour lookup.
        return ServiceLocator.getInstance().getColor(this, getHeaderBackground());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra falls back to id 0. If no account is found, the screen closes before any
        // views are built, because refreshUI needs an account.
        account = AccountManager2.getInstance().getAccountById(getIntent().getLongExtra("accountId", 0L));
        if (account == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_setting_push);

        vibrateCheck = findViewById(R.id.push_vibrate_check);
        soundCheck = findViewById(R.id.push_sound_check);
        headUpCheck = findViewById(R.id.push_headup_notification_check);
        soundNameView = findViewById(R.id.push_sound_name);
        titleView = findViewById(R.id.title);

        findViewById(R.id.push_sound).setOnClickListener(this);
        findViewById(R.id.push_vibrate).setOnClickListener(this);
        findViewById(R.id.push_sound_name).setOnClickListener(this);
        findViewById(R.id.prev_icon).setOnClickListener(this);
        findViewById(R.id.push_headup_notification).setOnClickListener(this);

        ((CompoundButton) findViewById(R.id.push_sound_check)).setOnCheckedChangeListener(this);
        ((CompoundButton) findViewById(R.id.push_vibrate_check)).setOnCheckedChangeListener(this);
        ((CompoundButton) findViewById(R.id.push_headup_notification_check)).setOnCheckedChangeListener(this);

        titleView.setText(R.string.setting_noti_detail_setting_title);
        refreshUI();
    }

    /**
     * Sends the user to this app's page in the system notification settings. The result comes back
     * to refreshUI.
     */
    public final void openNotificationSettings() {
        // Records a page view for the system settings screen before leaving this one.
        MailHelper.getTaskManager().trackPage(new TiaraPageInfo(null, "시스템_알림_세부설정", "system"));
        Intent settingsIntent = new Intent();
        settingsIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        settingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        launchForResult(settingsIntent, result -> refreshUI());
    }

    public final void refreshUI() {
        // Passes a limit of 15 and an "..." suffix to the shared truncate helper so that long
        // sound names fit the row.
        soundNameView.setText(StringUtils.truncate(15, account.getSettings().getPushSoundName(), "..."));
        final int pushType = account.getSettings().getPushType();
        // Maps the push type onto the two boxes: NONE turns both off, VIBRATE only vibration,
        // SOUND only sound, and ALL both. Any other value leaves the boxes as they were.
        switch (pushType) {
            case AccountSettings.TYPE_PUSH_TYPE_NONE : {
                Logger2.info("SETTINGS", "#refreshUI Account: " + Logger2.maskEmail(account.getDisplayName()) + ", TYPE_PUSH_TYPE_NONE");
                vibrateCheck.setChecked(false);
                soundCheck.setChecked(false);
                break;
            }
            case AccountSettings.TYPE_PUSH_TYPE_VIBRATE : {
                Logger2.info("SETTINGS", "#refreshUI Account: " + Logger2.maskEmail(account.getDisplayName()) + ", TYPE_PUSH_TYPE_VIBRATE");
                vibrateCheck.setChecked(true);
                soundCheck.setChecked(false);
                break;
            }
            case AccountSettings.TYPE_PUSH_TYPE_SOUND : {
                Logger2.info("SETTINGS", "#refreshUI Account: " + Logger2.maskEmail(account.getDisplayName()) + ", TYPE_PUSH_TYPE_SOUND");
                vibrateCheck.setChecked(false);
                soundCheck.setChecked(true);
                break;
            }
            case AccountSettings.TYPE_PUSH_TYPE_ALL : {
                Logger2.info("SETTINGS", "#refreshUI Account: " + Logger2.maskEmail(account.getDisplayName()) + ", TYPE_PUSH_TYPE_ALL");
                vibrateCheck.setChecked(true);
                soundCheck.setChecked(true);
                break;
            }
        }

        // This must run after the switch, because the sound-name row is enabled and clickable only
        // while the sound box is checked. With push type VIBRATE, for example, the row is greyed
        // out.
        if (soundCheck.isChecked()) {
            soundNameView.setEnabled(true);
            soundNameView.setClickable(true);
        } else {
            soundNameView.setEnabled(false);
            soundNameView.setClickable(false);
        }
        // The heads-up box follows the account's heads-up setting.
        headUpCheck.setChecked(account.getSettings().isShowHeadsUpNotification());
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Logger2.debug("SETTINGS", "onCheckedChanged buttonView:" + buttonView + " isChecked:" + isChecked);
        // The setChecked calls in refreshUI also fire this listener. The call from onCreate
        // happens before the activity is resumed, so it does not open the settings screen. The
        // toggle itself is not stored: every box only opens the system screen.
        if (getLifecycleState() == ActivityState.RESUMED) {
            if (buttonView.getId() == R.id.push_headup_notification_check || buttonView.getId() == R.id.push_vibrate_check) {
                openNotificationSettings();
            } else if (buttonView.getId() == R.id.push_sound_check) {
                openNotificationSettings();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The back icon leaves the screen. Each of the other four rows handled here opens the
        // system notification settings.
        if (v.getId() == R.id.prev_icon) {
            handleOnBackPress();

        } else if (v.getId() == R.id.push_sound) {
            openNotificationSettings();

        } else if (v.getId() == R.id.push_vibrate) {
            openNotificationSettings();

        } else if (v.getId() == R.id.push_headup_notification) {
            openNotificationSettings();

        } else if (v.getId() == R.id.push_sound_name) {
            openNotificationSettings();
        }
    }

    /**
     * These lifecycle overrides only pass through to the base class.
     */
    @Override public final void onStart() { super.onStart(); }
    @Override public final void onStop() { super.onStop(); }
    @Override public final void onDestroy() { super.onDestroy(); }
    @Override public final void onRestart() { super.onRestart(); }
}
