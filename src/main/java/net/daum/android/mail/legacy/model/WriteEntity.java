/*
 * Holds one outgoing mail: addresses, subject, HTML content, attachments, write mode, send status
 * and an optional reservation time. Callers fill it through setters. It moves between Android
 * components as a Parcelable, with the attachment list turned into a Gson JSON string on write and
 * parsed back on read. Query methods such as isNormal, isReservation, hasAttachment and
 * getSentTypeString work only from the stored fields. notiId, isTest, attachMessageContent and
 * commandMessageIds are not written to the parcel, so a parcel round trip leaves them at their
 * defaults.
 */
package net.daum.android.mail.legacy.model;

import app.folder.MailTextUtils;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.daum.android.mail.MailApplication;
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo;
import net.daum.android.mail.write.model.AttachmentItem;

import com.google.gson.reflect.TypeToken;

import app.mail.util.MailUtils;

public class WriteEntity implements Parcelable {

    /**
     * Send lifecycle values stored in status; isSendingStatus treats both PREPARE (0) and SENDING
     * (1) as still in progress.
     */
    public static final int STATUS_PREPARE = 0;
    public static final int STATUS_SENDING = 1;
    public static final int STATUS_SENT = 2;
    public static final int STATUS_FAIL = 3;

    @Deprecated
    public static final int STATUS_PREPARE_CAUSED_BY_NETWORK_FAIL = 4;
    public static final int STATUS_CANCELED = 5;

    public static final int ATTEMPT_CNT_MAX = 1;

    // 1.default, 2.reply, 3.transmit, 4.replyall, 5.draft write, 6.draft rewrite
    public static final int WRITE_MODE_DEFAULT = 1;
    public static final int WRITE_MODE_REPLY = 2;
    public static final int WRITE_MODE_FORWARD = 3;
    public static final int WRITE_MODE_REPLY_ALL = 4;
    public static final int WRITE_MODE_DRAFT = 5;
    public static final int WRITE_MODE_REWRITE = 6;
    /**
     * getSentTypeString reports modes 7 and 8 as "ex-mailto" and "ex-scheme".
     */
    public static final int WRITE_MODE_TO = 7;
    public static final int WRITE_MODE_SCHEME = 8;
    public static final int WRITE_MODE_TO_ME = 9; // 나에게 쓰기
    public static final int WRITE_MODE_SIMPLE_REPLY = 10; // 간편 답장
    public static final int WRITE_MODE_MEMO = 11; // 메모 쓰기

    /**
     * Not part of the parcel, so it only survives within the same object.
     */
    private int notiId;
    private long accountId;
    private String from;
    private String to;
    private String cc;
    private String bcc;
    private String subject;
    private String content;
    private long attachMessageId;
    private String attachMessageContent;
    private boolean isToMe;
    private int commandType;
    /**
     * Written to and read from the parcel, but no accessor here changes it.
     */
    private int attemptCnt;
    private int id;
    private int status;

    private int attachType;
    private long currentSize;
    private long totalSize;
    /**
     * May be null; getAttachFiles and the has* checks treat null as an empty list.
     */
    private List<AttachmentItem> attachFiles;
    /**
     * Message ids joined by commas, e.g. "3,17", or "" when none were given to the list setter.
     */
    private String commandMessageIds;
    private String pid;
    private String bigServer;
    private boolean includeAttach;
    /**
     * Any non-empty value marks the mail as reserved (see isReservation).
     */
    private String reservationTime;

    /**
     * Not parceled, so a copy rebuilt from a Parcel always has false.
     */
    boolean isTest = false;

    public WriteEntity() {
        isTest = false;
    }

    public long getAccountId() {
        return accountId;
    }

    /**
     * Returns a new empty list when none is set; adding to that list does not store it in this
     * entity.
     */
    public List<AttachmentItem> getAttachFiles() {
        return attachFiles == null ? new ArrayList<AttachmentItem>() : attachFiles;
    }

    /**
     * Serializes with an explicit List<AttachmentItem> type so that parseAttachFilesJson can read
     * the same shape back.
     */
    public String getAttachFilesJson() {
        Gson gson = new Gson();
        Type type = new TypeToken<List<AttachmentItem>>() {
        }.getType();
        return gson.toJson(attachFiles, type);
    }

    public long getAttachMessageId() {
        return attachMessageId;
    }

    public int getAttachType() {
        return attachType;
    }

    public String getBcc() {
        return bcc;
    }

    public String getCc() {
        return cc;
    }

    public String getCommandMessageIds() {
        return commandMessageIds;
    }

    public int getCommandType() {
        return commandType;
    }

    /**
     * Null content is returned as "" so callers can use the text without a null check.
     */
    public String getContent() {
        return content == null ? "" : content;
    }

    public String getFrom() {
        return from;
    }

