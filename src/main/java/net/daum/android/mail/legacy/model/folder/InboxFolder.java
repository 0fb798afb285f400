/*
 * A standard folder named "Inbox" with a localized label and an envelope icon pair. Among the
 * folder overrides in this package, it is the only one that returns true from
 * isBackgroundSyncable. It also shows previews and stars, can be picked for a widget and keeps the
 * cancel action.
 */
package net.daum.android.mail.legacy.model.folder;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.folder.base.DefaultFolder;
import net.daum.android.mail.MailApplication;

public final class InboxFolder extends DefaultFolder {
    private static final long serialVersionUID = -5240746388639217492L;

    public InboxFolder() {
        setName("Inbox");
    }

    @Override
    public String getDisplayName() {
        return MailApplication.getInstance().getString(R.string.folder_name_inbox);
    }

    @Override
    public int[] getFolderIcon() {
        return new int[] {
            R.drawable.side_i_envelope, R.drawable.side_i_envelope_on
        };
    }

    @Override
    public boolean isSpecial() {
        return false;
    }

    @Override
    public boolean isBackgroundSyncable() {
        // Turning this off would leave the inbox refreshed only in the foreground, like the other
        // standard folders here.
        return true;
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
}
