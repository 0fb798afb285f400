/*
 * Lets the user pick one configured account for the settings target named by the int extra
 * "accountChooserRequestType". Value 1 is alarm settings and value 2 is the default sending
 * account; any other value only changes the title. onCreate binds the views, sets the title and
 * calls loadData, which builds one row per account. A row click reaches handleAccountClick, which
 * either opens that account's alarm screen or saves the account as the default sender and returns
 * its id to the caller. With exactly one account, the list is skipped and the alarm screen opens
 * directly.
 */
package net.daum.android.solmail.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.List;

import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.activity.BaseSyncFragmentActivity;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.util.ActivityUtils;

public class SettingAccountChooseActivity extends BaseSyncFragmentActivity implements View.OnClickListener {
    public static final int TARGET_SETTING_ALARM = 1;
    public static final int TARGET_SETTING_DEFAULT_SEND = 2;
    /**
     * Extra key under which the chosen account id goes back to the caller in the default-send
     * case.
     */
    public static final String KEY_ACCOUNT_ID = "account_id";

    @BindView(R.id.setting_account_layer)
    protected ViewGroup mAccountLayer;
    @BindView(R.id.title)
    protected TextView mTitle;

    Unbinder unbinder;

    /**
     * Read once in onCreate and used for both the title and the click action. A missing extra
     * gives 0, which falls to the default branches: the generic settings title, and row clicks
     * that do nothing.
     */
    private int chooserRequestType;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_chooser);
        unbinder = ButterKnife.bind(this);

        chooserRequestType = getIntent().getIntExtra("accountChooserRequestType", 0);
        switch (chooserRequestType) {
            case TARGET_SETTING_ALARM:
                mTitle.setText(R.string.notice);
                break;
            case TARGET_SETTING_DEFAULT_SEND:
                mTitle.setText(R.string.setting_account_default_send);
                break;
            default:
                mTitle.setText(R.string.setting_title);
                break;
        }
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    public void loadData() {
        // Cleared first so that a second call to loadData replaces the rows instead of appending a
        // second copy.
        mAccountLayer.removeAllViewsInLayout();

        List<Account> accountList = AccountManager.getInstance().getAccounts();
        // With exactly one account, the alarm screen opens for it and this activity finishes,
        // whatever chooserRequestType is. With zero accounts the loop below adds nothing, leaving
        // an empty list.
        if (accountList.size() == 1) {
            ActivityUtils.openAlarmNormalActivity(SettingAccountChooseActivity.this, accountList.get(0).getId());
            finish();
            return;
        }

        for (final Account account : accountList) {
            SettingUtils.createAccountView(this, mAccountLayer, account, view ->
                    handleAccountClick(account, view)
            );
        }
    }

    private void handleAccountClick(final Account account, View view) {
        // The default-send branch reads the account from the clicked view's tag, not from the
        // captured account parameter used by the alarm branch.
        Account tag = view.getTag() != null && view.getTag() instanceof Account
                ?  (Account) view.getTag()
                : null;

        switch (chooserRequestType) {
            case TARGET_SETTING_ALARM:
                ActivityUtils.openAlarmNormalActivity(SettingAccountChooseActivity.this, account.getId());
                break;
            case TARGET_SETTING_DEFAULT_SEND:
                // The default sender is stored here before the result is set, so the setting holds
                // even if the caller ignores the returned id.
                EnvManager.getInstance().setDefaultSendAccountID(tag.getId());
                Intent i = new Intent();
                i.putExtra(KEY_ACCOUNT_ID, tag.getId());
                setResultMail(RESULT_OK, i);
                this.finish();
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.prev_icon)
    @Override
    public void onClick(final View view) {
        // Only the back icon is handled, even though the listener receives any view.
        if (view.getId() == R.id.prev_icon) {
            onBackPressed();
        }
    }

}
