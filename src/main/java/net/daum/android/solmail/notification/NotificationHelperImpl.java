/*
 * Supplies the shared parts of NotificationHelper: a lazily cached NotificationManager, cancel by
 * id, and convenience overloads that pass FLAG_AUTO_CANCEL or FLAG_ONGOING_EVENT to the abstract
 * flag-taking notify and getNotify.
 */
package net.daum.android.solmail.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import net.daum.android.solmail.notification.item.NotificationItem;

public abstract class NotificationHelperImpl implements NotificationHelper {
	/**
	 * Filled on the first getNotificationManager call and then reused, so later calls ignore the
	 * context they are given.
	 */
	NotificationManager notificationManager;

    protected NotificationManager getNotificationManager(
            Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }


    @Override
    public void notifyOnGoing(Context context, int id, NotificationItem notifyElements) {
        // An ongoing notification is not dismissed when the user taps it.
        notify(context, id, notifyElements, Notification.FLAG_ONGOING_EVENT);
    }

    @Override
	public void notify(Context context, int id, NotificationItem notifyElements) {
		// The default post dismisses itself when tapped.
		notify(context, id, notifyElements, Notification.FLAG_AUTO_CANCEL);
	}

    @Override
	public abstract void notify(Context context,
                                int id,
                                NotificationItem notifyElements,
                                int flag);

    @Override
	public Notification getNotify(Context context, NotificationItem notifyElements) {
   		return getNotify(context, notifyElements, Notification.FLAG_AUTO_CANCEL);
   	}

    @Override
	public abstract Notification getNotify(Context context,
                                           NotificationItem notifyElements,
                                           int flag);

    @Override
    public Notification getNotifyOngoing(Context context, NotificationItem notifyElements) {
        return getNotify(context, notifyElements, Notification.FLAG_ONGOING_EVENT);
    }

    @Override
	public void cancel(Context context, int id) {
		NotificationManager notificationManager = getNotificationManager(context);
		// Cancelling an id that is not showing has no effect.
		notificationManager.cancel(id);
	}
}
