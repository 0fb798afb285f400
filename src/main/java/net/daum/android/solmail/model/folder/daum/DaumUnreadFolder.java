/*
 * Fixes the folder id as "UNREAD" and returns a constant name, so any two instances are equal
 * under DefaultFolder.equals whatever was stored. The display name is read from string resources
 * on each call through a local Resources reference. The folder is special, not background-synced
 * and not widget-selectable, and shows body, folder name and star.
 */
package net.daum.android.solmail.model.folder.daum;

import android.content.res.Resources;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.model.folder.base.DaumSpecialFolder;
import net.daum.android.solmail.model.folder.base.DefaultFolder;

public final class DaumUnreadFolder extends DefaultFolder implements DaumSpecialFolder {

    private static final long serialVersionUID = -720516928821337653L;

    public DaumUnreadFolder() {
        super();
        // getName ignores this value, so it surfaces only through DefaultFolder.toString, which
        // reads the field: a new instance with id 0 prints "Unread, folderID: 0".
        setName("Unread");
    }

    @Override
    public final String getDisplayName() {
        Resources resource = MailApplication.getInstance().getResources();
        return resource.getString(R.string.folder_name_unread);
    }

    @Override
    public final int[] getFolderIcon() {
        return new int[] { R.drawable.side_s_envelope, R.drawable.side_s_envelope_on };
    }

    @Override
    public final String getFolderId() {
        return "UNREAD";
    }

    @Override
    public final String getName() {
        return "__Daum_SpecialUse_Mailbox_Unread";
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
    public final boolean isWidgetSelectable() {
        return false;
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