    public int getId() {
        return id;
    }

    public int getNotiId() {
        return notiId;
    }

    public String getReservationTime() {
        return reservationTime;
    }

    /**
     * Maps commandType to a label that matches the WRITE_MODE_* constants, e.g. 3
     * (WRITE_MODE_FORWARD) gives "transmit" and 6 gives "draftReWrite"; a value outside 1 to 11
     * gives "error".
     */
    public String getSentTypeString() {
        String sentType;
        switch (commandType) {
            case 5:
                sentType = "draft";
                break;
            case 2:
                sentType = "reply";
                break;
            case 3:
                sentType = "transmit";
                break;
            case 4:
                sentType = "replyall";
                break;
            case 1:
                sentType = "default";
                break;
            case 6:
                sentType = "draftReWrite";
                break;
            case 7:
                sentType = "ex-mailto";
                break;
            case 8:
                sentType = "ex-scheme";
                break;
            case 9:
                sentType = "writeToMe";
                break;
            case 10:
                sentType = "simpleReply";
                break;
            case 11:
                sentType = "writeMemo";
                break;
            default:
                sentType = "error";
                break;
        }
        return sentType;
    }

    public int getStatus() {
        return status;
    }

    public String getSubject() {
        return subject;
    }

    public String getTo() {
        return to;
    }

    /**
     * hasNormalAttachment counts every item in the list, big ones included.
     */
    public boolean hasAttachment() {
        return hasNormalAttachment() || hasBigAttach();
    }

