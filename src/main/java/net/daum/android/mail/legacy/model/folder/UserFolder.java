/*
 * A folder the user creates, whose label is its stored name rather than a string resource. It
 * shows previews and stars, can be picked for a widget, keeps the cancel action and supplies a
 * menu action built from false and 0.
 */
package net.daum.android.mail.legacy.model.folder;

import net.daum.android.mail.legacy.model.folder.base.DefaultFolder;
import net.daum.android.mail.legacy.model.folder.base.MenuAction;
import net.daum.android.mail.legacy.model.folder.base.SimpleMenuAction;

public class UserFolder extends DefaultFolder {
    private static final long serialVersionUID = 3455922253334686122L;

    @Override
    public String getDisplayName() {
        // Nothing sets a name in this class, so the label is whatever name was assigned elsewhere,
        // possibly null.
        return getName();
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
    public boolean showFolderName() {
        return false;
    }

    @Override
    public boolean showStar() {
        return true;
    }

    @Override
    public MenuAction getMenuAction() {
        // A new SimpleMenuAction is built on each call, passing false and 0 in place of a string
        // resource id.
        return new SimpleMenuAction(false, 0);
    }
}
