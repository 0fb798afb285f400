/*
 * Defines the sent folder as a DefaultFolder named "Sent". It is not background-synced, shows
 * bodies and stars, hides folder names and the unread count, allows cancel, and disallows simple
 * reply, read and long-press-search actions.
 */
package net.daum.android.solmail.model.folder;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.model.folder.base.DefaultFolder;

/**
 * 보낸편지함 폴더
 */
public class SentFolder extends DefaultFolder {

    private static final long serialVersionUID = -5859613754988576355L;

    public SentFolder() {
        // The fixed internal name is set here; getDisplayName returns the localized label
        // separately.
        setName("Sent");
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
    public String getDisplayName() {
        return MailApplication.getInstance().getResources().getString(R.string.folder_name_sent);
    }
    
    @Override
    public boolean isSimpleReplyAllow() {
        // Returns false, so simple reply stays off for messages in this folder.
        return false;
    }
    
    @Override
    public boolean checkReadAction() {
        // Returns false, so callers checking it skip the read action here.
        return false;
    }
    
    @Override
    public boolean checkCancelAction() {
        return true;
    }
    
    @Override
    public boolean checkLongPressActionForSearch() {
        return false;
    }
    
    @Override
    public boolean showUnreadCount() {
        // Returns false, so this folder shows no unread badge.
        return false;
    }
    
    @Override
    public int[] getFolderIcon() {
        return new int[] {R.drawable.side_i_send, R.drawable.side_i_send_on};
    }
    
}