    /**
     * True as soon as any one item reports isBig; an empty or null list gives false.
     */
    public boolean hasBigAttach() {
        for (AttachmentItem item : getAttachFiles()) {
            if (item.isBig()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasNormalAttachment() {
        return getAttachFiles().size() > 0;
    }

    /**
     * Looks the account up by accountId on each call; if the manager finds no account the answer
     * is false, not an exception.
     */
    public boolean isCinnamonEntry() {
        Account account = MailUtils.getAccountManager().getAccountById(getAccountId());
        return account == null ? false : account.isIncomingCinnamon();
    }

    public boolean isDraft() {
        return commandType == WRITE_MODE_DRAFT;
    }

    @Deprecated
    public boolean isIncludeAttach() {
        return includeAttach;
    }

    /**
     * True only for a mail that is not reserved, not to-me and not a draft; each check reads its
     * own field.
     */
    public boolean isNormal() {
        return !isReservation() && !isToMe() && !isDraft();
    }

    public boolean isReservation() {
        return !TextUtils.isEmpty(reservationTime);
    }

    public boolean isSendingStatus(){
        return status == STATUS_SENDING || status == STATUS_PREPARE;
    }

    public boolean isTest() {
        return isTest;
    }

    public boolean isToMe() {
        return isToMe;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public void setAttachFiles(List<AttachmentItem> attachFiles) {
        this.attachFiles = attachFiles;
    }

    public void setAttachMessageId(long attachMessageId) {
        this.attachMessageId = attachMessageId;
    }

    public void setAttachType(int attachType) {
        this.attachType = attachType;
    }

    public void setBcc(String bcc) {
        this.bcc = bcc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    /**
     * Turns ids into their decimal strings joined by commas, e.g. [3, 17] becomes "3,17"; a null
     * or empty list stores "" instead of null.
     */
    public void setCommandMessageIds(List<Long> ids) {
        if (ids != null && ids.size() > 0) {
            List<String> sList = new ArrayList<>();
            for (Long id : ids) {
                sList.add(String.valueOf(id.longValue()));
            }
            setCommandMessageIds(TextUtils.join(",", sList));
        } else {
            setCommandMessageIds("");
        }
    }

    public void setCommandMessageIds(String commandMessageIds) {
        this.commandMessageIds = commandMessageIds;
    }

    public void setCommandType(int commandType) {
        this.commandType = commandType;
    }

    /**
     * Adds class='mail_app_sign' to every anchor whose href starts with the app's sign URL, so
     * those links can be told apart in the HTML. Null or empty input is stored unchanged without
     * asking for the app info.
     */
    public void setContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            this.content = content.replace("<a href=\"" + AppInfo.Companion.getAppInfo().getSignUrl(), "<a class='mail_app_sign' href=\"" + AppInfo.Companion.getAppInfo().getSignUrl());
        } else {
            this.content = content;
        }
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Deprecated
    public void setIncludeAttach(boolean includeAttach) {
        this.includeAttach = includeAttach;
    }

    public void setNotiId(int notiId) {
        this.notiId = notiId;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Takes a boxed Boolean and unboxes it on assignment, so passing null throws
     * NullPointerException.
     */
    public void setTest(Boolean isTest) {
        this.isTest = isTest;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setToMe(boolean isToMe) {
        this.isToMe = isToMe;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; Parcel has no field names, so
     * changing one side alone shifts every later value.
     */
    public WriteEntity(Parcel in) {
        this.id = in.readInt();
        this.accountId = in.readLong();
        this.from = in.readString();
        this.to = in.readString();
        this.cc = in.readString();
        this.bcc = in.readString();
        this.subject = in.readString();
        this.content = in.readString();
        // A null string gives a null list here, which getAttachFiles later reports as empty.
        this.attachFiles = parseAttachFilesJson(in.readString());
        this.attachMessageId = in.readLong();
        this.commandType = in.readInt();
        this.attachType = in.readInt();
        // isToMe travels as a byte but includeAttach as an int; each read must use the same width
        // as its write.
        this.isToMe = in.readByte() == 1;
        this.attemptCnt = in.readInt();
        this.status = in.readInt();
        this.includeAttach = in.readInt() == 1;
        this.pid = in.readString();
        this.bigServer = in.readString();
        this.reservationTime = in.readString();
    }

    /**
     * Returns null for null input rather than an empty list; otherwise the JSON is parsed with the
     * same List<AttachmentItem> type that getAttachFilesJson uses.
     */
    public static List<AttachmentItem> parseAttachFilesJson(String json) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<AttachmentItem>>() {
        }.getType();
        return json == null ? null : (List<AttachmentItem>) gson.fromJson(new StringReader(json), TypeToken.get(type));
    }

    /**
     * Android builds Parcelable objects through this static CREATOR field, which sends every
     * parcel to the Parcel constructor.
     */
    public static final Creator<WriteEntity> CREATOR = new Creator<WriteEntity>() {

        @Override
        public WriteEntity createFromParcel(Parcel in) {
            return new WriteEntity(in);
        }

        @Override
        public WriteEntity[] newArray(int size) {
            return new WriteEntity[size];
        }
    };

    /**
     * Does the same as CREATOR.createFromParcel, but needs an existing instance to call it.
     */
    public WriteEntity createFromParcel(Parcel in) {
        return new WriteEntity(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.id);
        out.writeLong(this.accountId);
        out.writeString(this.from);
        out.writeString(this.to);
        out.writeString(this.cc);
        out.writeString(this.bcc);
        out.writeString(this.subject);
        out.writeString(this.content);
        // Attachments go in as one JSON string in this slot; the constructor parses it back at the
        // same position.
        out.writeString(getAttachFilesJson());
        out.writeLong(this.attachMessageId);
        out.writeInt(this.commandType);
        out.writeInt(this.attachType);
        out.writeByte((byte) (this.isToMe ? 1 : 0));
        out.writeInt(this.attemptCnt);
        out.writeInt(this.status);
        out.writeInt(this.includeAttach ? 1 : 0);
        out.writeString(this.pid);
        out.writeString(this.bigServer);
        out.writeString(this.reservationTime);
    }

    @Override
    public String toString() {
        // The header fields are always printed. Content, attachMessageId and the optional extras
        // appear only when MailApplication.debugForceLog is set.
        StringBuilder sb = new StringBuilder();
        sb.append("\n======================== WriteEntity =========================\n\n");
        sb.append(MailTextUtils.formatWithLocale("accountId:[%d]\n", accountId));
        sb.append(MailTextUtils.formatWithLocale("from:[%s] to:[%s] cc:[%s] bcc:[%s]\n", from, to, cc, bcc));
        sb.append(MailTextUtils.formatWithLocale("isToMe:[%s] status:[%d] attemptCnt:[%d] includeAttach:[%s] commandType:[%d] attachType:[%d] reservationTime:[%s]\n", isToMe, status, attemptCnt,
                includeAttach, commandType, attachType, reservationTime));
        sb.append(MailTextUtils.formatWithLocale("subject:[%s]\n", subject));

        if (MailApplication.debugForceLog) {
            sb.append(MailTextUtils.formatWithLocale("content : %s\n", content));
            sb.append(MailTextUtils.formatWithLocale("attachMessageId : %d\n", attachMessageId));

            // Skipped when the list is null or empty, so an empty list adds no line.
            if (attachFiles != null && attachFiles.size() > 0) {
                sb.append(MailTextUtils.formatWithLocale("attachFiles : %s\n", attachFiles));
            }
            if (!TextUtils.isEmpty(attachMessageContent)) {
                sb.append(MailTextUtils.formatWithLocale("attachMessageContent : %s\n", attachMessageContent));
            }
            if (!TextUtils.isEmpty(commandMessageIds)) {
                sb.append(MailTextUtils.formatWithLocale("commandMessageIds : %s\n", commandMessageIds));
            }

            // The closing banner is part of the debug branch, so the short form ends after the
            // subject line.
            sb.append("\n======================== WriteEntity =========================\n");
        }

        return sb.toString();
    }
}
