/*
 * Fixes the folder id as "CMAIL" but keeps the stored name, so equality still follows setName.
 * Swipe is reported off where DefaultFolder allows it. Thread view is forced off regardless of
 * EnvManager, and simple reply is disallowed. Folder name, star and unread count are hidden while
 * the body is shown. The folder is neither special nor background-synced and uses DefaultFolder's
 * generic icon pair.
 */
package net.daum.android.solmail.model.folder.daum;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.model.folder.base.DaumSpecialFolder;
import net.daum.android.solmail.model.folder.base.DefaultFolder;

public final class DaumSentNotiFolder extends DefaultFolder implements DaumSpecialFolder {
    private static final long serialVersionUID = 4545597609558314904L;

    @Override
    public final String getDisplayName() {
        return MailApplication.getInstance().getResources().getString(R.string.folder_name_sentnoti);
    }

    @Override
    public final boolean checkSwipeAction() {
        return false;
    }

    @Override
    public final String getFolderId() {
        return "CMAIL";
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
