/*
 * Keeps DefaultFolder's stored name, folder id and generic user icon pair, and overrides only
 * flags: no background sync, no simple reply, special, with folder name and star shown. Among the
 * folders here that extend DefaultFolder directly it alone hides the body, so showBody returns
 * false.
 */
package net.daum.android.solmail.model.folder.daum;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.model.folder.base.DaumSpecialFolder;
import net.daum.android.solmail.model.folder.base.DefaultFolder;

public final class DaumScrapFolder extends DefaultFolder implements DaumSpecialFolder {

    private static final long serialVersionUID = 2884624831512469576L;

    @Override
    public final String getDisplayName() {
        return MailApplication.getInstance().getResources().getString(R.string.folder_name_scrap);
    }

    @Override
    public final boolean isBackgroundSyncable() {
        return false;
    }

    @Override
    public final boolean isSimpleReplyAllow() {
        return false;
    }

    @Override
    public final boolean isSpecial() {
        return true;
    }

    @Override
    public final boolean showBody() {
        return false;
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
