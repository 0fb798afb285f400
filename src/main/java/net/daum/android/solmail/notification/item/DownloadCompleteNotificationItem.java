/*
 * Notification shown when an attachment download finishes. Its text and ticker announce
 * completion, an optional button opens the download folder in a file explorer, and a tap opens the
 * saved file. The tap intent is built when requested, from filePath and the content type guessed
 * from the file name. Items are grouped under groupName or a default group key.
 */
package net.daum.android.solmail.notification.item;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.activity.read.eml.EMLReader;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.notification.NotificationAction;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.FileUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.util.UrlUtils;

import org.apache.commons.lang.StringUtils;

public class DownloadCompleteNotificationItem extends DownloadNotificationItemImpl {

	private String filePath;
	private String groupName;

	public DownloadCompleteNotificationItem(Context context, int notiId, String filename, String filePath, String groupName) {
		super(context, notiId, filename);
		this.filePath = filePath;
		this.groupName = groupName;

		// The ticker template receives the sanitized file name with a trailing space appended.
		setContentText(SStringUtils.getTemplateMessage(context, R.string.download_progress_complete));
		String downloanTicker = FileUtils.makeSafeFilename(filename)+ " ";
		setTicker(SStringUtils.getTemplateMessage(context, R.string.download_success_template, downloanTicker));

		// 다운로드 완료 후 폴더 열기 액션을 추가함
		if (ActivityUtils.getFileExplorerIntent(context) != null) {
			// The button is added only when a file explorer intent resolves; any exception while
			// building it is logged, and the notification continues without the button.
			try {
				String label = context.getResources().getString(R.string.read_attachment_open_folder);
				Intent intent = ActivityUtils.getFileExplorerIntent(this.context);
				// The resolved explorer intent is reused with ACTION_GET_CONTENT on the download
				// directory URI, accepting any type and granting read permission to the receiving
				// app.
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.setDataAndType(
						UrlUtils.getFileUri(this.context, new File(EnvManager.getInstance().getDownloadPath())), "*/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				PendingIntent actionIntent = PendingIntent.getActivity(this.context, notiId, intent,
						PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationAction openFolderAction = new NotificationAction(R.drawable.alarm_ico_open_folder, label, actionIntent);
				addAction(openFolderAction);
			} catch (Exception e) {
				LogUtils.exception("download complete", e);
			}
		}
	}

	@Override
	public PendingIntent getContentIntent() {
		if (StringUtils.isNotEmpty(filePath)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String contentType = FileUtils.guessContentType(filename);

			if ("*/*".equals(contentType)
					&& (filename != null && filename.endsWith(".eml"))) {
				intent.setClassName(MailApplication.getInstance().getPackageName(), EMLReader.class.getName());
				intent.setDataAndType(UrlUtils.getFileUri(context, new File(filePath)), "message/rfc822");
			} else {
				intent.setDataAndType(UrlUtils.getFileUri(context, new File(filePath)), contentType);
			}
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			return PendingIntent.getActivity(context, notiId, intent,
					PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				return PendingIntent.getActivity(context, notiId, new Intent(), 0);
			}
			return null;
		}
	}
	
	@Override
	public String getGroupName() {
		// With no group name, the base class name serves as the group key, so all such completions
		// still share one group.
		if (TextUtils.isEmpty(groupName)) {
			return "DownloadNotificationItemImpl";
		} else {
			return groupName;
		}
	}
	
	@Override
	public boolean isUseGroup() {
		return true;
	}
}
