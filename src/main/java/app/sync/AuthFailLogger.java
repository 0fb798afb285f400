/*
 * Runnable that reports an authentication failure together with the fail count, the account's
 * incoming host and the hours elapsed since a given timestamp. It reports only while the count is
 * below 10.
 */
package app.sync;

import app.folder.MailTextUtils;
import app.ui.Logger2;

import net.daum.android.mail.legacy.model.Account;

public final class AuthFailLogger implements Runnable {
    public final int authFailCount;
    public final Account account;
    public final javax.mail.AuthenticationFailedException exception;
    public final long timestamp;

    public AuthFailLogger(int authFailCount, Account account, long timestamp, javax.mail.AuthenticationFailedException exception) {
        this.authFailCount = authFailCount;
        this.account = account;
        this.timestamp = timestamp;
        this.exception = exception;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int authFailCount = this.authFailCount;
        // Counts of 10 or more produce no report at all.
        if (authFailCount < 10) {
            // Elapsed hours are milliseconds divided by 1000, 60 and 60; for example, 5,400,000 ms
            // formats as 1.50.
            Logger2.reportError("authFailCount:" + authFailCount + " hoist:" + this.account.getIncomingHost() + " validTime:" + MailTextUtils.formatWithLocale("%.2f", Double.valueOf((System.currentTimeMillis() - this.timestamp) / 1000.0d / 60.0d / 60.0d)), this.exception);
        }
    }
}
