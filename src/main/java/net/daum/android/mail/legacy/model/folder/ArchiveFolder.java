/*
 * A standard folder named "Archive" with a localized label and an icon pair. It is not
 * background-synced, shows previews and stars, keeps the cancel action and turns off swipe
 * actions. It does not show the folder name in lists.
 */
package net.daum.android.mail.legacy.model.folder;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.folder.base.DefaultFolder;
import net.daum.android.mail.MailApplication;

public final class ArchiveFolder extends DefaultFolder {
    private static final long serialVersionUID = -4562159451771929746L;

    public ArchiveFolder() {
        // The stored name is a fixed English string, kept apart from the localized text that
        // getDisplayName reads from resources.
        setName("Archive");
    }

    @Override
    public String getDisplayName() {
        return MailApplication.getInstance().getString(R.string.folder_name_archive);
    }

    @Override
    public int[] getFolderIcon() {
        // Two drawables: the plain icon first and its "_on" variant second, the same order every
        // folder here uses.
        return new int[] {
            R.drawable.side_i_keeping, R.drawable.side_i_keeping_on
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
    public boolean checkCancelAction() {
        return true;
    }

    @Override
    public boolean checkSwipeAction() {
        return false;
    }

    @Override
    public boolean showStar() {
        return true;
    }

    @Override
    public boolean showFolderName() {
        return false;
    }
}
