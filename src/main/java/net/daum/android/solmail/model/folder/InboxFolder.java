/*
 * Defines the inbox as a DefaultFolder named "Inbox". It is the only default folder here whose
 * isBackgroundSyncable returns true. It shows bodies and stars, hides folder names, can be chosen
 * for widgets, and allows the cancel action.
 */
package net.daum.android.solmail.model.folder;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.model.folder.base.DefaultFolder;

/**
 * 받은편지함 폴더
 */
public final class InboxFolder extends DefaultFolder {
    
    private static final long serialVersionUID = -5240746388639217492L;

    public InboxFolder() {
        // The fixed internal name is set on construction and does not change with the locale.
        setName("Inbox");
    }
    
    @Override
    public final boolean isBackgroundSyncable() {
        // Every other DefaultFolder subclass shown here returns false, so only this folder opts
        // into background sync.
        return true;
    }

    @Override
    public final boolean showBody() {
        return true;
    }

    @Override
    public final boolean isSpecial() {
        return false;
    }

    @Override
    public final boolean showStar() {
        return true;
    }

    @Override
    public final boolean showFolderName() {
        return false;
    }

    @Override
    public final boolean isWidgetSelectable() {
        // Makes the inbox one of the folders a widget can be pointed at.
        return true;
    }
    
    @Override
    public final String getDisplayName() {
        return MailApplication.getInstance().getResources().getString(R.string.folder_name_inbox);
    }

    @Override
    public final boolean checkCancelAction() {
        return true;
    }
    
    @Override
    public final int[] getFolderIcon() {
        return new int[] {R.drawable.side_i_envelope, R.drawable.side_i_envelope_on};
    }
    
}
