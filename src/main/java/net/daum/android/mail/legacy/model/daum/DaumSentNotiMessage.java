/*
 * Models a sent-mail read-status entry: the recipient's address and name, the send time and check
 * time as strings, a one-character check code and a cancelable flag. convertCheckStatusToCode
 * turns a status word into that code, and canCancelSent combines the code with the flag.
 * getCheckTimeLong, getId and getReceivedDate each work something out on their first call and
 * store it, in this object or in the superclass, so later calls skip the work.
 */
package net.daum.android.mail.legacy.model.daum;

import app.folder.DateFormats;

import android.text.TextUtils;

import app.ui.MailStringUtils;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.daum.android.mail.command.cinnamon.model.mail.CinnamonRecipient;
import net.daum.android.mail.legacy.model.SMessage;

public class DaumSentNotiMessage extends SMessage {
    private static final long serialVersionUID = -3365413916626448460L;
    private char checkCode;
    private String toAddr;
    private String toName;
    private String sendTime;
    private boolean cancelable;
    private String checkTime;
    /**
     * -1 means not yet computed: getCheckTimeLong fills it once and caches it, and
     * setCheckTimeLong(-1) forces the next call to recompute from checkTime.
     */
    private long checkTimeLong = -1;
    private List<CinnamonRecipient> recipients;

    /**
     * Matching ignores case, so "viewed" gives 'V' and "Rejected" gives 'B'; null, empty or
     * unknown words give char 0, which canCancelSent treats as not cancellable.
     */
    public static char convertCheckStatusToCode(String detail) {
        if (TextUtils.isEmpty(detail)) return 0;
        if (detail.equalsIgnoreCase("NEW")) return 'N';
        else if (detail.equalsIgnoreCase("VIEWED")) return 'V';
        else if (detail.equalsIgnoreCase("CANCELED")) return 'C';
        else if (detail.equalsIgnoreCase("REJECTED")) return 'B';
        else if (detail.equalsIgnoreCase("FAILED")) return 'F';
        else return 0;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * Both conditions must hold: a message with code 'V', 'C' or 0 returns false even when the
     * cancelable flag is set.
     */
    public boolean canCancelSent() {
        return (checkCode == 'N' && isCancelable());
    }

    public char getCheckCode() {
        return checkCode;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public long getCheckTimeLong() {
        // The first parse only tests whether checkTime is a nonzero number; null, "0" and any
        // non-numeric text all leave 0, and 0 is what gets cached.
        if (checkTimeLong == -1) {
            long checkTime_long = 0;
            try {
                checkTime_long = Long.parseLong(this.checkTime);
            }
            catch (NumberFormatException e) {
            }

            if (checkTime_long == 0) {
                checkTimeLong = 0;
            } else {
                // Only a nonzero numeric string reaches DateFormats.parseDate; a
                // NumberFormatException from it also caches 0.
                try {
                    Date checkTime_date = DateFormats.parseDate(this.checkTime);
                    checkTimeLong = checkTime_date.getTime();
                } catch (NumberFormatException e) {
                    checkTimeLong = 0;
                }
            }
        }
        return checkTimeLong;
    }

    @Override
    public long getUid(boolean isForce) {
        return super.getUid(isForce);
    }

    @Override
    public long getUid() {
        return super.getUid();
    }

    @Override
    public String getDisplayFrom() {
        // Shows the recipient rather than a sender: the name unless it is blank, otherwise the
        // address, which may itself be null.
        if (MailStringUtils.isBlank(toName)) {
            return toAddr;
        } else {
            return toName;
        }
    }

    @Override
    public long getId() {
        // An id of 0 counts as unassigned; the low 64 bits of a random UUID are stored through
        // setId, so repeated calls return the same value, which may be negative.
        if (super.getId() == 0) {
            setId(UUID.randomUUID().getLeastSignificantBits());
        }
        return super.getId();
    }

    @Override
    public long getReceivedDate() {
        // A received date of 0 triggers parsing sendTime; a success is stored in the superclass,
        // while a NumberFormatException leaves 0, so parsing is tried again on the next call.
        if (super.getReceivedDate() == 0) {
            try {
                Date date = DateFormats.parseDate(sendTime);
                super.setReceivedDate(date.getTime());
            } catch (NumberFormatException e) {
            }
        }
        return super.getReceivedDate();
    }

    public List<CinnamonRecipient> getRecipients() {
        return recipients;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getToAddr() {
        return toAddr;
    }

    public String getToName() {
        return toName;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setCheckCode(char checkCode) {
        this.checkCode = checkCode;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public void setCheckTimeLong(long checkTimeLong) {
        this.checkTimeLong = checkTimeLong;
    }

    public void setRecipients(List<CinnamonRecipient> recipients) {
        this.recipients = recipients;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public void setToAddr(String toAddr) {
        this.toAddr = toAddr;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    @Override
    public String toString() {
        // Only checkCode, toAddr, sendTime and cancelable are appended; toName, checkTime and
        // recipients are left out.
        return super.toString()
                + " SentNotiMessage"
                + " checkCode=" + checkCode + ", toAddr=" + toAddr + ", sendTime=" + sendTime
                + ", cancelable=" + cancelable + ")";
    }
}
