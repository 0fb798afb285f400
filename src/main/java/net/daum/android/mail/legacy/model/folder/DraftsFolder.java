/*
 * A standard folder named "Drafts" that turns off almost every list action: archive, delete, spam,
 * move, read, swipe and long press in search. It also drops thread view and stars, is not
 * background-synced and hides folder names, while still showing previews.
 */
package net.daum.android.mail.legacy.model.folder;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.folder.base.DefaultFolder;
import net.daum.android.mail.MailApplication;

public final class DraftsFolder extends DefaultFolder {
    private static final long serialVersionUID = -3996545401628663350L;

    public DraftsFolder() {
        setName("Drafts");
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
    public String getDisplayName() {
        return MailApplication.getInstance().getString(R.string.folder_name_draft);
    }

    @Override
    public int[] getFolderIcon() {
        return new int[] {
            R.drawable.side_i_temporary, R.drawable.side_i_temporary_on
        };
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
        // Drafts are listed one by one instead of grouped into threads.
        return false;
    }

    @Override
    public boolean checkLongPressActionForSearch() {
        return false;
    }

    @Override
    public boolean checkSwipeAction() {
        return false;
    }

    /**
     * These action checks all return false, so the toolbar and swipe handlers that consult them
     * offer none of these actions for drafts.
     */
    @Override
    public boolean checkArchiveAction() {
        return false;
    }

    @Override
    public boolean checkDeleteAction() {
        return false;
    }

    @Override
    public boolean checkSpamAction() {
        return false;
    }

    @Override
    public boolean checkMoveAction() {
        return false;
    }

    @Override
    public boolean checkReadAction() {
        return false;
    }
}
