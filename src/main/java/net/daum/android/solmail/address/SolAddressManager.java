/*
 * A single shared manager that registers the address sources as strategies keyed by type constants
 * and routes list, group and search requests to them. search submits the query to every registered
 * strategy on the shared thread pool, waits for each result in turn and merges the results.
 * initializeManager queues one background download per Daum account, but only while the
 * initialized flag is false. finalizeManager clears that flag so the next initialization downloads
 * again. downloadAddressThread stores each remote strategy's parsed addresses through AddressDAO
 * and reports progress by posting status Messages through perform.
 */
package net.daum.android.solmail.address;

import android.content.Context;
import android.os.Message;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.mail.MessagingException;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.address.base.AddressItem;
import net.daum.android.solmail.address.base.AddressManagerImpl;
import net.daum.android.solmail.address.base.AddressStrategy;
import net.daum.android.solmail.address.base.RemoteAddressStrategy;
import net.daum.android.solmail.address.daum.DaumDefaultAddressItem;
import net.daum.android.solmail.address.strategy.DaumDefaultAddressStrategy;
import net.daum.android.solmail.address.strategy.LocalAddressStrategy;
import net.daum.android.solmail.address.strategy.SentRecentAddressStrategy;
import net.daum.android.solmail.command.auth.DaumLogin;
import net.daum.android.solmail.db.AddressDAO;
import net.daum.android.solmail.exception.CinnamonException;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;

public class SolAddressManager extends AddressManagerImpl {

    private static final String TAG = SolAddressManager.class.getSimpleName();

    /**
     * Type keys for strategies and tabs. TYPE_ADDRESS_RECENT has no strategy registered in the
     * constructor and no entry in getTypeList.
     */
    public static final int TYPE_ADDRESS_DAUM_DEFAULT = 1;
    public static final int TYPE_ADDRESS_LOCAL = 2;
    public static final int TYPE_ADDRESS_SENT_RECENT = 3;
    public static final int TYPE_ADDRESS_RECENT = 4;

    /**
     * SparseArray iterates keys in ascending order. That order fixes how search appends results
     * and how remote strategies are downloaded.
     */
    private SparseArray<AddressStrategy> strategies = new SparseArray<AddressStrategy>();

    private static SolAddressManager INSTANCE;

    private boolean initialized = false;

    /**
     * Creates the single instance lazily on the first call; later calls return the same object.
     */
    public static SolAddressManager getInstance() {
        if (INSTANCE != null) {
            return INSTANCE;
        }
        INSTANCE = new SolAddressManager();
        return INSTANCE;
    }

    /**
     * 주소록 전략 등록하기
     */
    private SolAddressManager() {
        strategies.put(TYPE_ADDRESS_DAUM_DEFAULT, new DaumDefaultAddressStrategy());
        strategies.put(TYPE_ADDRESS_LOCAL, new LocalAddressStrategy());
        strategies.put(TYPE_ADDRESS_SENT_RECENT, new SentRecentAddressStrategy());
    }

    /**
     * 주소록 로딩 (다음 계정 주소록 다운로드)
     */
    @Override
    public void initializeManager() {
        // Downloads start only on the first call after construction or after finalizeManager. The
        // flag is set to true whether or not any Daum account exists.
        if (!initialized) {

            // Each Daum account gets its own pool task using the application context.
            for(Account account : AccountManager.getInstance().getAccounts()){
                if(account.isDaum()){
                    downloadAddressThread(MailApplication.getInstance().getApplicationContext(), account);
                }
            }
        }
        initialized = true;
    }

    @Override
    public void finalizeManager() {
        super.finalizeManager();
        // Clearing the flag lets the next initializeManager call download again.
        initialized = false;
    }

    /**
     * 강제로 주소록 업데이트를 내려받고 싶을 때
     */
    public void forceUpdateNewData(Account account) {
        // This skips the initialized check, so it always queues a download for the given account,
        // Daum or not.
        downloadAddressThread(MailApplication.getInstance().getApplicationContext(), account);
    }

