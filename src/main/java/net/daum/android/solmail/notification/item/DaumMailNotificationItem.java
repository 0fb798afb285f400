/*
 * Builds the system notification for new-mail pushes of one account from a list of PushMessage
 * entries, whose first element stands for the whole group. The constructor turns the account's
 * push type into sound and vibration settings. The getters then supply the builder's title, text,
 * expanded style and actions. Each getter switches between a one-message form and a summary form
 * by list size, and on Android N and later the one-message title and text show that message's
 * subject and preview. For a single push, the folder name and UID are looked up through FolderDAO
 * and MessageDAO to find the stored SMessage, whose local id goes into the tap, reply, read and
 * delete intents. When that lookup fails, the text falls back to the account name, the tap opens
 * the unread folder and no buttons are offered.
 */
package net.daum.android.solmail.notification.item;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.P;
import net.daum.android.solmail.R;
import net.daum.android.solmail.StartActivity;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.factory.SFolderFactory;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.PushMessage;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.UnreadFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumUnreadFolder;
import net.daum.android.solmail.notification.NotificationAction;
import net.daum.android.solmail.notification.NotificationReceiver;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SFolderUtils;
import net.daum.android.solmail.util.SStringUtils;

public class DaumMailNotificationItem extends NotificationItem {

	private static String logTag = "DaumMailNotificationItem";

	/**
	 * Pushes covered by this notification; every getter reads index 0, so the list must hold at
	 * least one entry, and its order decides which push represents the group.
	 */
	private final List<PushMessage> messages;

	public DaumMailNotificationItem(Context context, Account account, List<PushMessage> messages) {
		this.context = context;
		this.account = account;
		this.messages = messages;

		// Push types 0 to 3 combine the two signals: 0 gives neither sound nor vibration, 1
		// vibration only, 2 the account's sound only, 3 both; any other value leaves sound and
		// vibration untouched.
		int pushType = account.getSettings().getPushType();
		switch (pushType) {
			case 0: // 토스트만 보기
				setSound(null);
				setVibrate(false);
				break;
            case 1: // 진동과 토스트보기
            	setSound(null);
            	setVibrate(true);
                break;
            case 2: // 소리알림과 토스트
            	setSound(account.getSettings().getPushSoundUri());
                setVibrate(false);
                break;
            case 3: // 소리 진동과 토스트
            	setSound(account.getSettings().getPushSoundUri());
            	setVibrate(true);
                break;
		}
	}

	/**
	 * On N and later a single push shows its own subject when previews are allowed, otherwise the
	 * count format with 1. In every other case the plural format gets the list size, so 3 pushes
	 * give that plural string formatted with 3.
	 */
	@Override
	public CharSequence getContentTitle() {
		int messageCount = messages.size();
		PushMessage message = messages.get(0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && messageCount == 1 && message != null) {
            // 제목이 있는 경우
            if (TextUtils.isEmpty(message.getSubject()) == false && isShowPreview()) {
                return message.getSubject();
            } else { // 제목이 없는 경우
                return String.format(
                        context.getResources().getQuantityString(R.plurals.notification_new_message_count_format, 1), 1);
            }
        } else {
            return String.format(
                    context.getResources().getQuantityString(R.plurals.notification_new_message_count_format,
                            messageCount),
                    messageCount);
        }
	}

