/*
 * Adds up the byte counts reported through the javax.mail ReadListener callbacks. On every read it
 * passes the running total, with the file name and expected size given at construction, to
 * afterRead. The start and end callbacks do nothing.
 */
package net.daum.android.solmail.service.download;

import java.io.Serializable;

import javax.mail.event.ReadListener;

public abstract class AttachmentReadListener implements ReadListener, Serializable {

    private static final long serialVersionUID = 2168751759207811131L;
    protected AttachmentTask task;
    private long readCount;
    private String fileName;
    private long fileSize;

    public AttachmentReadListener(AttachmentTask task, String fileName, long fileSize) {
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.task = task;
        readCount = 0;
    }

    @Override
    public void start() {
    }

    @Override
    public void end() {
    }

    @Override
    public void read(long count) {
        // The count is never reset, so one instance tracks one task's whole transfer.
        readCount += count;
        afterRead(fileName, fileSize, readCount);
    }

    public abstract void afterRead(String fileName, long total, long current);


}
