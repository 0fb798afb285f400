/*
 * Serializable value holder for one reminder: its row id, the account, folder and message it
 * points to, the alarm time in epoch milliseconds, a repeat flag, a comment, the message subject
 * and a mail id. ReminderManager reads its ids for alarm intents and its time for scheduling.
 * toString builds a log line with masked account email and subject.
 */
package net.daum.android.solmail.service.reminder;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.util.LogUtils;

public class ReminderModel implements Serializable {

    long id;
    long accountId;
    long folderId;
    long messageId;
    /**
     * Wall-clock milliseconds since the epoch, used directly as the RTC_WAKEUP alarm time.
     */
    long remindDate;
    boolean repeat;
    String comment;
    String messageSubject;
    String mailId;

    public ReminderModel(long id, long accountId, long folderId, long messageId, long remindDate, String messageSubject, boolean repeat, String comment, String mailId) {
        this.id = id;
        this.accountId = accountId;
        this.folderId = folderId;
        this.messageId = messageId;
        this.remindDate = remindDate;
        this.repeat = repeat;
        this.comment = comment;
        this.messageSubject = messageSubject;
        this.mailId = mailId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getRemindDate() {
        return remindDate;
    }

    public void setRemindDate(long remindDate) {
        this.remindDate = remindDate;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setIsRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getMessageSubject() {
        return messageSubject;
    }

    public void setMessageSubject(String messageSubject) {
        this.messageSubject = messageSubject;
    }

    public String getMailId() {
        // A null or empty value is returned as "" so callers never receive null.
        return TextUtils.isEmpty(mailId) ? "" : mailId;
    }

    public void setMailId(String mailId) {
        this.mailId = mailId;
    }

    @Override
    public String toString() {
        Calendar cal = Calendar.getInstance();
        Date date = new Date(remindDate);
        cal.setTime(date);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
        return LogUtils.getMaskedEmail(AccountManager.getInstance().getEmailString(accountId)) + " subject:" + LogUtils.getMaskedString(messageSubject) + " mMessageID:" + messageId + " time:" + formatter.format(cal.getTime());
    }

    private static boolean isSameString(String s1, String s2) {
        // Two nulls count as equal, but null against any string does not.
        return (s1 == null && s2 == null) || (s1 != null && s1.equals(s2));
    }

    @Override
    public boolean equals(Object anObject) {
        ReminderModel reminder = (ReminderModel) anObject;
        if (reminder.accountId == accountId && reminder.folderId == folderId && reminder.messageId == messageId && reminder.remindDate == remindDate && isSameString(reminder.messageSubject, messageSubject) && isSameString(reminder.comment, comment)) {
            return true;
        } else {
            return false;
        }
    }


}
