/*
 * Contract for fetching a raw address book from a server with getAddress and converting that text
 * into address items with parse.
 */
package net.daum.android.solmail.address.base;

import java.util.List;

import net.daum.android.solmail.exception.MailAddressException;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.AccountSettings;

public interface RemoteAddressStrategy {
    public List<AddressItem> parse(String src, AccountSettings settings) throws MailAddressException;

    public String getAddress(Account account) throws Exception;
}
