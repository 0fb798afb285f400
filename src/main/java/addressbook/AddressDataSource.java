/*
 * Declares a data source that saves a list of address items and reports the index of one item.
 */
package addressbook;

import java.util.List;

import net.daum.android.mail.addressbook.model.AddressItem;

public interface AddressDataSource extends DataSource {
   void saveAddresses(List<? extends AddressItem> addresses);

   int indexOfAddress(AddressItem item);
}