	/**
	 * Text under the title. On N and later with one push, it is the stored copy's preview, or the
	 * empty-content string when the preview is blank. When no stored copy is found or previews are
	 * hidden, the account display name shows instead.
	 */
	@Override
	public CharSequence getContentText() {
		int messageCount = messages.size();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && messageCount == 1) {

            PushMessage message = messages.get(0);

            SFolder folder = FolderDAO.getInstance().getFolder(context, account.getId(), message.getFolderName());
            long folderId = folder != null ? folder.getId() : -1;

            // Long.parseLong throws NumberFormatException unless the push's message id is a
            // decimal number, so pushes must carry numeric UIDs.
            SMessage smessage = MessageDAO.getInstance()
                    .getMessageByUID(context, account.getId(), folderId, Long.parseLong(message.getMessageId()));

            if (smessage != null && isShowPreview()) {
                if (TextUtils.isEmpty(smessage.getPreviewText())) {
                    return context.getString(R.string.message_list_content_empty);
                } else {
                    return smessage.getPreviewText();
                }
            } else {
                return account.getDisplayName();
            }

        } else {
            PushMessage message = messages.get(0);
            // True only when the first push is non-null, has a non-empty subject and previews are
            // allowed; otherwise the display name keeps the content hidden.
            if ((message == null || TextUtils.isEmpty(message.getSubject())) == false && isShowPreview()) {
                return message.getSubject();
            } else {
                return account.getDisplayName();
            }
        }
	}

	@Override
	public CharSequence getTicker() {
		return getContentTitle();
	}

	@Override
	public int getSmallIconResourceId() {
		return R.drawable.ico_notification_small;
	}

	@Override
	public Bitmap getLargeIcon() {
		return getLargeIconBitmap(this, context, account);
	}

	@Override
	public int getProgress() {
		return 0;
	}

	/**
	 * Badge number is the account's total unread count, read from the database on each call, not
	 * the number of pushes.
	 */
	@Override
	public int getNumber() {
		return FolderDAO.getInstance().getTotalUnreadCount(context, account);
	}

	@Override
	public int getPriority() {
		return NotificationCompat.PRIORITY_HIGH;
	}

	@Override
	public long getWhen() {
		return System.currentTimeMillis();
	}

	/**
	 * An expanded view exists only when previews are allowed. Several pushes get an inbox list
	 * capped at 10 lines, so 14 pushes show 10 lines under a title that still counts 14. One push
	 * gets big text titled with the stored subject or the one-message count; its body is the
	 * sender line, then a newline and the preview when a stored copy has one.
	 */
	@Override
	public NotificationCompat.Style getStyle() {

		if (isShowPreview() == false)
			return null;

		int messageCount = messages.size();
		if (messageCount > 1) {
			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
			inboxStyle.setBigContentTitle(getContentTitle());
			inboxStyle.setSummaryText(account.getEmail());

			for (int i = 0, count = Math.min(messages.size(), 10); i < count; ++i) {
				PushMessage message = messages.get(i);
				inboxStyle.addLine(buildInboxLine(message));
			}

			return inboxStyle;
		} else {
			PushMessage message = messages.get(0);

			SpannableString line = buildInboxLine(message);

			SFolder folder = FolderDAO.getInstance().getFolder(context, account.getId(), message.getFolderName());
			long folderId = folder != null ? folder.getId() : -1;

			SMessage smessage = MessageDAO.getInstance()
					.getMessageByUID(context, account.getId(), folderId, Long.parseLong(message.getMessageId()));

			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
			if (smessage != null && !TextUtils.isEmpty(smessage.getSubject())) {
				bigTextStyle.setBigContentTitle(smessage.getSubject());
			} else { // 제목이 없는 경우
				bigTextStyle.setBigContentTitle(
						String.format(context.getResources()
								.getQuantityString(R.plurals.notification_new_message_count_format, 1), 1));
			}
			bigTextStyle.setSummaryText(account.getEmail());
			if (smessage != null && smessage.getPreviewText() != null && isShowPreview()) {
				bigTextStyle.bigText(new SpannedString(TextUtils.concat(line, "\n", smessage.getPreviewText())));
			} else {
				bigTextStyle.bigText(new SpannedString(line));
			}

			return bigTextStyle;
		}
	}

	/**
	 * A tap on several pushes opens the unread folder; a tap on one push tries to open that
	 * message.
	 */
	@Override
	public PendingIntent getContentIntent() {
		if (messages.size() > 1) {
			return makeContentIntentForMultiNotification(context, messages.get(0));
		} else {
			return makeContentIntentForSingleNotification(context, messages.get(0));
		}
	}

	/**
	 * Resolves the push to its folder and stored message and points StartActivity at that message;
	 * if either is missing locally, it logs and falls back to the unread-folder intent. When the
	 * current account is combined, the URI uses that account and its unread folder while keeping
	 * the stored message id.
	 */
	protected PendingIntent makeContentIntentForSingleNotification(Context context, final PushMessage message) {

		SFolder folder = FolderDAO.getInstance().getFolder(context, this.account.getId(), message.getFolderName());
		if (folder == null) {
			LogUtils.e(logTag, "Push - folder : " + message.getFolderName());
			return makeContentIntentForMultiNotification(context, message);
		}

		SMessage smessage = MessageDAO.getInstance()
				.getMessageByUID(context, this.account.getId(), folder.getId(), Long.parseLong(message.getMessageId()));

		if (smessage == null) {
			LogUtils.e(logTag, "Push - message uid : " + message.getMessageId());
			return makeContentIntentForMultiNotification(context, message);
		}

		// Only a combined current account replaces this item's account; a null or single current
		// account means the push's own account is used.
		Account account = AccountManager.getInstance().getAccount();
		if (account == null || !account.isCombined()) {
			account = this.account;
		}

		if (account.isCombined()) {
			folder = SFolderUtils.getFolder(context, account, 0, UnreadFolder.class);
		}
		Intent intent = new Intent(context, StartActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(P.getMessageUri(account.getId(), folder.getId(), SFolderFactory.getFolderType(folder),
				smessage.getId()));
		intent.putExtra("type", message.getType());
		intent.putExtra("maxId", message.getId());
		intent.putExtra("doNotShowSplash", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);

		// The request code is the push account's id, so each account keeps one content
		// PendingIntent. FLAG_CANCEL_CURRENT drops an earlier matching one, so the newest type and
		// maxId extras are delivered.
		return PendingIntent.getActivity(context, (int) this.account.getId(), intent,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Opens the unread folder: the combined UnreadFolder when the current account is combined,
	 * otherwise this account's DaumUnreadFolder. Only the given push's type and maxId travel with
	 * it.
	 */
	protected PendingIntent makeContentIntentForMultiNotification(Context context, final PushMessage message) {

		Account account = AccountManager.getInstance().getAccount();
		if (account == null || !account.isCombined()) {
			account = this.account;
		}

		SFolder folder;

		if (account.isCombined()) {
			folder = SFolderUtils.getFolder(context, account, 0, UnreadFolder.class);
		} else {
			folder = SFolderUtils.getFolder(context, account, 0, DaumUnreadFolder.class);
		}

		Intent intent = new Intent(context, StartActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(P.getFolderUri(account.getId(), folder.getId(), SFolderFactory.getFolderType(folder)));
		intent.putExtra("type", message.getType());
		intent.putExtra("maxId", message.getId());
		intent.putExtra("doNotShowSplash", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return PendingIntent.getActivity(context, (int) this.account.getId(), intent,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Dismissing the notification sends a broadcast to NotificationReceiver carrying the first
	 * push's type and maxId, keyed by the account id.
	 */
	@Override
	public PendingIntent getDeleteIntent() {
		PushMessage message = messages.get(0);
		Intent intent = new Intent(context, NotificationReceiver.class);
		intent.setAction("net.daum.android.mail.notification.MAIL_NOTIFICATION_DELETE");
		intent.putExtra("type", message.getType());
		intent.putExtra("maxId", message.getId());
		return PendingIntent.getBroadcast(context, (int) account.getId(), intent,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Builds "sender subject" with only the sender in bold, and a blank subject becomes the
	 * no-title string. For a 5-character sender name the bold span covers offsets 0 to 5, leaving
	 * the space and subject plain.
	 */
	private SpannableString buildInboxLine(PushMessage message) {
		String sender = SStringUtils.getEmailName(message.getAddress());
		String subject = message.getSubject();
		if (SStringUtils.isEmpty(subject))
			subject = context.getResources().getString(R.string.no_title);
		final SpannableString line = new SpannableString(sender + " " + subject);
		int senderLength = sender.length();

		line.setSpan(new StyleSpan(Typeface.BOLD), 0, senderLength, 0);

		return line;
	}

	/**
	 * Reply, read and delete buttons appear only for a single push whose stored copy is found
	 * while previews are allowed; every other case returns null, so no buttons are shown.
	 */
	@Override
	public List<NotificationAction> getActions() {

		if (isShowPreview() == false)
			return null;

		int messageCount = messages.size();
		if (messageCount == 1) {
			PushMessage message = messages.get(0);

			SFolder folder = FolderDAO.getInstance().getFolder(context, account.getId(), message.getFolderName());
			long folderId = (folder != null) ? folder.getId() : -1;
			SMessage smessage = MessageDAO.getInstance().getMessageByUID(context, account.getId(), folderId,
					Long.parseLong(message.getMessageId()));

			if (smessage != null && message != null) {
				List<NotificationAction> list = new ArrayList<NotificationAction>();
                String label = context.getResources().getString(R.string.reply);
                Intent intent = new Intent(context, StartActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(P.getReplyUri(smessage.getId()));
                intent.putExtra("type", message.getType());
                intent.putExtra("maxId", message.getId());
                intent.putExtra("doNotShowSplash", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Reply opens StartActivity on the reply URI of the stored message id, keyed by
                // the stored message's account id.
                PendingIntent actionIntent = PendingIntent.getActivity(context, (int) smessage.getAccountId(),
                        intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationAction replyAction = new NotificationAction(R.drawable.noti_icon_m_reply, label, actionIntent);
                list.add(replyAction);

                label = context.getResources().getString(R.string.read);
                // Read and delete share the receiver and request code but differ in action, so
                // Android keeps them as separate PendingIntents and cancelling one does not
                // replace the other.
                actionIntent = createActionIntent("net.daum.android.mail.notification.MAIL_NOTIFICATION_ACTION_READ",
                        smessage, message);
                NotificationAction readAction = new NotificationAction(R.drawable.noti_icon_m_read, label, actionIntent);
                list.add(readAction);

                label = context.getResources().getString(R.string.delete);
                actionIntent = createActionIntent("net.daum.android.mail.notification.MAIL_NOTIFICATION_ACTION_DELETE",
                        smessage, message);
                NotificationAction deleteAction = new NotificationAction(R.drawable.noti_btn_b_trash, label, actionIntent);
                list.add(deleteAction);

                return list;
			}
		}

		return null;
	}

	/**
	 * NotificationReceiver gets the stored message's account id and local id plus the push's type
	 * and maxId; the action string names the operation.
	 */
	private PendingIntent createActionIntent(String action, SMessage message, PushMessage pushMessage) {

		Intent intent = new Intent(context, NotificationReceiver.class);
		intent.setAction(action);
		intent.putExtra("accountId", message.getAccountId());
		intent.putExtra("messageId", message.getId());
		intent.putExtra("type", pushMessage.getType());
		intent.putExtra("maxId", pushMessage.getId());

		return PendingIntent.getBroadcast(context, (int) message.getAccountId(), intent,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Heads-up display follows the account setting and is off when no account is set.
	 */
	@Override
	public boolean useHeadUpNotification() {
        return account != null && account.getSettings().isShowHeadsUpNotification();
	}
	
	/**
	 * The channel id is per account: the account's channel group prefix followed by
	 * "_new_mail_channel_id".
	 */
	@Override
	public String getNotificationChannelId(){
		return account.getChannelGroupPrefix() + "_new_mail_channel_id";

	}
	
}
