/*
 * Describes a special folder whose id is the constant "CMAIL" and whose name comes from the
 * sent-notification string resource. It shows message previews. It turns off stars, unread counts,
 * swipe actions, thread view, simple reply, background sync and the folder-name display.
 */
package net.daum.android.mail.legacy.model.folder.daum;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.folder.base.DaumSpecialFolder;
import net.daum.android.mail.legacy.model.folder.base.DefaultFolder;
import net.daum.android.mail.MailApplication;

public final class DaumSentNotiFolder extends DefaultFolder implements DaumSpecialFolder {
	private static final long serialVersionUID = 4545597609558314904L;

	@Override
	public boolean showPreviewInList() {
		return true;
	}
	
	@Override
	public String getDisplayName() {
		return MailApplication.getInstance().getString(R.string.folder_name_sentnoti);
	}

	@Override
	public String getFolderId() {
		// Constant, so every instance reports the same id whatever was set on it.
		return "CMAIL";
	}

	@Override
	public boolean showStar() {
		return false;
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
	public boolean showUnreadCount() {
		return false;
	}

	@Override
	public boolean isSpecial() {
		return false;
	}

	@Override
	public boolean showFolderName() {
		return false;
	}

	@Override
	public boolean checkSwipeAction() {
		return false;
	}

	@Override
	public boolean isThreadView() {
		return false;
	}
}
