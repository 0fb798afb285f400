package net.daum.android.mail.legacy.setting.activity;

import android.os.Bundle;

import app.errors.SettingListAdapter;
import app.mail.util.MailUtils;
import app.setting.PushSettingAdapter;
import app.settings2.SettingBaseActivity;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.Account;

public class MailNotiSettingActivity extends SettingBaseActivity {
    @Override
    public final SettingListAdapter createAdapter() {
        Account account = MailUtils.getAccountManager().getAccountById(getIntent().getLongExtra("accountId", 0));
        if (account == null) {
            return null;
        }
        return new PushSettingAdapter(this, account);
    }

    @Override
    public final String getScreenTitle() {
        return getString(R.string.notice);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
