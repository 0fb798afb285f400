/*
 * Defines the spam folder as a DefaultFolder named "Spam". It hides bodies, stars, threads and
 * folder names, is not background-synced, disallows simple reply, and supplies a menu action built
 * with the remove-button string.
 */
package net.daum.android.solmail.model.folder;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.model.folder.base.DefaultFolder;
import net.daum.android.solmail.model.folder.base.MenuAction;
import net.daum.android.solmail.model.folder.base.SimpleMenuAction;

/**
 * 스팸함 폴더
 */
public class SpamFolder extends DefaultFolder {

    private static final long serialVersionUID = 11436945671490772L;

    public SpamFolder() {
        // Sets the fixed internal name, which does not change with the localized display label.
        setName("Spam");
    }
    
    @Override
    public boolean isSimpleReplyAllow() {
        return false;
    }
    
    @Override
    public boolean isBackgroundSyncable() {
        return false;
    }

    @Override
    public boolean showBody() {
        // Returns false, so spam messages show no body, unlike every other default folder here.
        return false;
    }

    @Override
    public boolean isSpecial() {
        return false;
    }

    @Override
    public boolean showStar() {
        return false;
    }

    @Override
    public boolean showFolderName() {
        return false;
    }

    @Override
    public boolean isThreadView() {
        return false;
    }
    
    @Override
    public String getDisplayName() {
        return MailApplication.getInstance().getResources().getString(R.string.folder_name_spam);
    }
    
    @Override
    public MenuAction getMenuAction() {
        // Builds a new SimpleMenuAction on every call from true and the remove-button string; the
        // trash folder builds the same pair.
        return new SimpleMenuAction(true, R.string.folder_btn_remove);
    }
    
    @Override
    public int[] getFolderIcon() {
        return new int[] {R.drawable.side_i_spam, R.drawable.side_i_spam_on};
    }
    
}
