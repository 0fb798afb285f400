/*
 * Special folder model that keeps DefaultFolder's stored name and folder id. It turns off simple
 * reply and move, hides folder name and message preview in the list, and keeps star and swipe.
 * Unlike DefaultFolder it can be chosen for a widget, and it is not synced in the background. The
 * read, archive, delete and spam checks stay allowed as inherited.
 */
package net.daum.android.mail.legacy.model.folder.daum;

import java.lang.ref.WeakReference;

import net.daum.android.mail.MailApplication;
import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.folder.base.DaumSpecialFolder;
import net.daum.android.mail.legacy.model.folder.base.DefaultFolder;

/**
 * 스크랩.
 */
public final class DaumScrapFolder extends DefaultFolder implements DaumSpecialFolder {

    private static final long serialVersionUID = 2884624831512469576L;

    @Override
    public boolean isSpecial() {
        return true;
    }

    @Override
    public boolean isBackgroundSyncable() {
        return false;
    }

    @Override
    public boolean isSimpleReplyAllow() {
        return false;
    }

    @Override
    public int[] getFolderIcon() {
        return new int[] { R.drawable.side_i_scrap, R.drawable.side_i_scrap_on };
    }

    @Override
    public boolean isWidgetSelectable() {
        return true;
    }

    @Override
    public boolean showFolderName() {
        return false;
    }

    @Override
    public boolean showPreviewInList() {
        return false;
    }

    @Override
    public boolean showStar() {
        return true;
    }

    /**
     * Move is the only message action turned off here.
     */
    @Override
    public boolean checkMoveAction() {
        return false;
    }

    /**
     * Restates the inherited true, so swipe stays on even though move is off.
     */
    @Override
    public boolean checkSwipeAction() {
        return true;
    }

    @Override
    public String getDisplayName() {
        WeakReference appReference = MailApplication.instance;
        return MailApplication.getInstance().getString(R.string.folder_name_scrap);
    }

}
