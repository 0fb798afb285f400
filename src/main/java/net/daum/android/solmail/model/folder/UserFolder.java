/*
 * Defines a DefaultFolder labelled by its own stored name. It allows cancel, is not
 * background-synced, shows bodies and stars, hides folder names, and can be picked for widgets.
 */
package net.daum.android.solmail.model.folder;

import net.daum.android.solmail.model.folder.base.DefaultFolder;
import net.daum.android.solmail.model.folder.base.MenuAction;
import net.daum.android.solmail.model.folder.base.SimpleMenuAction;

/**
 * 사용자폴더
 */
public class UserFolder extends DefaultFolder {

    private static final long serialVersionUID = 3455922253334686122L;

    @Override
    public String getDisplayName() {
        // No resource string is used, so the label reads exactly as the stored name.
        return getName();
    }

    @Override
    public boolean checkCancelAction() {
        return true;
    }
    
    @Override
    public boolean isBackgroundSyncable() {
        return false;
    }

    @Override
    public boolean showBody() {
        return true;
    }

    @Override
    public boolean isSpecial() {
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

    @Override
    public MenuAction getMenuAction() {
        // Passes false and 0, where the spam and trash folders pass true and the remove-button
        // string; a new object is built on each call.
        return new SimpleMenuAction(false, 0);
    }
    
    @Override
    public boolean isWidgetSelectable() {
        return true;
    }
    
}
