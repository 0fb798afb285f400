/*
 * Main settings screen. onCreate inflates one clickable row per entry from
 * SettingUtils.getMenuTree, giving each row the entry's id as its view id so the shared onClick
 * can route it. The app-info row gets a "new" marker when a newer version code is known. onStart
 * rebuilds the account list every time the screen becomes visible, and onResume rebuilds it again
 * only after a child screen reports an account change. The flags set in onActivityResult are read
 * by finish, which then also launches the start screen.
 */
package net.daum.android.solmail.activity.setting;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.activity.BaseSyncFragmentActivity;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.appinfo.AppInfo;
import net.daum.android.solmail.util.AccessibilityUtil;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.UIUtils;
import net.daum.android.solmail.widget.MailLayoutInflater;
import net.daum.android.solmail.widget.NewMailDialog;

public class SettingActivity extends BaseSyncFragmentActivity implements View.OnClickListener, Observer {
    @BindView(R.id.setting_account_layer)
    protected ViewGroup mAccountLayer;
    @BindView(R.id.setting_item_layer)
    protected ViewGroup mSettingItemLayer;
    @BindView(R.id.title)
    protected TextView mTitle;
    Unbinder unbinder;

    /**
     * Set in onActivityResult when accounts changed; onResume consumes it once and calls loadData.
     */
    private boolean needsReload = false;
    /**
     * Either this flag or restartPending makes finish() launch the start screen as well; finish()
     * clears both.
     */
    private boolean startOnFinish = false;
    private boolean restartPending = false;

    /**
     * One main-menu row: the view id used for click routing, the title string resource and the
     * icon resource.
     */
    public static class SettingItemType {
        public int id;
        public int titleResId;
        public int IconResId;

        public SettingItemType(int id, int titleResId, int IconResId) {
            this.id = id;
            this.titleResId = titleResId;
            this.IconResId = IconResId;
        }
    }

    ArrayList<SettingItemType> menuItems = new ArrayList<>();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        unbinder = ButterKnife.bind(this);

