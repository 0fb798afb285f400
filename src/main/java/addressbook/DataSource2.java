package addressbook;

import java.util.ArrayList;

import mail.address.AddressSource;

import addresses.AddressList;

/**
 * Common lookup contract extended by AddressDataSource and AccountDataSource.
 */
public interface DataSource2 {
   AddressList getSource();

   ArrayList findItems(int value, String text);

   boolean hasItem(long id, String text);

   AddressSource getType();
}
