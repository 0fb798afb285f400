/*
 * Holds one IMAP client for an account and tracks whether a caller has it checked out. alloc marks
 * it in use and rebuilds the client when the requested download-limit mode differs. free hands it
 * back with a timestamp. kill releases the client and empties the reference, which makes isThrash
 * true so the manager drops the item. Every state-changing method is synchronized on the item, so
 * the flags and the client swap change together.
 */
package net.daum.android.solmail.sync.imap.imapPool;

import java.util.concurrent.atomic.AtomicReference;

import javax.mail.MessagingException;

import net.daum.android.solmail.factory.IMAPClientFactory;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.sync.imap.SolIMAPClient;
import net.daum.android.solmail.util.LogUtils;

public class ImapPoolItem extends AbstractPoolItem<SolIMAPClient> {
    /**
     * Only kill sets this to null. The update methods replace it with a client built by
     * IMAPClientFactory.
     */
    AtomicReference<SolIMAPClient> client;

    public Object get() {
        return getClient();
    }

    public ImapPoolItem(SolIMAPClient client, Account account) {
        super(account);
        this.client = new AtomicReference<SolIMAPClient>(client);
    }

    public synchronized boolean isSameAccount(long accountId) {
        return this.account.getId() == accountId;
    }

    /**
     * An item counts as free only for the same account, with a live client, and when it is not
     * checked out. A killed item is never free, even though its flag is false.
     */
    public synchronized boolean isFree(long accountId) {
        if (this.account.getId() == accountId && client.get() != null) {
            return !inUse.get();
        }
        return false;
    }

    public synchronized boolean isThrash() {
        return !(client.get() != null);
    }

    /**
     * The freedTime stamp starts the manager's 30-second eviction countdown. Resetting the
     * last-use time to -1 keeps getTimeout at 0 while the item is idle.
     */
    public synchronized void free() {
        LogUtils.w("ImapPoolItem", " free " + this);
        mLastUsingTime.set(-1);
        this.inUse.set(false);
        freedTime.set(System.currentTimeMillis());
    }

    public synchronized void kill() {
        LogUtils.w("ImapPoolItem", " kill " + this);
        mLastUsingTime.set(-1);
        this.inUse.set(false);
        this.freedTime.set(0);
        releaseClient();
    }

    private synchronized void releaseClient() {
        if (client != null && client.get() != null) {
            LogUtils.w("ImapPoolItem", " release " + this);
            client.get().release();
            client.set(null);
        }
    }

    public synchronized void alloc(boolean limitDownload) throws MessagingException {
        LogUtils.w("ImapPoolItem", " alloc " + this);
        this.inUse.set(true);
        freedTime.set(0);
        this.mLastUsingTime.set(System.currentTimeMillis());
        // set limitDownload (필요한 경우만 세팅)
        if (client.get().isLimitDownload() != limitDownload) {
            LogUtils.w("ImapPoolItem", " re create alloc " + this);
            client.get().release();
            client.set(IMAPClientFactory.create(account, limitDownload));
        }
    }

    public synchronized SolIMAPClient getClient() {
        // Each access by a holder refreshes the last-use time, so the manager's 15 s and 180 s
        // limits count from the latest use rather than from alloc.
        if (inUse.get()) this.mLastUsingTime.set(System.currentTimeMillis());
        return client.get();
    }

    public synchronized void updateClient(boolean limitDownload) throws MessagingException {
        if (client.get() != null) client.get().release();
        client.set(IMAPClientFactory.create(account, limitDownload));
    }

    /**
     * The new client is built from the passed account, but the item's own account field is
     * unchanged, so pool matching still uses the stored account's id.
     */
    public synchronized void updateClientCausedByTokenRefresh(Account account, boolean limitDownload) throws MessagingException {
        client.get().release();
        client.set(IMAPClientFactory.create(account, limitDownload));
    }

    @Override
    public Account getAccount() {
        return account;
    }

    @Override
    final boolean hasClient() {
        return client.get() != null;
    }

    @Override
    public String toString() {
        return " [imap:" + LogUtils.getMaskedEmail(account.getEmail()) + "ID:" + this.hashCode()+ " " + (inUse.get() ? "Using" : "Free") + " "  + (!inUse.get() ? " freedTime:"  + freedTime.get(): "")
                + " lastAccess:" + (mLastUsingTime.get() >= 0 ? System.currentTimeMillis() - mLastUsingTime.get(): "free");
    }
}