        menuItems = SettingUtils.getMenuTree();
        for (SettingItemType item : menuItems) {
            // Inflated without attaching so the row can be configured fully before the explicit
            // addView at the end of the loop.
            ViewGroup v = (ViewGroup) MailLayoutInflater.inflate(SettingActivity.this, R.layout.setting_main_item, mSettingItemLayer, false);
            TextView title = (TextView) v.findViewById(R.id.title);
            ImageView icon = (ImageView) v.findViewById(R.id.icon);
            icon.setImageResource(item.IconResId);
            title.setText(item.titleResId);
            // The view id becomes the menu item id so the onClick switch can match cases such as
            // setting_alarm or setting_appinfo.
            v.setId(item.id);
            v.setOnClickListener(SettingActivity.this);
            UIUtils.setRippleEfect(this, v, false);
            if (item.id == R.id.setting_appinfo) {
                AppInfo appInfo = MailApplication.getInstance().getAppInfo();
                int currentVersion = MailApplication.getInstance().getVersionCode();
                // The marker shows only when app info is loaded and its latest version code is
                // strictly greater than the installed one. For example, latest 120 against
                // installed 118 shows it, and 118 against 118 does not.
                if (appInfo != null && appInfo.getLatestVersionCode() > currentVersion) {
                    Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.i_new, null);
                    title.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    // A 10 dip gap converted to pixels for the current display density.
                    title.setCompoundDrawablePadding((int) UIUtils.convertDipToPxf(SettingActivity.this, 10.0F));
                }
            }
            mSettingItemLayer.addView(v);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilt on every onStart so accounts added, removed or renamed on other screens appear
        // when the user returns.
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsReload) {
            // Reset before reloading so one account-change result triggers only one extra reload.
            needsReload = false;
            loadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    public void loadData() {
        // Cleared first so each reload replaces the rows rather than duplicating them.
        mAccountLayer.removeAllViewsInLayout();
        List<Account> accountList = AccountManager.getInstance().getAccounts();
        for (final Account account : accountList) {
            SettingUtils.createAccountView(this, mAccountLayer, account, view -> openAccountSetting(account, view));
            // This check runs inside the loop, so with touch exploration on, focus moves back to
            // the first row after each account is added.
            if (mAccountLayer.getChildCount() > 0 && AccessibilityUtil.isTouchExploreEnable(SettingActivity.this)) {
                AccessibilityUtil.setFocus(mAccountLayer.getChildAt(0));
            }
        }
    }

    private void openAccountSetting(final Account account, View view) {
        // The click is reported before the account's own settings screen opens.
        sendClick("accountsetting");
        ActivityUtils.openAccountSetting(this, account.getId());
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1006: when the result is OK and carries "accountChanged" true, the list
            // reloads on resume and leaving this screen goes to the start screen. If no accounts
            // remain, the screen closes at once, and finish() launches the start screen because
            // startOnFinish was just set.
            case 1006:
                if (resultCode == RESULT_OK && data != null) {
                    boolean accountChanged = data.getBooleanExtra("accountChanged", false);
                    if (accountChanged) {
                        needsReload = true;
                        startOnFinish = true;
                        if (AccountManager.getInstance().getAccounts().size() <= 0) {
                            finish();
                        }
                    }
                }
                break;
            case 1023:
                // Request code 1023: nothing happens when the intent reports a password change.
                // Otherwise RESULT_OK enables the password and marks it released in the
                // application, and any other result disables it. setPasswordEnable does nothing in
                // this class.
                if (data != null) {
                    boolean isChangePassword = data.getBooleanExtra("isChangePassword", false);
                    if (!isChangePassword) {
                        if (resultCode == RESULT_OK) {
                            setPasswordEnable(true);
                            MailApplication.getInstance().setIsReleasePassword(true);
                        } else {
                            setPasswordEnable(false);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void finish() {
        // The start screen is launched before super.finish(). The flags are cleared so that a
        // repeated finish() does not launch it twice.
        if (startOnFinish || restartPending) {
            ActivityUtils.goStart(this);
            startOnFinish = false;
            restartPending = false;
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reported after super.onBackPressed, which by default finishes the activity.
        sendClick("backPressed");
    }

    public void setPasswordEnable(boolean isEnable) {
    }

    @OnClick({
            R.id.prev_icon,
            R.id.setting_add_account,
    })
    @Override
    public void onClick(View view) {
        if (view != null) {
            CharSequence text;
            switch (view.getId()) {
                case R.id.prev_icon:
                    sendClick("prevIcon");
                    onBackPressed();
                    break;
                case R.id.setting_add_account:
                    int accountSize = AccountManager.getInstance().size();

                    // A size of -1 is treated as a failed read of the account count and only shows
                    // a temporary-error snackbar.
                    if (accountSize == -1) {
                        text = getString(R.string.error_temp);
                        snackbar(text, null, null);
                    } else if (accountSize < 10) {
                        ActivityUtils.goAccountPresetsList(this);
                        sendClick("accountadd");
                    } else {
                        dialog = new NewMailDialog.Builder(SettingActivity.this).setTitle(R.string.notice)
                                .setMessage(getString(R.string.account_limit_max_format, 10)).setPositiveButton().create();
                        dialog.show();
                    }
                    break;
                // Menu rows built in onCreate reach this case and the ones below through
                // setOnClickListener. The @OnClick list covers only the back icon and add account.
                case R.id.setting_alarm:
                    sendClick("AlarmSetting");
                    ActivityUtils.openAlarmAccountChooseActivity(SettingActivity.this, SettingAccountChooseActivity.TARGET_SETTING_ALARM);
                    break;
                case R.id.setting_password:
                    sendClick("PasswordSetting");
                    ActivityUtils.openPassWordSetting(this);
                    break;
                case R.id.setting_normal:
                    sendClick("NormalSetting");
                    ActivityUtils.openBaseSetting(this);
                    break;
                case R.id.setting_customer:
                    sendClick("CustomerSetting");
                    ActivityUtils.openCustomerSetting(this);
                    break;
                case R.id.setting_appinfo:
                    sendClick("AppInfoSetting");
                    ActivityUtils.openAbout(SettingActivity.this);
                    break;
                case R.id.setting_manage_app:
                    sendClick("ManageAppSetting");
                    ActivityUtils.openManagerAppActivity(SettingActivity.this);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void update(final Observable observable, final Object o) {
    }
}
