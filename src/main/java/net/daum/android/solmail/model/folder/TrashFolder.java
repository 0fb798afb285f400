/*
 * Defines the trash folder as a DefaultFolder named "Trash". It is not background-synced, shows
 * bodies, and hides stars, threads and folder names. It has a remove menu action and refuses
 * delete, archive and swipe actions.
 */
package net.daum.android.solmail.model.folder;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.model.folder.base.DefaultFolder;
import net.daum.android.solmail.model.folder.base.MenuAction;
import net.daum.android.solmail.model.folder.base.SimpleMenuAction;

/**
 * 휴지통 폴더
 */
public final class TrashFolder extends DefaultFolder {

    private static final long serialVersionUID = -1430511573739951906L;

    public TrashFolder() {
        // The fixed internal name is set here, separate from the localized label.
        setName("Trash");
    }
    
    @Override
    public final boolean isBackgroundSyncable() {
        return false;
    }

    @Override
    public final boolean showBody() {
        return true;
    }

    @Override
    public final boolean isSpecial() {
        return false;
    }

    @Override
    public final boolean showStar() {
        return false;
    }

    @Override
    public final boolean isThreadView() {
        return false;
    }

    @Override
    public final boolean showFolderName() {
        return false;
    }

    @Override
    public final String getDisplayName() {
        return MailApplication.getInstance().getResources().getString(R.string.folder_name_trash);
    }
    
    @Override
    public final MenuAction getMenuAction() {
        // Built with true and the remove-button string, the same arguments the spam folder uses,
        // and created anew on each call.
        return new SimpleMenuAction(true, R.string.folder_btn_remove);
    }
    
    @Override
    public final boolean checkDeleteAction() {
        // Returns false, and so do the archive and swipe checks below, so callers checking them
        // skip those actions here.
        return false;
    }

    @Override
    public final boolean checkArchiveAction() {
        return false;
    }

    @Override
    public final boolean checkSwipeAction() {
        return false;
    }
    
    @Override
    public final int[] getFolderIcon() {
        return new int[] {R.drawable.side_i_trash, R.drawable.side_i_trash_on};
    }
    
}
