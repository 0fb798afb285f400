/*
 * Base for history failures that wraps a cause under a fixed message. It also keeps a string
 * resource id for the error text and a folder id that subclasses fill in.
 */
package net.daum.android.mail.legacy.exception;

public abstract class HistoryException extends javax.mail.MessagingException {
    private static final long serialVersionUID = 4390770437351191617L;

    protected int errorMsgResource;
    /**
     * This stays -1 until a subclass assigns it.
     */
    long mErrorFolderId = -1;

    public HistoryException(final Exception exception, final int resource) {
        super("historyException", exception);
        errorMsgResource = resource;
    }

    public final long getErrorFolderId() {
        return mErrorFolderId;
    }
}
