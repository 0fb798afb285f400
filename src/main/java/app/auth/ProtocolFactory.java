/*
 * Holds an account, an Android context and sync settings, and builds the sync manager that matches
 * the account's incoming protocol. IMAP is checked before POP3, and the same three values are
 * passed to whichever manager is built.
 */
package app.auth;

import android.content.Context;

import net.daum.android.mail.legacy.model.Account;

import app.cinnamon.inline.SyncHandlerParam;
import mail.pop3.POP3SyncManager;
import mail.sync3.AbstractSyncManager;
import mail.sync4.ImapSyncManager;
import unnamed.CommonUtils;

public final class ProtocolFactory {

    public final Account account;
    public final Context context;
    public final SyncHandlerParam settings;

    public ProtocolFactory(Context context, Account account, SyncHandlerParam settings) {
        this.account = account;
        this.context = context;
        this.settings = settings;
    }

    public final AbstractSyncManager createMailStore() {
        Account account = this.account;
        boolean incomingImap = account.isIncomingImap();
        AbstractSyncManager mailConnectManager;
        SyncHandlerParam syncHandlerParam = this.settings;
        Context context = this.context;
        if (incomingImap) {
            mailConnectManager = new ImapSyncManager(context, account, syncHandlerParam);
        } else if (account.isIncomingPop3()) {
            mailConnectManager = new POP3SyncManager(context, account, syncHandlerParam);
        } else {
            // An account that is neither IMAP nor POP3 fails here rather than returning null; the
            // email is passed through CommonUtils.maskEmail before it goes into the message.
            throw new IllegalArgumentException("Unknown account type " + CommonUtils.maskEmail(account, "account.email") + " accountType=" + account.getAccountType());
        }
        return mailConnectManager;
    }
}
