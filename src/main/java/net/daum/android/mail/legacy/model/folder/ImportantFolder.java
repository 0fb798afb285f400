/*
 * A virtual folder named "Important" that lists flagged messages. It hides the unread badge and
 * takes its total from a local count of flagged messages for the folder's account.
 */
package net.daum.android.mail.legacy.model.folder;

import app.dao.MessageDao;

import app.ui.Logger2;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.folder.base.LocalCountableFolder;
import net.daum.android.mail.legacy.model.folder.base.VirtualFolder;

import app.mail.util.MailUtils;
import net.daum.android.mail.MailApplication;

public class ImportantFolder extends VirtualFolder implements LocalCountableFolder {
    private static final long serialVersionUID = 9162956659413413843L;

    public ImportantFolder() {
        setName("Important");
    }

    @Override
    public String getDisplayName() {
        return MailApplication.getInstance().getString(R.string.folder_name_important);
    }

    @Override
    public int[] getFolderIcon() {
        return new int[] {
            R.drawable.side_i_star, R.drawable.side_i_star_on
        };
    }

    @Override
    public boolean showUnreadCount() {
        return false;
    }

    @Override
    public int getLocalTotalCount() {
        int count = 0;
        try {
            // The account is looked up by id and handed straight to countFlagged without a null
            // check here; any exception is logged and 0 is returned.
            count = MessageDao.INSTANCE.countFlagged(MailUtils.getApplicationInstance(), MailUtils.getAccountManager().getAccountById(getAccountId()));
        } catch (Exception e) {
            Logger2.error(getDisplayName(), "getLocalTotalCount", e);
        }
        return count;
    }
}
