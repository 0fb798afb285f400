/*
 * Notification for a failed attachment download that, when it can, opens the mail the attachment
 * belongs to. The three constructors record the failure source (a message id, a DAttachment, or
 * neither) and set the failure text. getContentIntent resolves that source to a stored message,
 * account and folder, and falls back to the base-class intent whenever a step finds nothing. The
 * notification uses the warning channel with high priority and heads-up display.
 */
package net.daum.android.solmail.notification.item;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import net.daum.android.solmail.P;
import net.daum.android.solmail.R;
import net.daum.android.solmail.StartActivity;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.db.AccountDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.factory.SFolderFactory;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.UnreadFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.util.SFolderUtils;
import net.daum.android.solmail.util.SStringUtils;

public class DownloadFailNotificationItem extends DownloadNotificationItemImpl {

	private DAttachment attachment;
	/**
	 * Zero means no message id was given.
	 */
	private long messageId;

	public DownloadFailNotificationItem(Context context, int notiId, String filename) {
		super(context, notiId, filename);
		setFailureSource(null, 0L);
	}

	public DownloadFailNotificationItem(Context context, int notiId, String filename, DAttachment attachment) {
		super(context, notiId, filename);
		setFailureSource(attachment, 0L);
	}

	public DownloadFailNotificationItem(Context context, int notiId, String filename, long messageId) {
		super(context, notiId, filename);
		setFailureSource(null, messageId);
	}

	private void setFailureSource(DAttachment attachment, long messageId) {
		this.attachment = attachment;
		this.messageId = messageId;

		setContentText(SStringUtils.getTemplateMessage(context, R.string.download_fail));
	}

	/**
	 * A non-zero messageId takes precedence over the attachment's message id. The account is the
	 * current one when it is combined, otherwise the message's owner loaded through AccountDAO. A
	 * combined account opens the message inside its virtual or combined unread folder, a single
	 * account inside the message's own folder.
	 */
	@Override
	public PendingIntent getContentIntent() {
		final SMessage message;
		if (messageId != 0L) {
			message = MessageDAO.getInstance().getMessage(context, messageId);
		} else if (attachment != null) {
			message = MessageDAO.getInstance().getMessage(context, attachment.getMessageId());
		} else {
			return super.getContentIntent();
		}
		if (message == null) {
			return super.getContentIntent();
		}

		Account account = AccountManager.getInstance().getAccount();
		if (account == null || account.isCombined() == false) {
			account = AccountDAO.getInstance().selectById(context, message.getAccountId());
		}

		if (account == null) {
			return super.getContentIntent();
		}

		SFolder folder;
		if (account.isCombined()) {
			folder = SFolderUtils.getVirtualOrCombinedFolder(context, account, UnreadFolder.class);
		} else {
			folder = SFolderUtils.getFolder(context, message.getFolderId());
		}

		Intent intent = new Intent(context, StartActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(
				P.getMessageUri(account.getId(), folder.getId(), SFolderFactory.getFolderType(folder), message.getId()));
		intent.putExtra("doNotShowSplash", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		return PendingIntent.getActivity(context, notiId, intent,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public String getNotificationChannelId() {
		return "warn_mail_channel_id";
	}

	@Override
	public boolean useHeadUpNotification() {
		return true;
	}

	@Override
	public int getPriority() {
		return NotificationCompat.PRIORITY_HIGH;
	}
}
