/*
 * Defines a DefaultFolder with the "me" icon whose label is its stored name. It is not
 * background-synced, shows bodies and stars, can be picked for widgets, allows the cancel action
 * and disallows simple reply.
 */
package net.daum.android.solmail.model.folder;

import net.daum.android.solmail.R;
import net.daum.android.solmail.model.folder.base.DefaultFolder;

public class SelfFolder extends DefaultFolder {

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
    public boolean isWidgetSelectable() {
        return true;
    }

    @Override
    public String getDisplayName() {
        // Unlike the named system folders, no resource string is used, so the label is whatever
        // name the folder already holds.
        return getName();
    }
    
    @Override
    public boolean isSimpleReplyAllow() {
        // Returns false, as the sent and spam folders also do.
        return false;
    }
    
    @Override
    public boolean checkCancelAction() {
        return true;
    }

    @Override
    public int[] getFolderIcon() {
        return new int[] {R.drawable.side_i_me, R.drawable.side_i_me_on};
    }

}
