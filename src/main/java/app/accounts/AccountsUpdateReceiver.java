package app.accounts;

import android.accounts.Account;
import android.accounts.OnAccountsUpdateListener;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import net.daum.android.mail.background.work.LazyInitWorker;

import account.AccountManager2;
import app.mail.util.MailUtils;

public final class AccountsUpdateReceiver implements OnAccountsUpdateListener {
    @Override
    public final void onAccountsUpdated(Account[] accounts) {
        // The accounts array is unused. The two static reads only trigger their classes'
        // initialization before the removed-account check.
        AtomicBoolean atomicBoolean = LazyInitWorker.initStarted;
        Pattern pattern = AccountManager2.EMAIL_PLUS_PATTERN;
        MailUtils.getAccountManager().checkRemovedAccount2();
    }
}
