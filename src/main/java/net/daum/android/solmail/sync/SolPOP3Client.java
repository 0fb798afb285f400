/*
 * Builds a POP3 client from an account's incoming-server settings and adds helpers that prefetch
 * UIDs or envelopes for a batch of messages in one folder fetch, plus a lookup that finds a
 * message by scanning UIDs.
 */
package net.daum.android.solmail.sync;

import com.sun.mail.pop3.POP3Folder;

import javax.mail.FetchProfile;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.UIDFolder;

import net.daum.android.solmail.model.Account;
import net.daum.mail.POP3Client;

public class SolPOP3Client extends POP3Client {

    /**
     * Kept as the millisecond string "300000".
     */
    protected static final String DEFAULT_SOCKET_TIMEOUT = String.valueOf(5 * 60 * 1000); // 5 minutes

    public SolPOP3Client(Account account) {
        // The port goes in as a string, and the last argument is the inverse of the account's
        // delete-from-server setting.
        super(account.getIncomingHost(),
                account.getIncomingUserid(),
                account.getIncomingPassword(),
                String.valueOf(account.getIncomingPort()),
                account.getIncomingSecurity(),
                !account.isDeleteEmailServer());
    }

    public void fetchForSync(POP3Folder folder, Message[] msgs) throws MessagingException {
        fetchUids(folder, msgs);
    }

    /**
     * Requests envelope data for all of msgs in a single folder fetch, not message by message.
     */
    public void fetchForInsert(POP3Folder folder, Message[] msgs) throws MessagingException {
        FetchProfile fp = new FetchProfile();
        fp.add(UIDFolder.FetchProfileItem.ENVELOPE);
        folder.fetch(msgs, fp);
    }

    public Message getMessageByUID(POP3Folder folder, String uid) throws MessagingException {

        if (folder == null || uid == null) {
            return null;
        }

        // UIDs are fetched for every message in the folder before each lookup, so one call costs a
        // full UID listing. The first message whose UID equals uid is returned, or null when none
        // matches.
        Message[] msgs = folder.getMessages();
        fetchUids(folder, msgs);

        for (int i = 0; i < msgs.length; i++) {
            String msgid = folder.getUID(msgs[i]);
            if (uid.equals(msgid)) {
                return msgs[i];
            }
        }

        return null;
    }

    /**
     * Shared by the sync and lookup paths, and requests only UIDs for msgs.
     */
    private static void fetchUids(POP3Folder folder, Message[] msgs) throws MessagingException {
        FetchProfile fp = new FetchProfile();
        fp.add(UIDFolder.FetchProfileItem.UID);
        folder.fetch(msgs, fp);
    }

}
