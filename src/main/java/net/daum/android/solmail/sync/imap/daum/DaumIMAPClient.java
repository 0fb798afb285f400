/*
 * Adapts the inherited IMAP client by overriding three fetch steps, choosing which profile items
 * and headers are preloaded in a single fetch for inserting, downloading and syncing messages. It
 * also adds spam marking, which sets or clears the Spam keyword from UserFlag on messages
 * addressed by UID through the inherited setFlags and unsetFlags.
 */
package net.daum.android.solmail.sync.imap.daum;

import com.sun.mail.imap.IMAPFolder;

import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.UIDFolder;

import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.sync.imap.SolIMAPClient;
import net.daum.android.solmail.sync.imap.UserFlag;

public class DaumIMAPClient extends SolIMAPClient {

    public DaumIMAPClient(Account account, boolean showMessage) throws MessagingException {
        super(account, showMessage);
    }

    @Override
    public void fetchForInsert(IMAPFolder imapFolder, Message[] imapMessages) throws MessagingException {
        FetchProfile fp = new FetchProfile();
        fp.add(UIDFolder.FetchProfileItem.MID);
        fp.add(UIDFolder.FetchProfileItem.FOLDER);
        fp.add(UIDFolder.FetchProfileItem.UID);
        fp.add(UIDFolder.FetchProfileItem.FLAGS);
        fp.add(UIDFolder.FetchProfileItem.INTERNALDATE);
        fp.add("Subject");
        fp.add("From");
        fp.add("message-id");
        fp.add("in-reply-to");
        fp.add("references");
        fp.add("Received-SPF");
        imapFolder.fetch(imapMessages, fp);
    }

    /**
     * Requests only headers: addresses, date, reply-to, X-ATTBIG-SIZE and Received-SPF; no UID or
     * flag items are asked for here.
     */
    @Override
    public void fetchForDownload(IMAPFolder imapFolder, Message[] imapMessages)
            throws MessagingException {
        FetchProfile fp = new FetchProfile();
        fp.add("Subject");
        fp.add("From");
        fp.add("date");
        fp.add("to");
        fp.add("cc");
        fp.add("bcc");
        fp.add("reply-to");
        fp.add("X-ATTBIG-SIZE");
        fp.add("Received-SPF");
        imapFolder.fetch(imapMessages, fp);
    }

    /**
     * The lightest profile, with only MID, UID and FLAGS and no headers at all.
     */
    @Override
    public void fetchForSync(IMAPFolder imapFolder, Message[] imapMessages) throws MessagingException {
        FetchProfile fp = new FetchProfile();
        fp.add(UIDFolder.FetchProfileItem.MID);
        fp.add(UIDFolder.FetchProfileItem.UID);
        fp.add(UIDFolder.FetchProfileItem.FLAGS);
        imapFolder.fetch(imapMessages, fp);
    }


    public void spamMessage(IMAPFolder fromImapFolder, long uid) throws MessagingException {
        this.setFlags(fromImapFolder, uid, new Flags(UserFlag.SPAM));
    }

    /**
     * Sets the keyword one uid at a time, with a separate setFlags call per uid; an empty array
     * does nothing, and an exception stops the loop with earlier uids already flagged.
     */
    public void spamMessages(IMAPFolder fromImapFolder, long[] uids) throws MessagingException {
        for(long uid : uids) {
            this.setFlags(fromImapFolder, uid, new Flags(UserFlag.SPAM));
        }
    }

    public void cancelSpamMessage(IMAPFolder fromImapFolder, long uid) throws MessagingException {
        this.unsetFlags(fromImapFolder, uid, new Flags(UserFlag.SPAM));
    }

    /**
     * Works like spamMessages but clears the keyword, with the same per-uid order and stop on the
     * first exception.
     */
    public void cancelSpamMessages(IMAPFolder fromImapFolder, long[] uids) throws MessagingException {
        for(long uid : uids) {
            this.unsetFlags(fromImapFolder, uid, new Flags(UserFlag.SPAM));
        }
    }
}
