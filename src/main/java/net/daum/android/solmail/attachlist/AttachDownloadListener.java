/*
 * Callback used during attachment downloads: it receives handler messages, a call with the
 * attachment id before processing, and a pre-download error code on failure.
 */
package net.daum.android.solmail.attachlist;

import android.os.Message;

import net.daum.android.solmail.activity.read.attachment.AttachmentDownloader;

public interface AttachDownloadListener {
    public void onEvent(Message msg);

    public void preProcess(long attachId);

    public void onFail(AttachmentDownloader.PreDownloadErrorCode errorCode);
}
