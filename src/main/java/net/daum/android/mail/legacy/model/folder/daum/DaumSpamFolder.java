/*
 * Spam folder that keeps all SpamFolder behavior and adds the special-folder marker interface, but
 * reports simple reply as not allowed.
 */
package net.daum.android.mail.legacy.model.folder.daum;

import net.daum.android.mail.legacy.model.folder.SpamFolder;
import net.daum.android.mail.legacy.model.folder.base.DaumSpecialFolder;

public final class DaumSpamFolder extends SpamFolder implements DaumSpecialFolder {
	private static final long serialVersionUID = 1362842712700139441L;
	
	@Override
	public boolean isSimpleReplyAllow() {
		return false;
	}
}
