/*
 * Builds the notification shown when a mail reminder fires, from one ReminderModel. The title is
 * the mail subject and the text is the reminder comment, falling back to the subject. Tapping
 * opens the reminded message through a reminder URI, but only while its account and folder can
 * still be found. There are no actions and no delete intent, the priority is maximum, and the
 * notification is always heads-up on a fixed channel.
 */
package net.daum.android.solmail.notification.item;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.util.List;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.P;
import net.daum.android.solmail.R;
import net.daum.android.solmail.StartActivity;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.factory.SFolderFactory;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.notification.NotificationAction;
import net.daum.android.solmail.service.reminder.ReminderModel;
import net.daum.android.solmail.util.SFolderUtils;

public class ReminderNotifiationItem extends NotificationItem {

	private final ReminderModel reminder;

	public ReminderNotifiationItem(Context context, Account account, ReminderModel reminder) {
		this.context = context;
		this.account = account;
		this.reminder = reminder;

		// The alarm type is a global setting from EnvManager, not an account setting, but the
		// sound URI still comes from the account's push settings. Type 0 gives vibration only,
		// type 1 gives sound and vibration, and any other value gives neither.
		int pushType = EnvManager.getInstance().getReminderAlarmType();
		switch (pushType) {
			case 0:
				setSound(null);
				setVibrate(true);
			break;
			case 1:
				setSound(account.getSettings().getPushSoundUri());
				setVibrate(true);
				break;
			default:
				setSound(null);
				setVibrate(false);
				break;
		}
	}

	@Override
	public CharSequence getContentTitle() {
		return reminder.getMessageSubject();
	}

	@Override
	public CharSequence getContentText() {
		// A null or empty comment falls back to the subject, so the text is never left blank while
		// the subject is set.
		if(TextUtils.isEmpty(reminder.getComment())){
			return reminder.getMessageSubject();
		}
		return reminder.getComment();
	}

	@Override
	public CharSequence getTicker() {
		return getContentTitle();
	}

	@Override
	public long getWhen() {
		return System.currentTimeMillis();
	}

	@Override
	public int getSmallIconResourceId() {
		return R.drawable.ico_notification_small;
	}

	@Override
	public NotificationCompat.Style getStyle() {
		// The expanded text is the same as getContentText. The summary line is the fixed reminder
		// title string instead of an account email.
		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.setSummaryText(context.getString(R.string.notification_title_reminder));
		bigTextStyle.setBigContentTitle(reminder.getMessageSubject());
		bigTextStyle.bigText(getContentText());
		return bigTextStyle;
	}

	@Override
	public int getPriority() {
		return NotificationCompat.PRIORITY_MAX;
	}

	@Override
	public int getProgress() {
		return 0;
	}

	@Override
	public List<NotificationAction> getActions() {
		return null;
	}

	@Override
	public PendingIntent getDeleteIntent() {
		return  null;
	}

	@Override
	public PendingIntent getContentIntent() {

		// The account is looked up again by the reminder's account id, and this local variable
		// hides the field. A null account or folder, for example after either was removed, gives
		// no content intent.
		Account account = AccountManager.getInstance().getAccount(reminder.getAccountId());
		SFolder folder = SFolderUtils.getFolder(MailApplication.getInstance().getApplicationContext(), reminder.getFolderId());
		if(account != null && folder != null){
			Intent intent = new Intent(MailApplication.getInstance().getApplicationContext(), StartActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(P.getReminderUri(account.getId(), folder.getId(), SFolderFactory.getFolderType(folder), reminder.getMessageId(), reminder.getMailId()));
			intent.putExtra("doNotShowSplash", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

			// The application context is used instead of the stored context, and the account id
			// cast to int is the request code.
			return PendingIntent.getActivity(MailApplication.getInstance().getApplicationContext(), (int) account.getId(), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			return null;
		}


	}

	@Override
	public Bitmap getLargeIcon() {
		return getLargeIconBitmap(this, MailApplication.getInstance().getApplicationContext(), account);
	}

	@Override
	public boolean useHeadUpNotification() {
		// 리마인더 알림은 항상 헤드업으로 표시
		return true;
	}

	@Override
	public String getNotificationChannelId() {
		return "reminder_channel_id";
	}
}
