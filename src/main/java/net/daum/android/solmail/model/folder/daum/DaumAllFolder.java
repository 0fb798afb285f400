/*
 * Describes the folder with fixed folder id "ALL": its name, folder id and icons are constants, so
 * values passed to setName and setFolderId never reach those getters. The display name is read
 * from the application's string resources on each call. Because getName is constant, the equals
 * and hashCode inherited from DefaultFolder make any two instances equal. It reports background
 * sync and widget selection as allowed, unlike the other Daum folders here that extend
 * DefaultFolder directly.
 */
package net.daum.android.solmail.model.folder.daum;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.model.folder.base.DaumSpecialFolder;
import net.daum.android.solmail.model.folder.base.DefaultFolder;

public class DaumAllFolder extends DefaultFolder implements DaumSpecialFolder {

    @Override
    public String getDisplayName() {
        return MailApplication.getInstance().getResources().getString(R.string.folder_name_all);
    }

    @Override
    public int[] getFolderIcon() {
        return new int[] { R.drawable.side_i_all, R.drawable.side_i_all_on };
    }

    @Override
    public String getFolderId() {
        return "ALL";
    }

    @Override
    public String getName() {
        return "__Daum_SpecialUse_Mailbox_All";
    }

    @Override
    public boolean isBackgroundSyncable() {
        return true;
    }

    @Override
    public boolean isSpecial() {
        return true;
    }

    @Override
    public boolean isWidgetSelectable() {
        return true;
    }

    @Override
    public boolean showBody() {
        return true;
    }

    @Override
    public boolean showFolderName() {
        return true;
    }

    @Override
    public boolean showStar() {
        return true;
    }
}
