/*
 * Fixed notification for the download service's foreground state, with a constant title and text;
 * debug builds append the notification id in parentheses, such as "(7)", so concurrent
 * notifications can be told apart.
 */
package net.daum.android.solmail.notification.item;

import android.content.Context;

import net.daum.android.solmail.R;
import net.daum.mf.common.BuildSettings;

public class DownloadForgroundNotificationItem extends NotificationItem {
	
	protected int notiId;
	protected String filename;

	public DownloadForgroundNotificationItem(Context context, int notiId) {
		this.context = context;
		this.notiId = notiId;
		
		setContentTitle(context.getString(R.string.download_service_forground_title));
		
		if (BuildSettings.getInstance().isDebug()) {
			setContentText(context.getString(R.string.download_service_forground) + "(" + notiId + ")");
		} else {
			setContentText(context.getString(R.string.download_service_forground));
		}
	}
	
	@Override
	public int getSmallIconResourceId() {
		return R.drawable.ico_notification_small;
	}
}
