package net.daum.android.solmail.notification.item;

import android.content.Context;

/**
 * Same as the progress item plus a ticker naming the file.
 */
public class DownloadPrepareNotificationItem extends DownloadProgressNotificationItem {
	
	/**
	 * Sizes are treated as base64-encoded unless multipartSize is true.
	 */
	public DownloadPrepareNotificationItem(Context context, int notiId, String filename, long totalSize, long downloadedSize) {
		this(context, notiId, filename, totalSize, downloadedSize, false);
	}

	public DownloadPrepareNotificationItem(final Context context, final int notiId, final String filename, 
			final long totalSize, final long downloadedSize, final boolean multipartSize) {
		super(context, notiId, filename, totalSize, downloadedSize, multipartSize);
		
		setTicker("Download " + filename);
	}
}
