/*
 * Special folder model for an account's flagged messages, with server folder id "STAR". It is not
 * synced in the background, hides the unread badge and shows folder name, preview and star. Every
 * message action, swipe included, keeps DefaultFolder's default. The constructor stores
 * "Important" in the name field, but getName returns a fixed internal name, so equality and
 * hashing ignore the stored value. Its local total comes from the larger of a settings count and
 * the database count of flagged messages.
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
 * 별표.
 */
public final class DaumImportantFolder extends DefaultFolder implements DaumSpecialFolder, LocalCountableFolder {

    private static final long serialVersionUID = 1362842712700139441L;

    public DaumImportantFolder() {
        setName("Important");
    }

    @Override
    public String getFolderId() {
        // Fixed id that ignores the stored folderId and keys the settings count.
        return "STAR";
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
        return new int[] { R.drawable.side_i_star, R.drawable.side_i_star_on };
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
     * The constant makes all instances equal under DefaultFolder.equals, regardless of account.
     */
    @Override
    public String getName() {
        return "__Daum_SpecialUse_Mailbox_Important";
    }

    @Override
    public String getDisplayName() {
        WeakReference appReference = MailApplication.instance;
        return MailApplication.getInstance().getString(R.string.folder_name_important);
    }

    /**
     * Returns the larger of the settings count under "STAR" and MessageDao.countFlagged for the
     * account. For example, settings 30 and 42 flagged gives 42. Any exception is logged under the
     * display name and yields 0.
     */
    @Override
    public int getLocalTotalCount() {
        try {
            Account account = MailUtils.getAccountManager().getAccountById(getAccountId());
            int settingCount = account.getSettings().getSpecialFolderTotalCount(getFolderId());
            MessageDao messageDao = MessageDao.instance;
            WeakReference appReference = MailApplication.instance;
            return Math.max(settingCount, messageDao.countFlagged(MailUtils.getApplicationInstance().getApplicationContext(), account));
        } catch (Exception e) {
            Logger2.error(getDisplayName(), "getLocalTotalCount", e);
            return 0;
        }
    }

}
