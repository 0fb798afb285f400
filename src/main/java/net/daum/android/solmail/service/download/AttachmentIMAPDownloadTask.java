/*
 * Fetches an attachment through the account's sync manager. After the base task's run, it hands
 * control to downloadImap, which handles its own progress, error reporting, timeout and optional
 * copy, so nothing here needs a try block.
 */
package net.daum.android.solmail.service.download;

import android.content.Context;
import android.os.Handler;
import android.os.Messenger;

import net.daum.android.solmail.attachlist.AttachDownloadListener;
import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.util.LogUtils;

/**
 * old imap attachment download
 */
public class AttachmentIMAPDownloadTask extends AttachmentTask {


    public AttachmentIMAPDownloadTask(Context context, DAttachment attachment, Handler handler, Messenger messenger, AttachDownloadListener listener) {
        super(context, attachment, handler, messenger, listener);
        LogUtils.i(TAG,"[read][attachment] AttachmentIMAPDownloadTask " + attachment.getFilename());
    }

    @Override
    public void run() {
        super.run();
        downloadImap();
    }
}
