/*
 * Fixes the folder id as "STAR" and returns a constant name, so setName and setFolderId never
 * affect those getters and any two instances compare equal through DefaultFolder.equals. The
 * display name comes from string resources on each call, and the icons are the star pair. The
 * folder is special and not background-synced, and shows body, folder name and star. Every action
 * check keeps DefaultFolder's permissive default.
 */
package net.daum.android.solmail.model.folder.daum;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.model.folder.base.DaumSpecialFolder;
import net.daum.android.solmail.model.folder.base.DefaultFolder;

public final class DaumImportantFolder extends DefaultFolder implements DaumSpecialFolder {

    private static final long serialVersionUID = 1362842712700139441L;

    @Override
    public final String getDisplayName() {
        return MailApplication.getInstance().getResources().getString(R.string.folder_name_important);
    }

    @Override
    public final int[] getFolderIcon() {
        return new int[] { R.drawable.side_i_star, R.drawable.side_i_star_on };
    }

    @Override
    public final String getFolderId() {
        return "STAR";
    }

    @Override
    public final String getName() {
        return "__Daum_SpecialUse_Mailbox_Important";
    }

    @Override
    public final boolean isBackgroundSyncable() {
        return false;
    }

    @Override
    public final boolean isSpecial() {
        return true;
    }

    @Override
    public final boolean showBody() {
        return true;
    }

    @Override
    public final boolean showFolderName() {
        return true;
    }

    @Override
    public final boolean showStar() {
        return true;
    }
}
