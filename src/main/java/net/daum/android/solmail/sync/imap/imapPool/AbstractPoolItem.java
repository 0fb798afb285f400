/*
 * Holds the shared state of one pooled mail connection: an in-use flag, when it was last freed,
 * when it was last used, and its account. The pool manager reads these fields directly to decide
 * what to reuse and what to evict. Subclasses supply the client handling behind the abstract
 * operations.
 */
package net.daum.android.solmail.sync.imap.imapPool;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.mail.MessagingException;

import net.daum.android.solmail.model.Account;

public abstract class AbstractPoolItem<T> {
    AtomicBoolean inUse = new AtomicBoolean(false);
    AtomicLong freedTime = new AtomicLong(0);
    /**
     * -1 means no use is recorded. getTimeout treats any value of 0 or below as idle.
     */
    protected AtomicLong mLastUsingTime = new AtomicLong(-1);
    Account account;

    abstract boolean isSameAccount(long accountId);
    abstract boolean isFree(long accountId);
    abstract boolean isThrash();
    abstract void alloc(boolean limitDownload) throws MessagingException;
    abstract void kill();
    abstract boolean hasClient();
    abstract Account getAccount();
    abstract void updateClient(boolean limitDownload) throws MessagingException;

    /**
     * Returns milliseconds since the last recorded use. A use 20000 ms ago gives 20000. It gives 0
     * while mLastUsingTime is -1, which it is after free or kill.
     */
    public long getTimeout() {
        if (mLastUsingTime.get() > 0) return System.currentTimeMillis() - mLastUsingTime.get();
        else return 0;
    }

    public AbstractPoolItem(Account account) {
        this.account = account;
        // A new item starts checked out, so the manager's cleaner, which only evicts items that
        // are not in use, leaves it alone until it is freed.
        this.inUse.set(true);
    }
}
