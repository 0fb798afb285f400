/*
 * Builds the notification shown after a mail is sent or a draft is saved. For a send, initialize
 * builds text from the first recipient, a count of the others and the subject; for a draft, the
 * text is just the subject. Tapping opens the drafts folder, or else a sent or self folder chosen
 * by account kind and whether the mail was sent to oneself.
 */
package net.daum.android.solmail.notification.item;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import java.util.List;

import net.daum.android.solmail.P;
import net.daum.android.solmail.R;
import net.daum.android.solmail.StartActivity;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.address.BubbleAddressItem;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.factory.SFolderFactory;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.WriteEntity;
import net.daum.android.solmail.model.folder.DraftsFolder;
import net.daum.android.solmail.model.folder.SelfFolder;
import net.daum.android.solmail.model.folder.SentFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumSelfFolder;
import net.daum.android.solmail.model.folder.daum.DaumSentFolder;
import net.daum.android.solmail.util.MessageUtils;
import net.daum.android.solmail.util.SStringUtils;

public class SendSuccessNotificationItem extends SendNotificationItem {
	/**
	 * Set in initialize during the superclass constructor and used as the request code. It has no
	 * initializer, so that value is not overwritten once super() returns.
	 */
	private long accountId;

	public SendSuccessNotificationItem(Context context, WriteEntity writeEntity, Account account) {
		super(context, writeEntity, account);
	}

	@Override
	protected void initialize(Context context, WriteEntity entity) {
		
		accountId = entity.getAccountId();
		
		StringBuffer textTitle = new StringBuffer();
		
		if(entity.isDraft()) {
			setContentTitle(context.getString(R.string.notification_success_save));
			setTicker(context.getString(R.string.write_status_save_complete));
		} else {
			setContentTitle(context.getString(R.string.notification_success_send));
			setTicker(context.getString(R.string.write_status_send_complete));
			
			// To, Cc and Bcc are merged into one list, and only the first name is written out. For
			// example, three recipients give the first name, then the quantity string for 2
			// formatted with 2, then " - ", then the subject.
			List<BubbleAddressItem> addressList = MessageUtils.makeBubbleAddressItem(entity.getTo());
			addressList.addAll(MessageUtils.makeBubbleAddressItem(entity.getCc()));
			addressList.addAll(MessageUtils.makeBubbleAddressItem(entity.getBcc()));
			
			int addressListCount = addressList.size();
			
			if(addressListCount > 0) {
				textTitle.append(addressList.get(0).getName());
				
				if(addressListCount > 1) {
					Resources rsc = context.getResources();
					int extraAddressCount = addressListCount - 1;
					textTitle.append(rsc.getQuantityString(R.plurals.notification_append_char, extraAddressCount, extraAddressCount));
				}
				
				textTitle.append(" - ");
			}
		}
		
		String subject = entity.getSubject();
		if(SStringUtils.isEmpty(subject)) {
			subject = context.getString(R.string.no_title);
		}
		
		textTitle.append(subject);
		setContentText(textTitle.toString());
	}

	@Override
	public PendingIntent getContentIntent() {
		Intent intent = new Intent(context, StartActivity.class);
		if(entity.isDraft()) {
			intent.setAction(Intent.ACTION_VIEW);
			if(account != null && account.isCombined()) {
				// A combined account uses -1 as account id. In every draft branch the folder id is
				// 0 and the folder is named by its DraftsFolder type.
				intent.setData(P.getFolderUri(-1, 0, SFolderFactory.getFolderType(DraftsFolder.class)));
			} else if(account != null) {
				intent.setData(P.getFolderUri(account.getId(), 0, SFolderFactory.getFolderType(DraftsFolder.class)));
			} else {
				// Without an account, the account AccountManager currently returns is used.
				intent.setData(P.getFolderUri(AccountManager.getInstance().getAccount().getId(), 0, SFolderFactory.getFolderType(DraftsFolder.class)));
			}
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		} else {
			intent.setAction(Intent.ACTION_VIEW);
			
			// This writes the looked-up account into the field, so later calls see it as well.
			if(account == null) {
				account = AccountManager.getInstance().getAccount();
			}
			
			if(account != null && account.isCombined()) {
				intent.setData(P.getFolderUri(-1, 0, SFolderFactory.getFolderType(SentFolder.class)));
			} else if(account != null) {
				// Daum accounts choose the Daum self or sent folder by type with folder id 0.
				if(account.isDaum()) {
					if(entity.isToMe()) {
						intent.setData(P.getFolderUri(account.getId(), 0, SFolderFactory.getFolderType(DaumSelfFolder.class)));
					} else {
						intent.setData(P.getFolderUri(account.getId(), 0, SFolderFactory.getFolderType(DaumSentFolder.class)));
					}
				} else {
					// For other accounts the self folder is read from the database. It is used
					// only for mail sent to oneself when it exists with a non-zero id, and
					// otherwise the sent folder is chosen by type.
					SFolder folder = FolderDAO.getInstance().getFolder(context, account.getId(), SelfFolder.class);
					if(entity.isToMe() && folder != null && folder.getId() != 0) {
						intent.setData(P.getFolderUri(account.getId(), folder.getId(), SFolderFactory.getFolderType(SelfFolder.class)));
					} else {
						intent.setData(P.getFolderUri(account.getId(), 0, SFolderFactory.getFolderType(SentFolder.class)));
					}
				}
			}
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		intent.putExtra("doNotShowSplash", true);
	    // Only FLAG_UPDATE_CURRENT is passed, so an existing PendingIntent with the same request
	    // code keeps existing and gets this intent's extras.
	    return PendingIntent.getActivity(context, (int) accountId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
