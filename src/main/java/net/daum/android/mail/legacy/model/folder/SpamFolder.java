/*
 * A standard folder named "Spam" that hides previews, stars, folder names and thread view. It
 * turns off swipe and the spam action itself, and it supplies a menu action labelled with the
 * remove-button string.
 */
package net.daum.android.mail.legacy.model.folder;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.folder.base.DefaultFolder;
import net.daum.android.mail.legacy.model.folder.base.MenuAction;
import net.daum.android.mail.legacy.model.folder.base.SimpleMenuAction;
import net.daum.android.mail.MailApplication;

public class SpamFolder extends DefaultFolder {
    private static final long serialVersionUID = 11436945671490772L;

    public SpamFolder() {
        setName("Spam");
    }

    @Override
    public String getDisplayName() {
        return MailApplication.getInstance().getString(R.string.folder_name_spam);
    }

    @Override
    public int[] getFolderIcon() {
        return new int[] {
            R.drawable.side_i_spam, R.drawable.side_i_spam_on
        };
    }

    @Override
    public boolean isSpecial() {
        return false;
    }

    @Override
    public boolean isBackgroundSyncable() {
        return false;
    }

    @Override
    public boolean isSimpleReplyAllow() {
        return false;
    }

    @Override
    public boolean showPreviewInList() {
        return false;
    }

    @Override
    public boolean showStar() {
        return false;
    }

    @Override
    public boolean showFolderName() {
        return false;
    }

    @Override
    public boolean isThreadView() {
        return false;
    }

    @Override
    public boolean checkSwipeAction() {
        return false;
    }
    @Override
    public boolean checkSpamAction() {
        return false;
    }

    @Override
    public MenuAction getMenuAction() {
        return new SimpleMenuAction(true, R.string.folder_btn_remove);
    }
}
