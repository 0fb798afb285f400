/*
 * SMessage subclass in which each overridden accessor and setter throws RuntimeException, so
 * callers can use only the inherited members it leaves alone. copy gives a plain, fully usable
 * SMessage built through update. Code that needs thread ids, preview text, SPF state or received
 * dates must call copy first and read them from the result.
 */
package app.move;

import net.daum.android.mail.legacy.model.SMessage;

public final class ReadOnlyMessage extends SMessage {

    /**
     * Returns a plain SMessage, not a ReadOnlyMessage, filled through update, so none of the
     * throwing overrides below apply to the result. update reads pop3Uid, references, inReplyTo,
     * sentDate and attachmentCount through their getters, so those getters are not overridden here.
     */
    public SMessage copy() {
        SMessage message = new SMessage();
        message.update(this);

        return message;
    }

    @Override
    public Object clone() {
        // Cloning always fails, so copy is the only way to duplicate this message.
        throw new RuntimeException("not supported");
    }

    @Override
    public String getDownloadFilePrefix() {
        throw new RuntimeException("not supported");
    }

    @Override
    public String getDownloadFilePrefixWithRowId() {
        throw new RuntimeException("not supported");
    }

    @Override
    public String getPreviewText() {
        throw new RuntimeException("not supported");
    }

    @Override
    public String getPreviewTextLong() {
        throw new RuntimeException("not supported");
    }

    @Override
    public long getReceivedDateForUI() {
        throw new RuntimeException("not supported");
    }

    @Override
    public long getReceivedDateFromHeader() {
        throw new RuntimeException("not supported");
    }

    @Override
    public String getReceivedSpf() {
        throw new RuntimeException("not supported");
    }

    /**
     * Thread id is unavailable here, both to read and, through setThreadId below, to write.
     */
    @Override
    public long getThreadId() {
        throw new RuntimeException("not supported");
    }

    /**
     * Throws for both the local and the remote form, whatever the argument.
     */
    @Override
    public long getUid(boolean local) {
        throw new RuntimeException("not supported");
    }

    /**
     * Attachment presence cannot be queried on this type; query the copy instead.
     */
    @Override
    public boolean hasAttachment() {
        throw new RuntimeException("not supported");
    }

    @Override
    public boolean isADSubject() {
        throw new RuntimeException("not supported");
    }

    @Override
    public boolean isSPFFail() {
        throw new RuntimeException("not supported");
    }

    @Override
    public boolean isSPFPassed() {
        throw new RuntimeException("not supported");
    }

    @Override
    public void setAttachmentCount(int count) {
        // This setter and the ones below all throw, so none of these fields can be changed through
        // them on this instance.
        throw new RuntimeException("not supported");
    }

    @Override
    public void setInReplyTo(String iReplyTo) {
        throw new RuntimeException("not supported");
    }

    @Override
    public void setPop3Uid(String pop3Uid) {
        throw new RuntimeException("not supported");
    }

    @Override
    public void setPreviewTextLong(String previewText) {
        throw new RuntimeException("not supported");
    }

    @Override
    public void setReceivedDateFromHeader(long receivedDate) {
        throw new RuntimeException("not supported");
    }

    @Override
    public void setReceivedSpf(String iReceivedSpf) {
        throw new RuntimeException("not supported");
    }

    @Override
    public void setReferences(String iReference) {
        throw new RuntimeException("not supported");
    }

    @Override
    public void setSentDate(long sentDate) {
        throw new RuntimeException("not supported");
    }

    @Override
    public void setThreadId(long threadId) {
        throw new RuntimeException("not supported");
    }
}
