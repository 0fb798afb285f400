/*
 * Describes the folder of mail sent to oneself as a fixed set of display and behavior flags. It
 * shows stars and previews and can be picked for a widget. It allows no simple reply and no spam
 * action, but does check the cancel action, and it is not synced in the background. Its name, icon
 * pair and menu button all come from app resources.
 */
package net.daum.android.mail.legacy.model.folder.daum;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.folder.base.DaumSpecialFolder;
import net.daum.android.mail.legacy.model.folder.base.DefaultFolder;
import net.daum.android.mail.legacy.model.folder.base.MenuAction;
import net.daum.android.mail.legacy.model.folder.base.SimpleMenuAction;
import net.daum.android.mail.MailApplication;

public final class DaumSelfFolder extends DefaultFolder implements DaumSpecialFolder {
	private static final long serialVersionUID = 2895812270597592617L;

	@Override
	public boolean isSimpleReplyAllow() {
		return false;
	}
	
	@Override
	public boolean isWidgetSelectable() {
		return true;
	}

	@Override
	public boolean showStar() {
		return true;
	}

	@Override
	public boolean showPreviewInList() {
		return true;
	}

	@Override
	public boolean checkSpamAction() {
		return false;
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
	public boolean isSpecial() {
		return false;
	}

	@Override
	public boolean showFolderName() {
		return false;
	}

	@Override
	public int[] getFolderIcon() {
		// Two drawables: the plain icon first, then its "_on" variant. A new array is built on
		// every call.
		return new int[] { R.drawable.side_i_me, R.drawable.side_i_me_on };
	}

	@Override
	public String getDisplayName() {
		return MailApplication.getInstance().getString(R.string.folder_name_self);
	}
	
	@Override
	public MenuAction getMenuAction() {
		// A new action object is built on each call, labelled with the self-folder button string.
		return new SimpleMenuAction(true, R.string.folder_btn_self);
	}

}
