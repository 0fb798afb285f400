/*
 * Models a virtual unread-mail folder whose id and internal name are both constants rather than
 * stored values. Its local total is not counted from messages. It is read from the owning
 * account's settings, keyed by the folder id. It is marked special, shows stars, previews and
 * folder names, and is neither widget-selectable nor synced in the background.
 */
package net.daum.android.mail.legacy.model.folder.daum;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.folder.base.DaumSpecialFolder;
import net.daum.android.mail.legacy.model.folder.base.DefaultFolder;
import net.daum.android.mail.legacy.model.folder.base.LocalCountableFolder;

import app.mail.util.MailUtils;

import app.ui.Logger2;
import net.daum.android.mail.MailApplication;

public final class DaumUnreadFolder extends DefaultFolder implements DaumSpecialFolder, LocalCountableFolder {
	private static final long serialVersionUID = -720516928821337653L;
	
	public DaumUnreadFolder() {
		// Sets the stored name. getName is overridden below to return a constant, so getName never
		// reports this value.
		this.setName("Unread");
	}
	
	@Override
	public String getFolderId() {
		return "UNREAD";
	}
	
	@Override
	public String getName() {
		return "__Daum_SpecialUse_Mailbox_Unread";
	}
	
	@Override
	public int getLocalTotalCount() {
		int localCount = 0;
		
		// Looks up the account by this folder's account id and asks its settings for the count
		// stored under "UNREAD". Any exception in that chain is logged under the display name, and
		// 0 is returned, for example a NullPointerException when no account matches.
		try {
			localCount = MailUtils.getAccountManager()
					.getAccountById(this.getAccountId()).getSettings()
					.getSpecialFolderTotalCount(this.getFolderId());
		} catch (Exception e) {
			Logger2.error(this.getDisplayName(), "getLocalTotalCount", e);
		}
		
		return localCount;
	}
	
	@Override
	public String getDisplayName() {
		return MailApplication.getInstance().getString(R.string.folder_name_unread);
	}

	@Override
	public boolean isBackgroundSyncable() {
		return false;
	}

	@Override
	public boolean isWidgetSelectable() {
		return false;
	}

	@Override
	public boolean isSpecial() {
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
	public boolean showFolderName() {
		return true;
	}
	
	@Override
	public int[] getFolderIcon() {
		return new int[] { R.drawable.side_s_envelope, R.drawable.side_s_envelope_on };
	}
}
