/*
 * Orders CinnamonApi values by the integer that the layout state's registry gives for each one's
 * key. Order 0 sorts ascending and any other order sorts descending. The registry is read again on
 * each compare, so assigning a new ItemLayoutState.registry changes the result of later sorts.
 */
package app.lazylist;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class ItemIndexComparator implements Comparator {
    public final int order;
    public final ItemLayoutState layout;

    public ItemIndexComparator(ItemLayoutState itemLayoutState, int i) {
        this.order = i;
        this.layout = itemLayoutState;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        int i = this.order;
        ItemLayoutState itemLayoutState = this.layout;
        switch (i) {
            case 0:
                CinnamonApi cinnamonApi = (CinnamonApi) obj;
                Integer num = itemLayoutState.registry.keyOf(cinnamonApi.key);
                CinnamonApi cinnamonApi2 = (CinnamonApi) obj2;
                // compareValues ranks a null key result below any number, so unmapped items come
                // first here and last in the descending branch.
                return ComparisonsKt.compareValues(num, itemLayoutState.registry.keyOf(cinnamonApi2.key));
            default:
                CinnamonApi cinnamonApi3 = (CinnamonApi) obj2;
                Integer num2 = itemLayoutState.registry.keyOf(cinnamonApi3.key);
                CinnamonApi cinnamonApi4 = (CinnamonApi) obj;
                return ComparisonsKt.compareValues(num2, itemLayoutState.registry.keyOf(cinnamonApi4.key));
        }
    }
}
