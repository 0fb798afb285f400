/*
 * Progress notification item whose content text is the raw counts as downloaded over total, so
 * 2048 and 8192 give "2048 / 8192".
 */
package net.daum.android.solmail.notification.item;

import android.content.Context;

public class DaumCloudAttachFileProgressItem extends AttachFileProgressItem {

	public DaumCloudAttachFileProgressItem(Context context, String notificationText, long size, long downloadedSize) {
		super(context, notificationText, size, downloadedSize);
	}

	@Override
	protected String getContentText(long downloadedSize, long size) {
		return downloadedSize + " / " + size;
	}
}
