/*
 * A virtual folder named "Unread" listing unread messages. It is the only virtual folder shown
 * here whose showUnreadCount returns true, and it cannot be picked for a widget. Its total comes
 * from a local unread count.
 */
package net.daum.android.mail.legacy.model.folder;

import app.dao.MessageDao;

import app.ui.Logger2;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.folder.base.LocalCountableFolder;
import net.daum.android.mail.legacy.model.folder.base.VirtualFolder;

import app.mail.util.MailUtils;
import net.daum.android.mail.MailApplication;

public final class UnreadFolder extends VirtualFolder implements LocalCountableFolder {
    private static final long serialVersionUID = 136744573097032691L;

    public UnreadFolder() {
        setName("Unread");
    }

    @Override
    public String getDisplayName() {
        return MailApplication.getInstance().getString(R.string.folder_name_unread);
    }

    @Override
    public int[] getFolderIcon() {
        return new int[] {
            R.drawable.side_s_envelope, R.drawable.side_s_envelope_on
        };
    }

    @Override
    public boolean showUnreadCount() {
        return true;
    }

    @Override
    public boolean isWidgetSelectable() {
        return false;
    }

    @Override
    public int getLocalTotalCount() {
        int count = 0;
        try {
            // The account is looked up by id and passed straight to countUnread; any exception is
            // logged under the display name and 0 is returned.
            count = MessageDao.INSTANCE.countUnread(MailUtils.getApplicationInstance(), MailUtils.getAccountManager().getAccountById(getAccountId()));
        } catch (Exception e) {
            Logger2.error(getDisplayName(), "getLocalTotalCount", e);
        }
        return count;
    }
}
