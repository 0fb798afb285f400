/*
 * Wraps one message together with the folder it is viewed from, and works out the folder the
 * message is actually stored in. When the viewing folder is a search, all, unread, important or
 * attachment listing, setFolder looks up the real folder by the message's folder id and keeps it
 * as originFolder; otherwise both fields are the same folder. The spam check, the profile address
 * and the profile model all read originFolder, so a sent message opened from a listing still shows
 * its recipient. Thread counts and older or newer related messages are loaded through MessageDAO.
 */
package net.daum.android.solmail.activity.read;

import android.content.Context;
import android.os.Bundle;

import java.util.Date;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.command.base.BackgroundCommand;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.AllFolder;
import net.daum.android.solmail.model.folder.AttachFolder;
import net.daum.android.solmail.model.folder.ImportantFolder;
import net.daum.android.solmail.model.folder.SearchFolder;
import net.daum.android.solmail.model.folder.SentFolder;
import net.daum.android.solmail.model.folder.SpamFolder;
import net.daum.android.solmail.model.folder.UnreadFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumAllFolder;
import net.daum.android.solmail.model.folder.daum.DaumAttachFolder;
import net.daum.android.solmail.model.folder.daum.DaumImportantFolder;
import net.daum.android.solmail.model.folder.daum.DaumSpamFolder;
import net.daum.android.solmail.model.folder.daum.DaumUnreadFolder;
import net.daum.android.solmail.profile.model.EmailProfileModel;
import net.daum.android.solmail.profile.model.IProfileModel;
import net.daum.android.solmail.profile.model.SMessageProfileModel;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SFolderUtils;

public class MessageModel {
    private SMessage message;
    private SFolder folder;
    /**
     * The folder that holds the message; it equals folder unless folder is one of the listing
     * types and the database lookup finds a folder.
     */
    private SFolder originFolder;

    /**
     * setMessage must run first because setFolder reads message.getFolderId(); with a null message
     * and a listing folder, the resulting NullPointerException is caught and originFolder falls
     * back to folder.
     */
    public MessageModel(SFolder folder, SMessage msg) {
        setMessage(msg);
        setFolder(folder);
    }

    public SMessage getMessage() {
        return message;
    }

    /**
     * Runs a database query with the application context on every call; the count is not cached.
     */
    public int getThreadCount() {
        return MessageDAO.getInstance().getRelatedMessagesCount(MailApplication.getInstance().getApplicationContext(), message);
    }

    public void setMessage(SMessage message) {
        this.message = message;
    }

    public SFolder getFolder() {
        return folder;
    }

    /**
     * Each call recomputes originFolder from the message currently held.
     */
    public void setFolder(SFolder folder) {
        this.folder = folder;
        if (this.folder instanceof SearchFolder
                || this.folder instanceof AllFolder
                || this.folder instanceof DaumAllFolder
                || this.folder instanceof DaumUnreadFolder
                || this.folder instanceof UnreadFolder
                || this.folder instanceof DaumImportantFolder
                || this.folder instanceof ImportantFolder
                || this.folder instanceof DaumAttachFolder
                || this.folder instanceof AttachFolder) {

            try {
                // For example, a message with folder id 5 viewed from UnreadFolder gets as
                // originFolder whatever FolderDAO returns for id 5.
                originFolder = FolderDAO.getInstance().getFolder(MailApplication.getInstance().getApplicationContext(), message.getFolderId());
                // The fallbacks here and in the catch keep originFolder non-null whenever folder
                // is non-null.
                if (originFolder == null) {
                    originFolder = this.folder;
                }
            } catch (Exception e) {
                originFolder = this.folder;
            }
        } else {
            this.originFolder = this.folder;
        }
    }

    /**
     * Returns true if either the viewing folder or the origin folder is one of the two spam folder
     * classes, and false when folder is null.
     */
    public boolean isSpamFolder() {

        if (this.folder != null) {
            if (this.folder instanceof SpamFolder
                    || this.folder instanceof DaumSpamFolder) {
                return true;
            }

            if (this.originFolder != null) {
                if (this.originFolder instanceof SpamFolder
                        || this.originFolder instanceof DaumSpamFolder) {
                    return true;
                }
            }
        }

        return false;
    }

