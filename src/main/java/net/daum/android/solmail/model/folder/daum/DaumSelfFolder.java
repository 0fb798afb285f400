/*
 * Gives the folder its own menu action, built from true and the folder_btn_self string id where
 * DefaultFolder and VirtualFolder use false and 0. Unlike those two bases it reports the cancel
 * action as allowed. It can be selected as a widget folder and is neither background-synced nor
 * special. Simple reply is disallowed, and body and star are shown but not the folder name. Name
 * and folder id are the stored values from DefaultFolder, so equality depends on the name that was
 * set.
 */
package net.daum.android.solmail.model.folder.daum;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.model.folder.base.DaumSpecialFolder;
import net.daum.android.solmail.model.folder.base.DefaultFolder;
import net.daum.android.solmail.model.folder.base.MenuAction;
import net.daum.android.solmail.model.folder.base.SimpleMenuAction;

public final class DaumSelfFolder extends DefaultFolder implements DaumSpecialFolder {

    private static final long serialVersionUID = 2895812270597592617L;

    @Override
    public final String getDisplayName() {
        return MailApplication.getInstance().getResources().getString(R.string.folder_name_self);
    }

    @Override
    public final MenuAction getMenuAction() {
        return new SimpleMenuAction(true, R.string.folder_btn_self);
    }

    @Override
    public final int[] getFolderIcon() {
        return new int[] { R.drawable.side_i_me, R.drawable.side_i_me_on };
    }

    @Override
    public final boolean checkCancelAction() {
        return true;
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
    public final boolean isWidgetSelectable() {
        return true;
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
        return true;
    }
}
