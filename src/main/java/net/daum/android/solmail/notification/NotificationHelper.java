/*
 * Sets out the contract for posting, building and cancelling notifications from a
 * NotificationItem, identified by integer id. Ongoing and default variants differ only in the flag
 * that is added, and an optional explicit flag parameter is provided.
 */
package net.daum.android.solmail.notification;

import android.app.Notification;
import android.content.Context;

import net.daum.android.solmail.notification.item.NotificationItem;

public interface NotificationHelper {
	public void notifyOnGoing(Context context, int id, NotificationItem notifyElements);
	public void notify(Context context, int id, NotificationItem notifyElements);
	public void notify(Context context, int id, NotificationItem notifyElements, int flag);
	public Notification getNotify(Context context, NotificationItem notifyElements);
	public Notification getNotify(Context context, NotificationItem notifyElements, int flag);
	public Notification getNotifyOngoing(Context context, NotificationItem notifyElements);
	public void cancel(Context context, int id);
}
