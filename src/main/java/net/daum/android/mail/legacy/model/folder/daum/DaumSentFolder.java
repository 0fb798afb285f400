/*
 * Sent folder that keeps every behavior of SentFolder except its menu action. That action is built
 * fresh on each call with the sent-notification button label.
 */
package net.daum.android.mail.legacy.model.folder.daum;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.folder.SentFolder;
import net.daum.android.mail.legacy.model.folder.base.MenuAction;
import net.daum.android.mail.legacy.model.folder.base.SimpleMenuAction;

public class DaumSentFolder extends SentFolder {
	private static final long serialVersionUID = -717664435202555641L;
	
	@Override
	public MenuAction getMenuAction() {
		return new SimpleMenuAction(true, R.string.folder_btn_sent_noti);
	}
}
