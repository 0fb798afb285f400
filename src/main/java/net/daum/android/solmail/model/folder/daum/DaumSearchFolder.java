/*
 * Differs from DefaultFolder chiefly in answering false to checkLongPressActionForSearch. Its
 * other overrides are fixed flags: no background sync, special, and body, folder name and star
 * shown. Name, folder id and icons come from DefaultFolder, so equality depends on the name stored
 * with setName.
 */
package net.daum.android.solmail.model.folder.daum;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.model.folder.base.DaumSpecialFolder;
import net.daum.android.solmail.model.folder.base.DefaultFolder;

public final class DaumSearchFolder extends DefaultFolder implements DaumSpecialFolder {

    private static final long serialVersionUID = -5258532786734910620L;

    @Override
    public final String getDisplayName() {
        return MailApplication.getInstance().getResources().getString(R.string.folder_name_search);
    }

    @Override
    public final boolean checkLongPressActionForSearch() {
        return false;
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