    public SFolder getOriginFoler() {
        return originFolder;
    }

    /**
     * A static version for callers that hold only a folder id. It checks the same listing types,
     * resolves the id through FolderDAO, keeps the given folder when the result is null or the
     * lookup throws, and returns the name from SFolderUtils.getFolderNameForTiara.
     */
    public static String getOriginalFolderId(SFolder folder, long folderId) {

        if (folder instanceof SearchFolder
                || folder instanceof AllFolder
                || folder instanceof DaumAllFolder
                || folder instanceof DaumUnreadFolder
                || folder instanceof UnreadFolder
                || folder instanceof DaumImportantFolder
                || folder instanceof ImportantFolder
                || folder instanceof DaumAttachFolder
                || folder instanceof AttachFolder) {

            try {
                SFolder findedFolder = FolderDAO.getInstance().getFolder(MailApplication.getInstance().getApplicationContext(), folderId);
                if (findedFolder != null) {
                    folder = findedFolder;
                }
            } catch (Exception e) {
            }
        }
        return SFolderUtils.getFolderNameForTiara(folder);
    }

    /**
     * The getters below, such as getTo and getFlag, dereference message without a null check, so
     * callers can use this to test first.
     */
    public boolean hasMessage() {
        return folder != null && message != null;
    }

    /**
     * For a message in a sent folder the other party is the recipient, so To is used; in every
     * other case From is used.
     */
    public String getProfileAddr() {
        if (originFolder instanceof SentFolder) {
            return getTo();
        } else {
            return getFrom();
        }
    }

    /**
     * For a sent message the profile is built from the To address and the display subject;
     * otherwise it is built from the message itself.
     */
    public IProfileModel getProfileModel() {
        if (originFolder instanceof SentFolder) {
            return new EmailProfileModel(getProfileAddr(), getDisplaySubject(), false);
        } else {
            return new SMessageProfileModel(message);
        }
    }

    public String getTo() {
        return message.getTo();
    }

    public String getFrom() {
        return message.getFrom();
    }

    public String getCc() {
        return message.getCc();
    }

    public String getBcc() {
        return message.getBcc();
    }

    /**
     * Returns 0 when there is no message, so getMessageInfoStr then prints the epoch date.
     */
    public long getReceivedDate() {
        if (message == null) {
            return 0;
        }
        return message.getReceivedDate();
    }

    public long getReceivedDateForUI() {
        if (message == null) {
            return 0;
        }
        return message.getReceivedDateForUI();
    }

    public String getDisplaySubject() {
        if (message == null) {
            return "";
        }
        return message.getDisplaySubject();
    }

    public String getFlag() {
        return message.getFlag();
    }

    public void setFlag(String flag) {
        message.setFlag(flag);
    }

    /**
     * The command runs later. Its action reads the message field at that time, so a setMessage
     * call made before execution changes which message's related messages are loaded.
     */
    public BackgroundCommand getOlderRelatedMessageCommand(Context context) {
        return new BackgroundCommand(context) {
            @Override
            public Object action(Context context, Bundle data) throws Throwable {
                return MessageDAO.getInstance().getOlderRelatedMessages(getContext(), message);
            }
        };
    }

    public BackgroundCommand getNewerRelatedMessageCommand(Context context) {
        return new BackgroundCommand(context) {
            @Override
            public Object action(Context context, Bundle data) throws Throwable {
                return MessageDAO.getInstance().getNewerRelatedMessages(getContext(), message);
            }
        };
    }

    /**
     * Builds a log line with the subject masked through LogUtils.getMaskedString, and with
     * placeholders when the folder or the message is null.
     */
    public String getMessageInfoStr() {
        StringBuilder builder = new StringBuilder();
        builder.append("mFolder:")
                .append(folder == null ? "noFolder" : folder.getDisplayName())
                .append(", mMessage:")
                .append(message == null ? "noMessage" : LogUtils.getMaskedString(message.getDisplaySubject()))
                .append(" date:")
                .append(new Date(getReceivedDate()));
        return builder.toString();
    }
}
