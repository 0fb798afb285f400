/*
 * Closes, on an IMAP pool thread, whichever folder was last registered, holding it only weakly so
 * the helper does not keep it alive. setFolder and the queued close share a lock supplied by the
 * caller, so the folder cannot be swapped partway through a close.
 */
package net.daum.android.solmail.sync.thread;

import com.sun.mail.imap.IMAPFolder;

import java.lang.ref.WeakReference;

import javax.mail.MessagingException;

import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;

public class IdleAbortThreadHelper {
    WeakReference<IMAPFolder> folderRef;
    Object lock = new Object();


    /**
     * The caller's lock replaces the one built by the field initializer, so any other code
     * synchronizing on it is serialized with setFolder and closeFolder.
     */
    public IdleAbortThreadHelper(Object lock) {
        this.lock = lock;
    }

    public void setFolder(IMAPFolder folder) {
        synchronized (lock) {
            folderRef = new WeakReference<IMAPFolder>(folder);
        }
    }

    public void abort() {
        // Returns at once, and the folder closed is whichever one is set when the task runs, not
        // when abort was called.
        MailThreadPool.getPoolForIMAP().execute(() -> closeFolder());
    }

    private void closeFolder() {
        synchronized (lock) {
            if (folderRef != null) {
                if (folderRef.get() != null) {
                    try {
                        // Passing false closes the folder without expunging deleted messages.
                        folderRef.get().close(false);
                    } catch (MessagingException e) {
                        LogUtils.exception(e);
                    } catch (Exception e) {
                        LogUtils.exception(e);
                    }
                    folderRef.clear();
                }
                // Dropping the reference makes a later abort do nothing until setFolder is called
                // again.
                folderRef = null;
            }
        }
    }
}
