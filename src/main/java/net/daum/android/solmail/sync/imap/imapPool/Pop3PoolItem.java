/*
 * Pool entry for one POP3 client, with the same in-use, freed-time and last-use bookkeeping as the
 * IMAP entry. alloc only marks the item in use and never rebuilds the client, ignoring the
 * download-limit flag, and updateClient does nothing. kill releases the client and nulls the
 * reference, so the manager treats the item as thrash and drops it from the pool.
 */
package net.daum.android.solmail.sync.imap.imapPool;

import java.util.concurrent.atomic.AtomicReference;

import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.sync.pop3.SolPOP3Client;
import net.daum.android.solmail.util.LogUtils;

public class Pop3PoolItem extends AbstractPoolItem<SolPOP3Client> {
    AtomicReference<SolPOP3Client> client;

    public Object get() {
        return getClient();
    }

    public Pop3PoolItem(SolPOP3Client client, Account account) {
        super(account);
        this.client = new AtomicReference<SolPOP3Client>(client);
    }

    public synchronized boolean isSameAccount(long accountId) {
        return this.account.getId() == accountId;
    }

    /**
     * Returns true only for the same account with a live client that is not checked out.
     * getFreeInstance relies on this to pick an item to reuse.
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
     * The freedTime stamp starts the cleaner's 30-second countdown. A last-use time of -1 keeps
     * getTimeout at 0 while idle.
     */
    public synchronized void free() {
        LogUtils.w("Pop3PoolItem", " pop3 free " + this);
        mLastUsingTime.set(-1);
        this.inUse.set(false);
        freedTime.set(System.currentTimeMillis());
    }

    /**
     * Clearing the in-use flag and freedTime and then dropping the client leaves an item that both
     * the purge in getFreeInstance and the monitor's sweep will remove.
     */
    public synchronized void kill() {
        LogUtils.w("Pop3PoolItem", " pop3 kill " + this);
        mLastUsingTime.set(-1);
        this.inUse.set(false);
        this.freedTime.set(0);
        releaseClient();
    }

    private synchronized void releaseClient() {
        if (client != null && client.get() != null) {
            LogUtils.w("Pop3PoolItem", " pop3 release " + this);
            client.get().release();
            client.set(null);
        }
    }

    /**
     * limitDownload is unused, so the existing POP3 client is reused as it is, whatever mode the
     * caller asks for.
     */
    public synchronized void alloc(boolean limitDownload) {
        LogUtils.w("Pop3PoolItem", " pop3 alloc " + this);
        this.inUse.set(true);
        freedTime.set(0);
        this.mLastUsingTime.set(System.currentTimeMillis());
    }

    public synchronized SolPOP3Client getClient() {
        // Each access by a holder refreshes the last-use time, which keeps the manager's
        // busy-timeout checks counting from the latest use.
        if (inUse.get()) this.mLastUsingTime.set(System.currentTimeMillis());
        return client.get();
    }

    @Override
    void updateClient(boolean limitDownload) {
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
        // Unlike the IMAP entry, this prints the raw last-use timestamp, which is -1 after free or
        // kill.
        return " [pop3:" + LogUtils.getMaskedEmail(account.getEmail()) + "ID:" + this.hashCode() + " " + (inUse.get() ? "Using" : "Free") + " " + (!inUse.get() ? " freedTime:" + freedTime.get() : "")
                + " lastAccess:" + mLastUsingTime.get();
    }
}
