/*
 * Wraps an API manager as a pool entry that has no connection life cycle. Every pool query returns
 * false or null, and the alloc, kill and update hooks do nothing, so the manager can never match,
 * reuse or release it by account. Its only job is to hand back the stored manager through get or
 * getApiManager.
 */
package net.daum.android.solmail.sync.imap.imapPool;

import net.daum.android.solmail.api.CinnamonAPIManager;
import net.daum.android.solmail.model.Account;

public class CinnamonPoolItem extends AbstractPoolItem<CinnamonAPIManager> {
    CinnamonAPIManager apiManager;

    public Object get() {
        return getApiManager();
    }

    public CinnamonPoolItem(Account account, CinnamonAPIManager apiManager) {
        super(account);
        this.apiManager = apiManager;
    }

    @Override
    boolean isSameAccount(long accountId) {
        return false;
    }

    @Override
    boolean isFree(long accountId) {
        return false;
    }

    @Override
    boolean isThrash() {
        return false;
    }

    @Override
    void alloc(boolean limitDownload) {

    }

    @Override
    void kill() {

    }

    /**
     * Because this is always false, the purge pass in getFreeInstance would drop this item
     * whenever it sat in the pool.
     */
    @Override
    final boolean hasClient() {
        return false;
    }

    @Override
    Account getAccount() {
        return null;
    }

    public synchronized CinnamonAPIManager getApiManager() {
        return apiManager;
    }

    @Override
    void updateClient(boolean limitDownload) {

    }


}
