/*
 * Runs the copy step on its own for an attachment that is already stored: after the base task's
 * run, it copies the stored file into the download directory. Disk-space errors are reported with
 * code 3 and the space template. Other errors are reported as a user stop when the interrupt flag
 * is set, and otherwise with code 2 and the generic message.
 */
package net.daum.android.solmail.service.download;

import android.content.Context;
import android.os.Handler;
import android.os.Messenger;

import net.daum.android.solmail.R;
import net.daum.android.solmail.attachlist.AttachDownloadListener;
import net.daum.android.solmail.exception.DiskErrorException;
import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SStringUtils;

public class AttachmentCopyTask extends AttachmentTask {

    public AttachmentCopyTask(Context context, DAttachment attachment, Handler handler, Messenger messenger, AttachDownloadListener listener) {
        super(context, attachment, handler, messenger, listener);
        LogUtils.i(TAG, "[read][attachment] copytask " + attachment.getFilename());
    }

    @Override
    public synchronized void run() {
        super.run();
        try {
            copy();
        } catch (DiskErrorException e) {
            LogUtils.makeCrashReport(TAG, "[attachment/copy] Fail to copy with DiskErrorException", e);
            String message = SStringUtils.getTemplateMessage(mContext, R.string.download_fail_space_template, mAttachment.getFilename()).toString();
            failDownload(3, mAttachment.getFilename(), null, message);
        } catch (Throwable t) {
            // The interrupt flag is read only after the exception, so a stop requested during the
            // copy is reported as a stop and not as a failure.
            if (mInterrupt) {
                LogUtils.w(TAG, "[attachment/copy] Fail to copy with userstop");
                stopDownload(mAttachment.getId(), null);
                sendMessage(6);
            } else {
                LogUtils.makeCrashReport(TAG, "[attachment/copy] Fail to copy", t);
                final String message = mContext.getString(R.string.download_fail);
                failDownload(2, mAttachment.getFilename(), null, message);
            }
        }
    }

}
