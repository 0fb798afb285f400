/*
 * Fixes the folder id as "ATTACH" and the name as a constant, so the stored name and folder id are
 * ignored by those getters and any two instances are equal under DefaultFolder.equals. The class
 * and all its overrides are final. It is not background-synced, counts as special, and shows body,
 * folder name and star. Actions, menu, thread view and widget selection (off) keep DefaultFolder's
 * defaults.
 */
package net.daum.android.solmail.model.folder.daum;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.model.folder.base.DaumSpecialFolder;
import net.daum.android.solmail.model.folder.base.DefaultFolder;

public final class DaumAttachFolder extends DefaultFolder implements DaumSpecialFolder {

    private static final long serialVersionUID = 2884624831512469576L;

    @Override
    public final String getDisplayName() {
        return MailApplication.getInstance().getResources().getString(R.string.folder_name_attach);
    }

    @Override
    public final int[] getFolderIcon() {
        return new int[] { R.drawable.side_i_file, R.drawable.side_i_file_on };
    }

    @Override
    public final String getFolderId() {
        return "ATTACH";
    }

    @Override
    public final String getName() {
        return "__Daum_SpecialUse_Mailbox_Attached";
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
