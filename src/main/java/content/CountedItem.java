/*
 * Exposes an integer count together with a refresh call.
 */
package content;

public interface CountedItem {

    int getCount();

    void refresh();
}