    @Override
    public List<AddressItem> search(String key) {
        // The default limit of 30 is handed to each strategy separately.
        return search(key, 30);
    }

    @Override
    public List<AddressItem> search(String key, int limit) {
        List<Future<List<AddressItem>>> futures = new ArrayList<Future<List<AddressItem>>>();
        List<AddressItem> list = new ArrayList<AddressItem>();

        for (int i = 0; i < strategies.size(); i++) {
            int type = strategies.keyAt(i);
            AddressStrategy strategy = strategies.get(type);
            // All searches are submitted before any is awaited, so the strategies can run
            // concurrently on the pool.
            futures.add(MailThreadPool.getPool().submit(new StrategySearchTask(strategy, key, limit)));
        }

        // Futures are awaited in submission order. A search that throws or is interrupted adds
        // nothing, and the remaining results are still collected.
        for (Future<List<AddressItem>> future : futures) {
            List<AddressItem> items = null;
            try {
                items = future.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            if (items != null && items.size() > 0) {
                list.addAll(items);
            }
        }

        return uniqeList(list);
    }

    /**
     * Wraps one strategy's search call so it can be submitted to the pool as a Callable.
     */
    final class StrategySearchTask implements Callable<List<AddressItem>> {
        AddressStrategy strategy;
        String key;
        int limit;

        public StrategySearchTask(AddressStrategy strategy, String key, int limit) {
            this.strategy = strategy;
            this.key = key;
            this.limit = limit;
        }

        @Override
        public List<AddressItem> call() throws Exception {
            return strategy.search(key, limit);
        }
    }


    @Override
    public List<AddressItem> getListForType(int type) {
        // The type must be registered. For an unregistered type such as TYPE_ADDRESS_RECENT, get
        // returns null and this line throws NullPointerException.
        return strategies.get(type).getList();
    }

    @Override
    public List<AddressItem> getGroupList(AddressItem addressItem) {
        List<AddressItem> items = new ArrayList<AddressItem>();

        // The group's email is split on commas, and each piece is looked up as a stored address. A
        // non-group item yields an empty list.
        if (addressItem.isGroup()) {
            items = searchDefaultAddresses(addressItem.getEmail().split(","));
        }

        return items;
    }

    @Override
    public AddressItem getFirstItemFromGroupList(AddressItem addressItem) {

        if (addressItem.isGroup()) {
            final String[] addresses = addressItem.getEmail().split(",");
            // Only the first comma-separated member is looked up. The method returns null when the
            // item is not a group or that member has no stored match.
            final List<AddressItem> searchDefaultAddresses = searchDefaultAddresses(new String[]{addresses[0]});
            if (searchDefaultAddresses.size() > 0) {
                return searchDefaultAddresses.get(0);
            }
        }

        return null;
    }

    private static List<AddressItem> searchDefaultAddresses(String[] addresses) {
        final Context context = MailApplication.getInstance().getApplicationContext();
        // Lookups are always made for DaumDefaultAddressItem, whatever the type of the item passed
        // in.
        return AddressDAO.getInstance()
                  .searchBulk(context, DaumDefaultAddressItem.class, addresses);
    }

    @Override
    public int[] getTypeList() {
        // The Daum tab appears only when a Daum account exists. The local and sent-recent tabs are
        // always listed, in that order.
        if (AccountManager.getInstance().hasAccountsForProvider(MailServiceProvider.DAUM)) {
            return new int[] {TYPE_ADDRESS_DAUM_DEFAULT, TYPE_ADDRESS_LOCAL, TYPE_ADDRESS_SENT_RECENT};
        }
        return new int[] {TYPE_ADDRESS_LOCAL, TYPE_ADDRESS_SENT_RECENT};
    }

    @Override
    public int getTypeCount() {
        // This counts tabs rather than registered strategies, so the result is 2 or 3.
        return getTypeList().length;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    public AddressStrategy getStrategy(int addressType) {
        return strategies.get(addressType);
    }

    /**
     * Walks the strategies in key order and keeps only those that implement RemoteAddressStrategy.
     */
    public List<RemoteAddressStrategy> getRemoteStrategies() {
        List<RemoteAddressStrategy> remoteStrategies = new ArrayList<RemoteAddressStrategy>();
        for (int i = 0; i < strategies.size(); i++) {
            int typeKey = strategies.keyAt(i);
            AddressStrategy strategy = strategies.get(typeKey);
            if (strategy instanceof RemoteAddressStrategy) {
                remoteStrategies.add((RemoteAddressStrategy) strategy);
            }
        }
        return remoteStrategies;
    }

    public void downloadAddressThread(final Context context, final Account account) {
        MailThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                // Daum accounts fetch a login cookie first. A failure there is only logged, and
                // the download continues.
                if (account.isDaum()) {
                    try {
                        DaumLogin.getCookie(account);
                    } catch (MessagingException e) {
                        LogUtils.exception(e);
                    }
                }
                // Status codes are posted through perform: 101 before the loop, 100 with the
                // strategy's class name after each strategy that completes, and 102 at the end,
                // which is sent even when strategies fail.
                notifyStatus(101, "");
                List<RemoteAddressStrategy> strategies = getRemoteStrategies();

                for (RemoteAddressStrategy strategy : strategies) {
                    try {
                        // The fetched addresses are parsed with the account's settings. A
                        // non-empty batch is stored under the type of its first item, so the whole
                        // batch shares one type.
                        List<AddressItem> addresses = strategy.parse(strategy.getAddress(account), account.getSettings());
                        // A null or empty result writes nothing but still reports 100.
                        if (addresses != null && addresses.size() > 0) {
                            AddressDAO.getInstance().updateAddressList(context, account, addresses, addresses.get(0).getType());
                        }
                        notifyStatus(100, strategy.getClass().getSimpleName());
                    } catch (CinnamonException ce) {
                        // A CinnamonException with error code 304 is not logged; other codes are.
                        // Either way, 100 is skipped and the loop moves on to the next strategy.
                        if (304 != ce.getErrorCode()) {
                            LogUtils.exception(TAG, ce.toString(), ce);
                        }
                    } catch (Exception e) {
                        LogUtils.exception(TAG, e.getMessage(), e);
                    }
                }

                notifyStatus(102, "");
            }

            private void notifyStatus(int what, String obj) {
                // The Message carries only what and obj and has no target handler; the shared
                // instance's perform receives it.
                Message msg = Message.obtain(null, what);
                msg.obj = obj;
                SolAddressManager.getInstance().perform(msg);
            }
        });
    }
    @Override
    public int getEmptyStringResIdForType(int addressListType) {
        // The value -1 marks a type with no empty-list text, such as TYPE_ADDRESS_RECENT or any
        // unknown value.
        int emptyTextResId = -1;

        switch (addressListType) {
            case SolAddressManager.TYPE_ADDRESS_DAUM_DEFAULT:
                emptyTextResId = R.string.address_not_exist_daum;
                break;
            case SolAddressManager.TYPE_ADDRESS_LOCAL:
                emptyTextResId = R.string.address_not_exist_local;
                break;
            case SolAddressManager.TYPE_ADDRESS_SENT_RECENT:
                emptyTextResId = R.string.address_not_exist_sent_recent;
                break;
            default:
                break;
        }

        return emptyTextResId;
    }
    @Override
    public int getNameResIdForType(int addressListType) {
        // The value -1 marks a type with no tab title, so callers must handle it for unlisted
        // types.
        int nameResId = -1;

        switch (addressListType) {
            case SolAddressManager.TYPE_ADDRESS_DAUM_DEFAULT:
                nameResId = R.string.address_tab_daum_title;
                break;
            case SolAddressManager.TYPE_ADDRESS_LOCAL:
                nameResId = R.string.address_tab_phone_title;
                break;
            case SolAddressManager.TYPE_ADDRESS_SENT_RECENT:
                nameResId = R.string.address_tab_sent_recent_title;
                break;
            default:
                break;
        }

        return nameResId;
    }

}
