/*
 * Special folder model that keeps DefaultFolder's stored name and folder id, is never synced in
 * the background and ignores the app-wide thread-view setting. It turns off
 * checkLongPressActionForSearch, which DefaultFolder allows, and shows folder name, preview and
 * star. The message-action checks keep DefaultFolder's defaults.
 */
package net.daum.android.mail.legacy.model.folder.daum;

import java.lang.ref.WeakReference;

import net.daum.android.mail.MailApplication;
import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.folder.base.DaumSpecialFolder;
import net.daum.android.mail.legacy.model.folder.base.DefaultFolder;

/**
 * 통합 검색.
 */
public final class DaumSearchFolder extends DefaultFolder implements DaumSpecialFolder {

    private static final long serialVersionUID = -5258532786734910620L;

    @Override
    public boolean isSpecial() {
        return true;
    }

    @Override
    public boolean isBackgroundSyncable() {
        return false;
    }

    @Override
    public boolean isThreadView() {
        return false;
    }

    @Override
    public boolean showFolderName() {
        return true;
    }

    @Override
    public boolean showPreviewInList() {
        return true;
    }

    @Override
    public boolean showStar() {
        return true;
    }

    /**
     * The only class in this package that returns false here.
     */
    @Override
    public boolean checkLongPressActionForSearch() {
        return false;
    }

    @Override
    public String getDisplayName() {
        WeakReference appReference = MailApplication.instance;
        return MailApplication.getInstance().getString(R.string.folder_name_search);
    }

}
