package client;

/**
 * Marks the client of the Daum IMAP server (app.imap.ImapClient): history sync sets or clears the
 * server's "Spam" keyword on messages by uid before moving them.
 */
public interface ImapClientListener {
}
