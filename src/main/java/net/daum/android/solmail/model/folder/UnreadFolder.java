/*
 * Defines a virtual folder named "Unread" that shows its unread count. It cannot be picked for
 * widgets, and it uses a localized label and the envelope icon pair.
 */
package net.daum.android.solmail.model.folder;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.model.folder.base.VirtualFolder;

/**
 * 안읽음 폴더
 */
public final class UnreadFolder extends VirtualFolder {

    private static final long serialVersionUID = 136744573097032691L;

    public UnreadFolder() {
        setName("Unread");
    }
    
    @Override
    public final boolean showUnreadCount() {
        // Returns true, while every other virtual folder shown here returns false.
        return true;
    }

    @Override
    public final boolean isWidgetSelectable() {
        return false;
    }
    
    @Override
    public final String getDisplayName() {
        return MailApplication.getInstance().getResources().getString(R.string.folder_name_unread);
    }
    
    @Override
    public final int[] getFolderIcon() {
        // Uses the side_s_ envelope drawables, whereas the inbox uses the side_i_ ones.
        return new int[] {R.drawable.side_s_envelope, R.drawable.side_s_envelope_on};
    }
    
}
