/*
 * Turns a `NotificationItem` into an Android `Notification` and posts it. Required text, ticker,
 * time and content intent are always copied, while sound, icons, progress, delete intent and
 * content info are applied only when set or non-zero. Style and actions are added only from Jelly
 * Bean on, and the caller's flags are ORed into whatever flags the builder produced.
 */
package net.daum.android.solmail.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.util.List;

import net.daum.android.solmail.notification.item.NotificationItem;

@SuppressLint("NewApi")
public class MarshmallowNotificationHelper extends NotificationHelperImpl {
	
	@Override
	public void notify(Context context, int notificationId, NotificationItem notificationItem, int flags) {
		// Posting under a given `notificationId` replaces any notification already shown with that
		// id.
		getNotificationManager(context).notify(notificationId, getNotifiy(context, notificationId, notificationItem, flags));
	}
	
	@Override
	public Notification getNotifiy(Context context, int notificationId, NotificationItem notificationItem, int flags) {
		Notification.Builder builder = new Notification.Builder(context);
		
		builder.setContentTitle(notificationItem.getContentTitle());
		builder.setContentText(notificationItem.getContentText());
		builder.setTicker(notificationItem.getTicker());
		builder.setWhen(notificationItem.getWhen());
		builder.setContentIntent(notificationItem.getContentIntent());
		// setDefaults replaces the earlier value, so with vibrate on, the defaults become
		// DEFAULT_LIGHTS and DEFAULT_VIBRATE together.
		builder.setDefaults(Notification.DEFAULT_LIGHTS);
		builder.setPriority(Notification.PRIORITY_MAX);
		// This pattern of three 1 ms steps is only a fallback, since `DEFAULT_VIBRATE` replaces it
		// when vibration is on.
		builder.setVibrate(new long[] { 1l, 1l, 1l });
		
		if(notificationItem.getSound() != null) {
			builder.setSound(notificationItem.getSound());
		}
		
		if(notificationItem.isVibrate()) {
			builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && notificationItem.getStyle() != null) {
			builder.setStyle(notificationItem.getStyle());
		}
		
		// A ready bitmap wins over a resource id, and a resource id of 0 means no large icon.
		if(notificationItem.getLargeIcon() != null) {
			builder.setLargeIcon(notificationItem.getLargeIcon());
		}
		else if(notificationItem.getLargeIconResourceId() != 0) {
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), notificationItem.getLargeIconResourceId()));
		}
		
		if(notificationItem.getSmallIconResourceId() != 0) {
			builder.setSmallIcon(notificationItem.getSmallIconResourceId());
		}
		
		builder.setNumber(notificationItem.getNumber());
		if(notificationItem.getContentInfo() != null) {
			builder.setContentInfo(notificationItem.getContentInfo());
		}
		
		if(notificationItem.getDeleteIntent() != null) {
			builder.setDeleteIntent(notificationItem.getDeleteIntent());
		}
		
		// A bar appears only when the maximum is non-zero; progress 0 makes it indeterminate, so
		// max 100 with progress 0 spins, and progress 40 shows 40 of 100.
		if(notificationItem.getMaxProgress() != 0) {
			builder.setProgress(notificationItem.getMaxProgress(), notificationItem.getProgress(), notificationItem.getProgress() == 0);
		}
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			List<NotificationAction> actions = notificationItem.getActions();
			if(actions != null) {
				for(NotificationAction action : actions) {
					builder.addAction(action.getIcon(), action.getTitle(), action.getIntent());
				}
			}
		}
		
		Notification notification;
		
		// Builders before Jelly Bean lack `build()`, so `getNotification()` is used; both branches
		// OR in `flags`, e.g. `FLAG_AUTO_CANCEL` is added without clearing the builder's own
		// flags.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			notification = builder.getNotification();
			notification.flags |= flags;
		}
		else {
			notification = builder.build();
			notification.flags |= flags;
		}
		
		
		return notification;
	}
}
