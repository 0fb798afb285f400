/*
 * Looks up recently used recipient addresses through RecentAddressDAO, defaulting to 30 results.
 * getList is a search with no keyword under that same limit, and each call passes the application
 * context to the DAO.
 */
package net.daum.android.solmail.address.strategy;

import java.util.List;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.address.base.AddressItem;
import net.daum.android.solmail.address.base.AddressStrategy;
import net.daum.android.solmail.db.RecentAddressDAO;

public class SentRecentAddressStrategy implements AddressStrategy {

    @Override
    public List<AddressItem> search(String key) {
        return search(key, 30);
    }

    @Override
    public List<AddressItem> getList() {
        return search(null);
    }

    @Override
    public List<AddressItem> search(String key, int limit) {
        return RecentAddressDAO.getInstance().search(MailApplication.getInstance().getApplicationContext(), key, limit);
    }

}
