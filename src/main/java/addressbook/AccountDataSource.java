/*
 * Declares a data source keyed by account that syncs a list of address items and loads folders,
 * where loading may throw IOException.
 */
package addressbook;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.daum.android.mail.addressbook.model.AddressItem;
import net.daum.android.mail.legacy.model.Account;

public interface AccountDataSource extends DataSource {
   void sync(Context context, Account account, List<? extends AddressItem> items);

   ArrayList<? extends AddressItem> loadFolders(Account account) throws IOException;
}
