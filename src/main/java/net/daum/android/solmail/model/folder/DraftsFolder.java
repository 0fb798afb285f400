/*
 * Defines the drafts folder as a DefaultFolder named "Drafts". It is not background-synced, shows
 * bodies, and hides stars, threading and folder names. It refuses read, long-press-search, delete,
 * archive, move and swipe actions.
 */
package net.daum.android.solmail.model.folder;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.model.folder.base.DefaultFolder;

/**
 * 임시보관함 폴더
 */
public final class DraftsFolder extends DefaultFolder {

    private static final long serialVersionUID = -3996545401628663350L;

    public DraftsFolder() {
        // The fixed internal name is set here; the visible label comes from getDisplayName
        // instead.
        setName("Drafts");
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
        // Returning false lists drafts one by one rather than grouped into threads.
        return false;
    }

    @Override
    public final boolean showFolderName() {
        return false;
    }

    @Override
    public final String getDisplayName() {
        return MailApplication.getInstance().getResources().getString(R.string.folder_name_draft);
    }

    /**
     * The action checks from here down all return false, so callers consulting them skip those
     * actions for drafts.
     */
    @Override
    public final boolean checkReadAction() {
        return false;
    }
    
    @Override
    public final boolean checkLongPressActionForSearch() {
        return false;
    }
    
    @Override
    public final boolean checkDeleteAction() {
        return false;
    }

    @Override
    public final boolean checkArchiveAction() {
        return false;
    }

    @Override
    public final boolean checkMoveAction() {
        return false;
    }

    @Override
    public final boolean checkSwipeAction() {
        return false;
    }
    
    @Override
    public final int[] getFolderIcon() {
        return new int[] {R.drawable.side_i_temporary, R.drawable.side_i_temporary_on};
    }
    
}
