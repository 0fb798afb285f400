/*
 * A standard folder named "Trash" that shows previews but hides stars, folder names and thread
 * view. It turns off the archive, delete and swipe actions and supplies the same remove-labelled
 * menu action as the spam folder.
 */
package net.daum.android.mail.legacy.model.folder;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.folder.base.DefaultFolder;
import net.daum.android.mail.legacy.model.folder.base.MenuAction;
import net.daum.android.mail.legacy.model.folder.base.SimpleMenuAction;
import net.daum.android.mail.MailApplication;

public final class TrashFolder extends DefaultFolder {
    private static final long serialVersionUID = -1430511573739951906L;

    public TrashFolder() {
        setName("Trash");
    }

    @Override
    public String getDisplayName() {
        return MailApplication.getInstance().getString(R.string.folder_name_trash);
    }

    @Override
    public int[] getFolderIcon() {
        return new int[] {
            R.drawable.side_i_trash, R.drawable.side_i_trash_on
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
    public boolean showPreviewInList() {
        return true;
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
    public boolean checkArchiveAction() {
        return false;
    }

    @Override
    public boolean checkDeleteAction() {
        return false;
    }

    @Override
    public boolean checkSwipeAction() {
        return false;
    }

    @Override
    public MenuAction getMenuAction() {
        return new SimpleMenuAction(true, R.string.folder_btn_remove);
    }
}
