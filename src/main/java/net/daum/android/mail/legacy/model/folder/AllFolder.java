/*
 * A virtual folder covering every folder type of one account. It is selectable as a widget, hides
 * its unread badge, and reads its total from the local message store rather than from a synced
 * count.
 */
package net.daum.android.mail.legacy.model.folder;

import app.mail.sync.UISyncManager;

import app.ui.Logger2;

import app.dao.MessageDao;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.folder.base.LocalCountableFolder;
import net.daum.android.mail.legacy.model.folder.base.VirtualFolder;

import app.mail.util.MailUtils;
import net.daum.android.mail.MailApplication;

public class AllFolder extends VirtualFolder implements LocalCountableFolder {
    private static final long serialVersionUID = 1523452702404785036L;

    @Override
    public boolean isWidgetSelectable() {
        return true;
    }

    @Override
    public String getDisplayName() {
        return MailApplication.getInstance().getString(R.string.folder_name_all);
    }

    @Override
    public int[] getFolderIcon() {
        return new int[] {
            R.drawable.side_i_all, R.drawable.side_i_all_on
        };
    }

    @Override
    public boolean showUnreadCount() {
        return false;
    }

    @Override
    public int getLocalTotalCount() {
        // Counts the account's messages across the types returned by
        // UISyncManager.getAllFolderTypes; any exception is logged under the display name and 0 is
        // returned, so a failed query looks like an empty folder.
        int count = 0;
        try {
            count = MessageDao.INSTANCE.countMessages(MailUtils.getApplicationInstance().getApplicationContext(), getAccountId(), UISyncManager.getAllFolderTypes());
        } catch (Exception e) {
            Logger2.error(getDisplayName(), "getLocalTotalCount", e);
        }
        return count;
    }
}
