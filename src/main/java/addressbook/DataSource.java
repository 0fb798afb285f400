/*
 * Contract for an address source that loads its items asynchronously, looks items up by value, id
 * and text, and reports its kind.
 */
package addressbook;

import java.util.ArrayList;

import mail.address.AddressSource;

import io.reactivex.Maybe;
import java.util.List;
import net.daum.android.mail.addressbook.model.AddressItem;

/**
 * Common lookup contract extended by AddressDataSource and AccountDataSource.
 */
public interface DataSource {
   /**
    * As a Maybe, the load may complete with no list at all.
    */
   Maybe<List<AddressItem>> getSource();

   ArrayList<AddressItem> findItems(int value, String text);

   boolean hasItem(long id, String text);

   AddressSource getType();
}
