/*
 * Defines a virtual folder labelled with the localized "important" string. It hides its unread
 * count and uses the star icon pair.
 */
package net.daum.android.solmail.model.folder;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.model.folder.base.VirtualFolder;

public class ImportantFolder extends VirtualFolder {

    private static final long serialVersionUID = 9162956659413413843L;

    @Override
    public String getDisplayName() {
        return MailApplication.getInstance().getResources().getString(R.string.folder_name_important);
    }

    @Override
    public boolean showUnreadCount() {
        return false;
    }

    @Override
    public int[] getFolderIcon() {
        // The pair holds the plain icon first and its "_on" variant second.
        return new int[] {R.drawable.side_i_star, R.drawable.side_i_star_on};
    }

}
