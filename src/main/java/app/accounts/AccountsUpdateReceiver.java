package app.accounts;

import android.accounts.Account;
import android.accounts.OnAccountsUpdateListener;

import java.util.regex.Pattern;

import account.AccountManager2;
import app.mail.util.MailUtils;

public final class AccountsUpdateReceiver implements OnAccountsUpdateListener {
    @Override
    public final void onAccountsUpdated(Account[] accounts) {
        // The accounts array is unused. The static read only triggers its class's initialization
        // before the removed-account check.
        Pattern pattern = AccountManager2.EMAIL_PLUS_PATTERN;
        MailUtils.getAccountManager().checkRemovedAccount2();
    }
}
