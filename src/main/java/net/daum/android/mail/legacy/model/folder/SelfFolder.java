/*
 * A standard folder named "To Me" for messages addressed to the user. It turns off simple reply
 * and the spam action and is not background-synced. It shows previews and stars, can be picked for
 * a widget and keeps the cancel action.
 */
package net.daum.android.mail.legacy.model.folder;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.folder.base.DefaultFolder;
import net.daum.android.mail.MailApplication;

public class SelfFolder extends DefaultFolder {

    public SelfFolder() {
        setName("To Me");
    }

    @Override
    public String getDisplayName() {
        return MailApplication.getInstance().getString(R.string.folder_name_self);
    }

    @Override
    public int[] getFolderIcon() {
        return new int[] {
            R.drawable.side_i_me, R.drawable.side_i_me_on
        };
    }

    @Override
    public boolean isSpecial() {
        return false;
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
    public boolean showPreviewInList() {
        return true;
    }

    @Override
    public boolean isWidgetSelectable() {
        return true;
    }

    @Override
    public boolean checkCancelAction() {
        return true;
    }

    @Override
    public boolean checkSpamAction() {
        return false;
    }

    @Override
    public boolean showStar() {
        return true;
    }

    @Override
    public boolean showFolderName() {
        return false;
    }
}
