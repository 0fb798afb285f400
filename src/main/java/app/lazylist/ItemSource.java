/*
 * Contract for a list source: it gives an item count and the item list itself.
 */
package app.lazylist;

import java.util.List;

public interface ItemSource {
    int getCount();

    List getItems();
}
