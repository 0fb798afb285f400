/*
 * Passes one attachment result on to a static FileAttachInfo handler picked by mode. Mode 0 passes
 * the value on as an added FileAttachInfo; any other mode passes it on as a Throwable error.
 */
package net.daum.android.mail.legacy.model;

import functions.Consumer;

public final class FileAttachConsumer implements Consumer {
    public final int mode;
    public final FileAttachInfo.IAddAttachment listener;

    public FileAttachConsumer(FileAttachInfo.IAddAttachment listener, int mode) {
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public final void accept(Object obj) {
        int mode = this.mode;
        FileAttachInfo.IAddAttachment iAddAttachment = this.listener;
        // The cast depends on mode, so a caller built with mode 0 must pass a FileAttachInfo; any
        // other value makes the cast throw ClassCastException.
        switch (mode) {
            case 0:
                FileAttachInfo.notifyItemAdded(iAddAttachment, (FileAttachInfo) obj);
                return;
            default:
                FileAttachInfo.handleAttachError(iAddAttachment, (Throwable) obj);
                return;
        }
    }
}
