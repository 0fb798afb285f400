/*
 * Offers a choice between IMAP and POP3 for setting up an account by hand. The account comes as a
 * serialized "manualAccount" extra in onCreate or onNewIntent, and without it the screen finishes.
 * Each button hands that account to the matching incoming-server screen through ActivityUtils and
 * logs the choice with sendClick.
 */
package net.daum.android.solmail.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.daum.android.solmail.R;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.util.ActivityUtils;

public class AccountManualSettingActivity extends BaseAccountActivity implements View.OnClickListener {
    /** 계정 정보 */
    Account account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyleLight(true);

        Intent intent = getIntent();
        // Runs before the layout is set; finish() only marks the activity to close, so onCreate
        // still continues and wires the buttons when no account arrived.
        handleByScheme(intent);

        setContentView(R.layout.activity_account_manual_setting);
        findViewById(R.id.activity_account_manual_setting_imap_btn).setOnClickListener(this);
        findViewById(R.id.activity_account_manual_setting_pop3_btn).setOnClickListener(this);
    }

    private void handleByScheme(Intent intent) {
        // Reset first so an intent without the extra never keeps the account from an earlier
        // intent.
        account = null;
        if (intent != null && intent.hasExtra("manualAccount")) {
            account = (Account) intent.getSerializableExtra("manualAccount");
        }

        if (account == null) {
            finish();
        }
    }

    @Override
    public void onResume() {
        // Passing 0 and 0 turns off the transition animation for this screen.
        overridePendingTransition(0, 0);
        super.onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent replaces the account; a missing extra closes the screen.
        handleByScheme(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.activity_account_manual_setting_imap_btn:
            goIncomingSetting(1);
            sendClick("manual protocol imap");
            break;
        case R.id.activity_account_manual_setting_pop3_btn:
            goIncomingSetting(2);
            sendClick("manual protocol pop");
            break;
        }
    }
    
    /**
     * @param imapOrPop3 1:IMAP 2:POP3
     */
    public void goIncomingSetting(int imapOrPop3) {
        // Any value other than 1, not only 2, opens the POP3 screen.
        if (imapOrPop3 == 1) {
            ActivityUtils.goAccountManualIMAPSetting(this, account, false);
        } else {
            ActivityUtils.goAccountManualPOP3Setting(this, account, false);
        }
    }
}
