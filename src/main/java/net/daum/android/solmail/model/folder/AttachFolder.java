/*
 * Defines a virtual folder labelled with the localized attachment string. It is marked special,
 * shows folder names, and hides the unread count.
 */
package net.daum.android.solmail.model.folder;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.model.folder.base.VirtualFolder;

public class AttachFolder extends VirtualFolder {

    private static final long serialVersionUID = -7438616794695022874L;

    @Override
    public String getDisplayName() {
        return MailApplication.getInstance().getResources().getString(R.string.folder_name_attach);
    }

    @Override
    public boolean showUnreadCount() {
        return false;
    }

    @Override
    public boolean isSpecial() {
        // Returns true, unlike the default folders here, which all return false.
        return true;
    }

    @Override
    public int[] getFolderIcon() {
        return new int[] {R.drawable.side_i_file, R.drawable.side_i_file_on};
    }
    
    @Override
    public boolean showFolderName() {
        // Shows folder names because entries in this virtual folder may come from several real
        // folders.
        return true;
    }

}
