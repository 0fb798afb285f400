package net.daum.android.mail.legacy.model.folder;

import kotlin.collections.a_2;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.folder.base.VirtualFolder;

/**
 * Holds search results. It keeps the inherited name and icon, and turns off threading and
 * long-press actions in the result list.
 */
public class SearchFolder extends VirtualFolder {
    private static final long serialVersionUID = -6571654057178177498L;

    @Override
    public String getDisplayName() {
        return a_2.i(R.string.folder_name_search);
    }

    @Override
    public boolean isThreadView() {
        return false;
    }

    @Override
    public boolean checkLongPressActionForSearch() {
        return false;
    }
}
