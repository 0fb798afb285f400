/*
 * Defines a virtual folder labelled with the localized "all" string. It can be picked for widgets
 * and hides its unread count.
 */
package net.daum.android.solmail.model.folder;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.model.folder.base.VirtualFolder;

public class AllFolder extends VirtualFolder {

    private static final long serialVersionUID = 1523452702404785036L;

    @Override
    public String getDisplayName() {
        return MailApplication.getInstance().getResources().getString(R.string.folder_name_all);
    }

    @Override
    public boolean isWidgetSelectable() {
        return true;
    }

    @Override
    public boolean showUnreadCount() {
        return false;
    }

    @Override
    public int[] getFolderIcon() {
        // The pair holds the normal icon first and the "_on" variant second, the same order every
        // folder here uses.
        return new int[] {R.drawable.side_i_all, R.drawable.side_i_all_on};
    }

}
