/*
 * A standard folder named "Sent" with a localized label and icon pair. It shows previews and stars
 * and keeps the cancel action. It turns off simple reply, the unread badge, long press in search,
 * and the move, spam, read and swipe actions.
 */
package net.daum.android.mail.legacy.model.folder;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.folder.base.DefaultFolder;
import net.daum.android.mail.MailApplication;

public class SentFolder extends DefaultFolder {
    private static final long serialVersionUID = -5859613754988576355L;

    public SentFolder() {
        setName("Sent");
    }

    @Override
    public String getDisplayName() {
        return MailApplication.getInstance().getString(R.string.folder_name_sent);
    }

    @Override
    public int[] getFolderIcon() {
        return new int[] {
            R.drawable.side_i_send, R.drawable.side_i_send_on
        };
    }

    @Override
    public boolean isSpecial() {
        return false;
    }

    @Override
    public boolean isSimpleReplyAllow() {
        return false;
    }

    @Override
    public boolean isBackgroundSyncable() {
        return false;
    }

    @Override
    public boolean showPreviewInList() {
        return true;
    }

    @Override
    public boolean checkCancelAction() {
        return true;
    }

    @Override
    public boolean showStar() {
        return true;
    }

    @Override
    public boolean showFolderName() {
        return false;
    }

    @Override
    public boolean showUnreadCount() {
        return false;
    }

    @Override
    public boolean checkLongPressActionForSearch() {
        return false;
    }

    @Override
    public boolean checkMoveAction() {
        return false;
    }

    @Override
    public boolean checkSpamAction() {
        return false;
    }

    @Override
    public boolean checkReadAction() {
        return false;
    }

    @Override
    public boolean checkSwipeAction() {
        return false;
    }
}
