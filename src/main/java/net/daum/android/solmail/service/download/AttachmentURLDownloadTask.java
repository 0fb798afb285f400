/*
 * Downloads one attachment from a URL, and can run either as a Runnable or as a Callable that
 * returns the result of the inherited download(url). The constructor hands the attachment and the
 * three reporting targets to AttachmentTask and keeps the URL for both entry points.
 */
package net.daum.android.solmail.service.download;

import android.content.Context;
import android.os.Handler;
import android.os.Messenger;

import java.util.concurrent.Callable;

import net.daum.android.solmail.attachlist.AttachDownloadListener;
import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.util.LogUtils;

/**
 * url 기반 첨부 다운로드
 */
public class AttachmentURLDownloadTask extends AttachmentTask implements Callable<Boolean> {
	private final String url;

	public AttachmentURLDownloadTask(Context ctx, final DAttachment attachment, String url, Handler handler, Messenger msgr, AttachDownloadListener l) {
		super(ctx, attachment, handler, msgr, l);
		this.url = url;
		LogUtils.i(TAG, "[read][attachment] AttachmentURLDownloadTask " + attachment.getFilename() + " mUrl:" + this.url);
	}

	@Override
	public void run() {
		super.run();
		download(url);
	}

	@Override
	public Boolean call() throws Exception {
		// call records the executing thread itself so that a later stop(true) can interrupt this
		// download.
		mCurrentThread = Thread.currentThread();
		return download(url);
	}
}
