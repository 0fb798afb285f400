/*
 * A virtual folder that holds search results under a localized label, with thread view and
 * long-press actions for search both turned off.
 */
package net.daum.android.mail.legacy.model.folder;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.folder.base.VirtualFolder;
import net.daum.android.mail.MailApplication;

public class SearchFolder extends VirtualFolder {
    private static final long serialVersionUID = -6571654057178177498L;

    @Override
    public String getDisplayName() {
        return MailApplication.getInstance().getString(R.string.folder_name_search);
    }

    @Override
    public boolean isThreadView() {
        // Results stay as single messages instead of being grouped into threads.
        return false;
    }

    @Override
    public boolean checkLongPressActionForSearch() {
        return false;
    }
}
