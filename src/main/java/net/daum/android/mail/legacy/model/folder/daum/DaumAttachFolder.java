/*
 * Special folder model for an account's messages with attachments, with server folder id "ATTACH".
 * It is not synced in the background, turns swipe off, hides the unread badge and shows folder
 * name, preview and star. The constructor stores "Attachments" in the name field, but getName
 * always returns a fixed internal name, so the stored value only reaches toString. Its local total
 * comes from the larger of a settings count and the database count of messages with attachments.
 */
package net.daum.android.mail.legacy.model.folder.daum;


import app.dao.MessageDao;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

import net.daum.android.mail.MailApplication;
import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.folder.base.DaumSpecialFolder;
import net.daum.android.mail.legacy.model.folder.base.DefaultFolder;
import net.daum.android.mail.legacy.model.folder.base.LocalCountableFolder;

import app.mail.util.MailUtils;

import app.ui.Logger2;

/**
 * 첨부 파일.
 */
public final class DaumAttachFolder extends DefaultFolder implements DaumSpecialFolder, LocalCountableFolder {

    private static final long serialVersionUID = 2884624831512469576L;

    public DaumAttachFolder() {
        setName("Attachments");
    }

    @Override
    public String getFolderId() {
        // Fixed id that ignores the stored folderId and keys the settings count.
        return "ATTACH";
    }

    @Override
    public boolean isSpecial() {
        return true;
    }

    @Override
    public boolean isBackgroundSyncable() {
        return false;
    }

    @Override
    public int[] getFolderIcon() {
        return new int[] { R.drawable.side_i_file, R.drawable.side_i_file_on };
    }

    @Override
    public boolean showUnreadCount() {
        return false;
    }

    @Override
    public boolean showFolderName() {
        return true;
    }

    @Override
    public boolean showPreviewInList() {
        return true;
    }

    @Override
    public boolean showStar() {
        return true;
    }

    /**
     * The only class in this package that turns swipe off while leaving the other message actions
     * allowed.
     */
    @Override
    public boolean checkSwipeAction() {
        return false;
    }

    /**
     * The constant makes all instances equal and share one hash, regardless of account.
     */
    @Override
    public String getName() {
        return "__Daum_SpecialUse_Mailbox_Attached";
    }

    @Override
    public String getDisplayName() {
        WeakReference appReference = MailApplication.instance;
        return MailApplication.getInstance().getString(R.string.folder_name_attach);
    }

    /**
     * Returns the larger of the settings count under "ATTACH" and
     * MessageDao.countMessagesWithAttachments for the account. For example, settings 0 with 14
     * local matches gives 14. Failures are logged and yield 0, so a caller can't tell an error
     * from an empty folder.
     */
    @Override
    public int getLocalTotalCount() {
        try {
            Account account = MailUtils.getAccountManager().getAccountById(getAccountId());
            int settingCount = account.getSettings().getSpecialFolderTotalCount(getFolderId());
            MessageDao messageDao = MessageDao.instance;
            WeakReference appReference = MailApplication.instance;
            return Math.max(settingCount, messageDao.countMessagesWithAttachments(MailUtils.getApplicationInstance().getApplicationContext(), account));
        } catch (Exception e) {
            Logger2.error(getDisplayName(), "getLocalTotalCount", e);
            return 0;
        }
    }

}
