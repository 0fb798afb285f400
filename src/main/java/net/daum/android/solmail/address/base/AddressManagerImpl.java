/*
 * Base for address managers that adds deduplication helpers and listener cleanup on top of
 * MessageListener, with the constants serving as message codes for subclasses. uniqeList keeps the
 * first occurrence of each exact name-and-email pair in input order, and finalizeManager drops all
 * registered listeners.
 */
package net.daum.android.solmail.address.base;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.listener.MessageListener;

public abstract class AddressManagerImpl extends MessageListener implements AddressManager {

    public static final int LOAD_COMPLETE = 100;
    public static final int START = 101;
    public static final int COMPLETE = 102;

    protected List<AddressItem> uniqeList(List<AddressItem> list){
        List<AddressItem> filteredList = new ArrayList<AddressItem>();
        for (AddressItem item : list) {  
            if (!containsInList(item, filteredList)) {  
                filteredList.add(item);  
            }  
        }  
        return filteredList;
    }

    protected boolean containsInList(AddressItem item, List<AddressItem> list){
        for (AddressItem addressItem : list) {
            String name = addressItem.getName();
            String email = addressItem.getEmail();
            // Matching is case-sensitive, and entries with a null name or email never match, so
            // repeats of such items are all kept; each item rescans the filtered list.
            if (name != null && email != null && name.equals(item.getName())
                    && email.equals(item.getEmail())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void finalizeManager() {
        removeAllListener();
    }
}
