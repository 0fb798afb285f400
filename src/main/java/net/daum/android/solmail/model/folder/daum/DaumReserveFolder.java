/*
 * Overrides only behaviour and display flags, not getName or getFolderId, so identity comes from
 * the stored fields and equality follows whatever name was set. Thread view is forced off
 * regardless of the EnvManager setting, and simple reply is disallowed. The folder is neither
 * special nor background-synced. It shows the body but hides folder name, star and unread count.
 * Action checks such as delete, move and swipe keep DefaultFolder's defaults.
 */
package net.daum.android.solmail.model.folder.daum;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.model.folder.base.DaumSpecialFolder;
import net.daum.android.solmail.model.folder.base.DefaultFolder;

public final class DaumReserveFolder extends DefaultFolder implements DaumSpecialFolder {
    private static final long serialVersionUID = -5293355232093971942L;

    @Override
    public final String getDisplayName() {
        return MailApplication.getInstance().getResources().getString(R.string.folder_name_reserve);
    }

    @Override
    public final int[] getFolderIcon() {
        return new int[] { R.drawable.side_i_reservation, R.drawable.side_i_reservation_on };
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
        return false;
    }

    @Override
    public final boolean isThreadView() {
        return false;
    }

    @Override
    public final boolean showBody() {
        return true;
    }

    @Override
    public final boolean showFolderName() {
        return false;
    }

    @Override
    public final boolean showStar() {
        return false;
    }

    @Override
    public final boolean showUnreadCount() {
        return false;
    }
}
