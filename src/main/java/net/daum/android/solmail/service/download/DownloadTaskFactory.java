/*
 * Chooses the DownloadTask subclass for a download request. An attachment id takes priority over
 * the URL: a stored attachment already on disk gets a copy task, one without a URL is fetched over
 * IMAP, and one with a URL is fetched from that URL. Without an attachment id, the URL alone is
 * downloaded as a URLDownloadTask.
 */
package net.daum.android.solmail.service.download;

import android.content.Context;
import android.os.Handler;
import android.os.Messenger;
import android.text.TextUtils;

import net.daum.android.solmail.attachlist.AttachDownloadListener;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.model.DAttachment;

public class DownloadTaskFactory {
	public static DownloadTask create(Context context, long messageId, long attachmentId, String url, String filename,
									  Messenger messenger, Handler handler, AttachDownloadListener listener) {
		// An attachment id of 0 means no attachment, so at least one of the id and the URL must be
		// present.
		if (attachmentId == 0 && TextUtils.isEmpty(url)) {
			throw new IllegalArgumentException("attachmentId or url must exists");
		}

		if (attachmentId != 0) {
            DAttachment attach = MessageDAO.getInstance().getAttachment(context, attachmentId);
            // The caller receives null and must handle an id that matches no stored attachment.
            if (attach == null) {
				// attachment not found
				return null;
			}
			if (DAttachment.isDownloaded(context, attach)) {
				return new AttachmentCopyTask(context, attach, handler, messenger, listener);
			} else if (TextUtils.isEmpty(url)) {
				return new AttachmentIMAPDownloadTask(context, attach, handler, messenger, listener);
			} else {
				return new AttachmentURLDownloadTask(context, attach, url, handler, messenger, listener);
			}
		} else {
			return new URLDownloadTask(context, messageId, url, filename, handler, messenger, listener);
		}
	}
}
