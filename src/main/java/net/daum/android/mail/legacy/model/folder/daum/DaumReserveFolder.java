/*
 * Folder model that locks down message handling. The read, archive, delete, spam, move and swipe
 * checks all return false, thread view and simple reply are off, and cancel stays off as
 * inherited. Unlike the other classes in this package it reports isSpecial as false, though it
 * still implements DaumSpecialFolder. It keeps DefaultFolder's stored name and folder id, shows
 * the unread count and preview, and hides folder name and star.
 */
package net.daum.android.mail.legacy.model.folder.daum;

import java.lang.ref.WeakReference;

import net.daum.android.mail.MailApplication;
import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.folder.base.DaumSpecialFolder;
import net.daum.android.mail.legacy.model.folder.base.DefaultFolder;

/**
 * 예약 보내기.
 */
public final class DaumReserveFolder extends DefaultFolder implements DaumSpecialFolder {

    private static final long serialVersionUID = -5293355232093971942L;

    @Override
    public boolean isSpecial() {
        return false;
    }

    @Override
    public boolean isBackgroundSyncable() {
        return false;
    }

    /**
     * Returns false whatever the app-wide thread-view setting is.
     */
    @Override
    public boolean isThreadView() {
        return false;
    }

    @Override
    public boolean isSimpleReplyAllow() {
        return false;
    }

    @Override
    public int[] getFolderIcon() {
        return new int[] { R.drawable.side_i_reservation, R.drawable.side_i_reservation_on };
    }

    @Override
    public boolean showUnreadCount() {
        return true;
    }

    @Override
    public boolean showFolderName() {
        return false;
    }

    @Override
    public boolean showPreviewInList() {
        return true;
    }

    @Override
    public boolean showStar() {
        return false;
    }

    /**
     * This check and the five after it return false, so no list action applies to this folder's
     * messages.
     */
    @Override
    public boolean checkReadAction() {
        return false;
    }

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
    public boolean checkSwipeAction() {
        return false;
    }

    @Override
    public String getDisplayName() {
        WeakReference appReference = MailApplication.instance;
        return MailApplication.getInstance().getString(R.string.folder_name_reserve);
    }

}
