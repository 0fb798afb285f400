/*
 * A virtual folder for messages with attachments, named "Attachments". It is marked special, shows
 * folder names in its list, turns off swipe and hides the unread badge. Its total comes from a
 * local count of messages that have attachments.
 */
package net.daum.android.mail.legacy.model.folder;

import app.dao.MessageDao;

import app.ui.Logger2;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.folder.base.LocalCountableFolder;
import net.daum.android.mail.legacy.model.folder.base.VirtualFolder;

import app.mail.util.MailUtils;
import net.daum.android.mail.MailApplication;

public class AttachFolder extends VirtualFolder implements LocalCountableFolder {
    private static final long serialVersionUID = -7438616794695022874L;

    public AttachFolder() {
        setName("Attachments");
    }

    @Override
    public String getDisplayName() {
        return MailApplication.getInstance().getString(R.string.folder_name_attach);
    }

    @Override
    public int[] getFolderIcon() {
        return new int[] {
            R.drawable.side_i_file, R.drawable.side_i_file_on
        };
    }

    @Override
    public boolean isSpecial() {
        return true;
    }

    @Override
    public boolean showFolderName() {
        return true;
    }

    @Override
    public boolean checkSwipeAction() {
        return false;
    }

    @Override
    public boolean showUnreadCount() {
        return false;
    }

    @Override
    public int getLocalTotalCount() {
        int count = 0;
        try {
            // The account is resolved from the stored id first; if none matches, 0 is returned
            // without querying.
            Account account = MailUtils.getAccountManager().getAccountById(getAccountId());
            if (account == null) {
                return count;
            }
            count = MessageDao.INSTANCE.countMessagesWithAttachments(MailUtils.getApplicationInstance(), account);
        } catch (Exception e) {
            Logger2.error(getDisplayName(), "getLocalTotalCount", e);
        }
        return count;
    }
}
