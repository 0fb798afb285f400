/*
 * Base for the notifications about sending or saving a written mail. The constructor stores
 * context, entity and account, sets the large and small icons and the time, and then calls
 * initialize. Subclass field initializers have not run yet when initialize is called.
 */
package net.daum.android.solmail.notification.item;

import android.content.Context;

import net.daum.android.solmail.R;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.WriteEntity;

public abstract class SendNotificationItem extends NotificationItem {
	protected WriteEntity entity;
	
	public SendNotificationItem(Context context, WriteEntity writeEntity, Account account) {
		this.context = context;
		this.entity = writeEntity;
		this.account = account;

		setLargeIcon(getLargeIconBitmap(this, context, account));
		setSmallIconResourceId(R.drawable.ico_notification_small);
		setWhen(System.currentTimeMillis());
		
		initialize(context, writeEntity);
	}
	
	/**
	 * Subclasses set title, ticker and content text here from the entity.
	 */
	protected abstract void initialize(Context context, WriteEntity writeEntity);
}
