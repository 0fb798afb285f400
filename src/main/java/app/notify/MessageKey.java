/*
 * Serializable identity of a mail message used for notifications. Equality and hashing use the
 * account, mailbox and message ids, the timestamp, the subject and the sender, while
 * lastNotifiedAt and threadKey are carried but not compared. toString builds a log line with the
 * account email and the subject masked.
 */
package app.notify;

import account.AccountManager2;
import app.ui.Logger2;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class MessageKey implements Serializable {
    public final String sender;
    public final long accountId, mailboxId, messageId, timestamp;
    /**
     * The only non-final field; because equals and hashCode skip it, changing it does not move a
     * key already stored in a hash-based collection.
     */
    public long lastNotifiedAt;
    public final String subject;
    public final String threadKey;

    public MessageKey(long lastNotifiedAt, long accountId, long mailboxId, long messageId, long timestamp, String subject, boolean openToMe, String sender, String threadKey) {
        super();
        this.lastNotifiedAt = lastNotifiedAt;
        this.accountId = accountId;
        this.mailboxId = mailboxId;
        this.messageId = messageId;
        this.timestamp = timestamp;
        this.sender = sender;
        this.subject = subject;
        this.threadKey = threadKey;
    }

    @Override
    public boolean equals(Object value) {
        // The argument is cast with no type or null check, so it must be a non-null MessageKey.
        MessageKey messageKey = (MessageKey)value;
        if (messageKey.accountId == this.accountId &&
                messageKey.mailboxId == this.mailboxId &&
                messageKey.messageId == this.messageId &&
                messageKey.timestamp == this.timestamp) {

            String tmp = messageKey.subject;
            // Null-tolerant comparison: two null subjects are equal, and a null subject never
            // equals a non-null one; the sender check below uses the same rule.
            if (tmp == this.subject || (tmp != null && tmp.equals(this.subject))) {
                tmp = messageKey.sender;
                if (tmp == this.sender || (tmp != null && tmp.equals(this.sender))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each long is folded to an int the way Long.hashCode does and mixed in with the
        // multiplier 31, over exactly the fields that equals compares, so equal keys always get
        // equal hashes.
        int result = (int) (this.accountId ^ (this.accountId >>> 32));
        result = 31 * result + (int) (this.mailboxId ^ (this.mailboxId >>> 32));
        result = 31 * result + (int) (this.messageId ^ (this.messageId >>> 32));
        result = 31 * result + (int) (this.timestamp ^ (this.timestamp >>> 32));
        result = 31 * result + (this.subject != null ? this.subject.hashCode() : 0);
        result = 31 * result + (this.sender != null ? this.sender.hashCode() : 0);
        return result;
    }

    public String toString() {
        Calendar calen = Calendar.getInstance();
        calen.setTime(new Date(this.timestamp));
        // The Calendar only carries the same instant; SimpleDateFormat prints it in the default
        // time zone, with the month as an abbreviated name in the Korean locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss", Locale.KOREA);
        return Logger2.maskEmail(AccountManager2.getInstance().getAccountEmail(this.accountId)) + " subject:" + Logger2.maskString(this.subject) + " mMessageID:" + this.messageId + " time:" + sdf.format(calen.getTime());
    }
}
