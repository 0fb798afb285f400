/*
 * Defines the archive folder as a DefaultFolder with fixed behaviour flags. It is not
 * background-synced, shows message bodies and stars, hides folder names, and answers true to the
 * cancel-action check.
 */
package net.daum.android.solmail.model.folder;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.model.folder.base.DefaultFolder;

/**
 * 보관함 폴더
 */
public final class ArchiveFolder extends DefaultFolder {

    private static final long serialVersionUID = -4562159451771929746L;

    public ArchiveFolder() {
        // The internal name stays the fixed "Archive", while getDisplayName returns a localized
        // label, so code matching on name is unaffected by language.
        setName("Archive");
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
        return true;
    }

    @Override
    public final boolean showFolderName() {
        return false;
    }

    @Override
    public final String getDisplayName() {
        // Read from the application's resources on each call, so the label follows the current
        // locale.
        return MailApplication.getInstance().getResources().getString(R.string.folder_name_archive);
    }

    @Override
    public final boolean checkCancelAction() {
        return true;
    }
    
    @Override
    public final int[] getFolderIcon() {
        return new int[] {R.drawable.side_i_keeping, R.drawable.side_i_keeping_on};
    }
    
}
