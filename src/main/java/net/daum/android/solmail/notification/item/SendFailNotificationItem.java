/*
 * Builds the notification shown when sending a mail or saving a draft fails. Its title, ticker and
 * text are set in initialize, which the superclass constructor calls. Tapping opens the write
 * screen with a flag and the failure message as extras. The expanded text adds the failure message
 * below the subject.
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
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.WriteEntity;
import net.daum.android.solmail.util.SStringUtils;

public class SendFailNotificationItem extends SendNotificationItem {
	/**
	 * Assigned only after super() returns, so it is still null while initialize runs inside the
	 * superclass constructor; initialize must not read it.
	 */
	private String failMessage = null;
	public SendFailNotificationItem(Context context, WriteEntity writeEntity, String failMessage, Account account) {
		super(context, writeEntity, account);
		this.failMessage = failMessage;
	}

	@Override
	protected void initialize(Context context, WriteEntity entity) {
		String text = entity.getSubject();
		
		if(SStringUtils.isEmpty(text)) {
			text = context.getString(R.string.no_title);
		}
		
		// A draft entity means a save failed, so the save-failure title is used, and otherwise the
		// send-failure title. The same string is used for title and ticker.
		if(entity.isDraft()) {
			String textTitle = context.getString(R.string.notification_fail_save);
			setContentTitle(textTitle);
			setTicker(textTitle);
		} else {
			String textTitle = context.getString(R.string.notification_fail_send);
			setContentTitle(textTitle);
			setTicker(textTitle);
		}
		
		setContentText(text);
	}
	
	@Override
	public PendingIntent getContentIntent() {
		Intent intent = new Intent(context, StartActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setData(P.getWriteUri());
		intent.putExtra("writeFail", true);
		intent.putExtra("writeFailMessage", failMessage);
		intent.putExtra("doNotShowSplash", true);
	    // A null entity gives request code 0, and otherwise the entity's account id cast to int.
	    return PendingIntent.getActivity(context, entity == null ? 0 : (int) entity.getAccountId(), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	  public NotificationCompat.Style getStyle() {
	    final NotificationCompat.BigTextStyle bigTextStyle  = new NotificationCompat.BigTextStyle();
	    bigTextStyle.setBigContentTitle(getContentTitle());
	    // The summary email comes from the account looked up by the entity's account id, not from
	    // the account field.
	    bigTextStyle.setSummaryText(AccountManager.getInstance().getAccount(entity.getAccountId()).getEmail());
	    // For example, text "Hello" and failure message "timeout" give "Hello", a blank line, then
	    // "timeout".
	    bigTextStyle.bigText(getContentText() + "\n\n" + this.failMessage);
	    return bigTextStyle;
	  }
	@Override
	public boolean useHeadUpNotification() {
		//알림설정 무시하고, 무조건 headsup noti 사용
		return true;
	}

	@Override
	public String getNotificationChannelId() {
		return "warn_mail_channel_id";
	}

	@Override
	public int getPriority() {
		return NotificationCompat.PRIORITY_HIGH;
	}
}
