/*
 * Declares a collection of AddressItem values. add and contains report booleans, indexOf gives a
 * position, and remove returns nothing.
 */
package app.animation;

import java.util.ArrayList;

import net.daum.android.mail.addressbook.model.AddressItem;

public interface AddressStore {
    boolean add(AddressItem addressItem);

    boolean contains(AddressItem addressItem);

    ArrayList getItems();

    int size();

    void clear();

    int indexOf(AddressItem addressItem);

    void remove(AddressItem addressItem);
}
