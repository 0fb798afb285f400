/*
 * Item source with nothing in it: one shared instance reports a count of zero and returns one
 * shared empty list, however often it is asked.
 */
package app.lazylist;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class EmptyItemSource implements ItemSource {
    public static final EmptyItemSource INSTANCE = new EmptyItemSource();
    public static final List items = CollectionsKt.emptyList();

    @Override
    public final int getCount() {
        return 0;
    }

    @Override
    public final List getItems() {
        return items;
    }
}
