/*
 * Special folder model tied to one account, with server folder id "ALL" and a fixed internal name.
 * It is synced in the background and can be picked for a widget. It hides the unread badge but
 * shows folder name, preview and star in the list. Because getName is a constant, any two
 * instances are equal under DefaultFolder.equals whatever their account. Its local total combines
 * a count kept in the account settings with a database count over every folder type.
 */
package net.daum.android.mail.legacy.model.folder.daum;

import app.mail.sync.UISyncManager;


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
 * 통합함.
 */
public class DaumAllFolder extends DefaultFolder implements DaumSpecialFolder, LocalCountableFolder {

    /**
     * Fixed id that ignores the stored folderId; it is also the key for the settings count in
     * getLocalTotalCount.
     */
    @Override
    public String getFolderId() {
        return "ALL";
    }

    @Override
    public boolean isSpecial() {
        return true;
    }

    @Override
    public boolean isBackgroundSyncable() {
        return true;
    }

    @Override
    public int[] getFolderIcon() {
        return new int[] { R.drawable.side_i_all, R.drawable.side_i_all_on };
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

    @Override
    public boolean isWidgetSelectable() {
        return true;
    }

    /**
     * The constant replaces the stored name, so setName doesn't affect getName, equals or
     * hashCode.
     */
    @Override
    public String getName() {
        return "__Daum_SpecialUse_Mailbox_All";
    }

    @Override
    public String getDisplayName() {
        WeakReference appReference = MailApplication.instance;
        return MailApplication.getInstance().getString(R.string.folder_name_all);
    }

    /**
     * Returns the larger of the settings count under "ALL" and the MessageDao count for the
     * account across UISyncManager.getAllFolderTypes(). For example, settings 120 and database 95
     * give 120. Any exception, such as a failed account lookup, is logged under the display name
     * and yields 0.
     */
    @Override
    public int getLocalTotalCount() {
        try {
            Account account = MailUtils.getAccountManager().getAccountById(getAccountId());
            int settingCount = account.getSettings().getSpecialFolderTotalCount(getFolderId());
            MessageDao messageDao = MessageDao.instance;
            WeakReference appReference = MailApplication.instance;
            return Math.max(settingCount, messageDao.countMessages(MailUtils.getApplicationInstance(), account.getId(), UISyncManager.getAllFolderTypes()));
        } catch (Exception e) {
            Logger2.error(getDisplayName(), "getLocalTotalCount", e);
            return 0;
        }
    }

}
