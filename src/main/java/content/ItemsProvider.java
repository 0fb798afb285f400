/*
 * Supplies a raw, untyped List of items to its callers.
 */
package content;

import java.util.List;

public interface ItemsProvider {

    List getItems();
}
