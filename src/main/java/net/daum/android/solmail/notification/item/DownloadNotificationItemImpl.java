/*
 * Base for download notifications: it stores the context, notification id and file name, uses the
 * file name as title, and supplies the small and large icons. The large icon is decoded from
 * resources on every call. A tap does nothing on ICS and later, while older versions get an empty
 * placeholder intent keyed by the notification id.
 */
package net.daum.android.solmail.notification.item;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import net.daum.android.solmail.R;

public abstract class DownloadNotificationItemImpl extends NotificationItem {
	
	protected int notiId;
	protected String filename;

	public DownloadNotificationItemImpl(Context context, int notiId, String filename) {
		this.context = context;
		this.notiId = notiId;
		this.filename = filename;
		
		setContentTitle(filename);
	}
	
	@Override
	public Bitmap getLargeIcon() {
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_notification_big);
	}

	@Override
	public PendingIntent getContentIntent() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return PendingIntent.getActivity(context, notiId, new Intent(),
					PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			return null;
		}
	}
	
	@Override
	public int getSmallIconResourceId() {
		return R.drawable.ico_notification_small;
	}
}
