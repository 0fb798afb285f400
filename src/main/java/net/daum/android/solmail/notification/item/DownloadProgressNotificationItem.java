/*
 * Download progress notification: the sizes become a 0 to 100 percent value, a "downloaded /
 * total" text and a percent content info. The expanded style repeats the title, info and text, and
 * a cancel button can be attached after construction.
 */
package net.daum.android.solmail.notification.item;

import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import net.daum.android.solmail.R;
import net.daum.android.solmail.notification.NotificationAction;
import net.daum.android.solmail.util.FileUtils;
import net.daum.mf.common.BuildSettings;

public class DownloadProgressNotificationItem extends DownloadNotificationItemImpl {
	
	private long totalSize;
	private long downloadedSize;

	public DownloadProgressNotificationItem(final Context context, final int notiId, final String filename, long totalSize,
			long downloadedSize) {
		this(context, notiId, filename, totalSize, downloadedSize, false);
	}

	public DownloadProgressNotificationItem(final Context context, final int notiId, final String filename,
			long totalSize, long downloadedSize, final boolean multipartSize) {
		super(context, notiId, filename);
		
		// Unless multipartSize is true, both sizes pass through FileUtils.fromBase64FileSize
		// before use; multipart sizes are taken as given.
		this.totalSize = multipartSize == false ? FileUtils.fromBase64FileSize(totalSize) : totalSize;
		this.downloadedSize = multipartSize == false ? FileUtils.fromBase64FileSize(downloadedSize) : downloadedSize;

		// The percentage is computed in floating point and truncated, so 512 of 2048 gives 25, and
		// 2047 of 2048 gives 99 rather than 100.
		setProgress((int)((this.downloadedSize * 100.0) / this.totalSize));
		setMaxProgress(100);
		
		if (BuildSettings.getInstance().isDebug()) {
			setContentText(FileUtils.getFileSize(this.downloadedSize) + " / "
					+ FileUtils.getFileSize(this.totalSize) + " (" + notiId + ")");
		} else {
			setContentText(FileUtils.getFileSize(this.downloadedSize) + " / "
					+ FileUtils.getFileSize(this.totalSize));
		}

        // Content info reads back the stored progress, for example "25 %".
        setContentInfo(getProgress() + " %");
	}

	@Override
	public String toString() {
		return filename + " : " + downloadedSize + "/" + totalSize + "(" + getProgress() + ")";
	}

	/**
	 * Adds a cancel button that fires the caller's PendingIntent.
	 */
	public void addDownloadCancelBtn(PendingIntent pendingIntent) {
		// 액션아이콘 만들기 : 취소
		String label = context.getResources().getString(R.string.cancel);
		NotificationAction downloadCancelAction = new NotificationAction(R.drawable.i_refusal, label, pendingIntent);

		addAction(downloadCancelAction);
	}

    @Override
    public NotificationCompat.Style getStyle() {
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(this.getContentTitle());
        style.setSummaryText(this.getContentInfo());
        style.bigText(this.getContentText());
        return style;
    }
}
