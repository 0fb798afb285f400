/*
 * Sets up a POP3Client from an account's incoming-server settings and adds fetch helpers. One
 * loads UIDs for a sync window, one loads envelopes before a message is inserted, and one finds a
 * message by scanning the UIDs of the whole folder. connect times each attempt and files a crash
 * report when it takes over ten seconds.
 */
package net.daum.android.solmail.sync.pop3;

import android.accounts.AuthenticatorException;
import android.text.format.DateUtils;

import com.sun.mail.pop3.POP3Folder;

import javax.mail.FetchProfile;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.UIDFolder;

import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.util.LogUtils;
import net.daum.mail.POP3Client;
import net.daum.mf.common.BuildSettings;

public class SolPOP3Client extends POP3Client {

    protected static final String DEFAULT_SOCKET_TIMEOUT = "300000";

    public SolPOP3Client(Account account){

        // The port is passed as a string. The sixth argument is the negation of the account's
        // delete-from-server setting.
        super(
                account.getIncomingHost(),
                account.getIncomingUserid(),
                account.getIncomingPassword(),
                String.valueOf(account.getIncomingPort()),
                account.getIncomingSecurity(),
                !account.isDeleteEmailServer(),
                55000,
                55000);
    }

    public void fetchForSync(POP3Folder pop3Folder, Message[] newMessage) throws MessagingException {
        fetchUid(pop3Folder, newMessage);
    }

    /**
     * Returns null when the folder or uid is null or no message matches. It fetches UIDs for every
     * message, so the cost grows with the folder size, and the folder must already be open.
     */
    public Message getMessageByUID(POP3Folder pop3Folder, String uid) throws MessagingException {
        if (pop3Folder == null || uid == null) return null;
        Message[] messages = pop3Folder.getMessages();
        fetchUid(pop3Folder, messages);
        for (int i = 0; i < messages.length; i++) {
            String msgUid = pop3Folder.getUID(messages[i]);
            if (uid.equals(msgUid) ) {
                return messages[i];
            }
        }

        return null;
    }

    /**
     * Loads the UIDs of the given messages in a single fetch call rather than one call per
     * message.
     */
    private static void fetchUid(POP3Folder pop3Folder, Message[] messages) throws MessagingException {
        FetchProfile fp;
        fp = new FetchProfile();
        fp.add(UIDFolder.FetchProfileItem.UID);

        pop3Folder.fetch(messages, fp);
    }

    @Override
    public void connect() throws MessagingException {

        // The timing check sits in the finally, so a slow attempt is reported whether it succeeds
        // or throws.
        final long st = System.currentTimeMillis();
        try {
            LogUtils.i("IMAP_CONNECT_TEST", " pop3 connect start " + Thread.currentThread().getName());

            // Passes the debug-build flag from BuildSettings to the inherited connect(boolean).
            boolean disableSSLCheck = BuildSettings.getInstance().isDebug();
            connect(disableSSLCheck);

        } finally {
            if(System.currentTimeMillis() - st > DateUtils.SECOND_IN_MILLIS * 10) {
                LogUtils.makeCrashReport("connecting delayed:" + (System.currentTimeMillis() - st) + " account:" + userid, new AuthenticatorException("connect long"));
            }

            LogUtils.i("IMAP_CONNECT_TEST", " pop3 connect over " + (System.currentTimeMillis() - st));
        }
    }

    /**
     * Fetches the envelope data of the given messages.
     */
    public void fetchForInsert(POP3Folder pop3Folder, Message[] messages) throws MessagingException {

        // syncMessages calls this once per queued message, just before building its local row.
        FetchProfile fp;
        fp = new FetchProfile();
        fp.add(UIDFolder.FetchProfileItem.ENVELOPE);

        pop3Folder.fetch(messages, fp);
    }
}
