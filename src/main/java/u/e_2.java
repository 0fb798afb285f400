/*
 * Value-collection view of an f_2. Queries and removals act on the backing map, and add and addAll
 * always throw UnsupportedOperationException. Values are located by position through h and read by
 * position through m, and removal goes through k. Unlike c_2, it defines no equals or hashCode, so
 * it keeps Object identity semantics.
 */
package u;

import java.util.Collection;
import java.util.Iterator;

public final class e_2 implements Collection {
    public final f_2 b;

    @Override
    public final boolean add(Object item) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        this.b.clear();
    }

    @Override
    public final boolean contains(Object item) {
        // Any non-negative position from h counts as present.
        if (this.b.h(item) >= 0) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean containsAll(Collection collection) {
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            if (!contains(it.next())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean isEmpty() {
        return this.b.isEmpty();
    }

    @Override
    public final Iterator iterator() {
        return new b_2(this.b, 1);
    }

    @Override
    public final boolean remove(Object item) {
        f_2 map = this.b;
        // Removes the single position that h returns, so one call drops one entry even if the
        // value appears under several keys.
        int index = map.h(item);
        if (index < 0) {
            return false;
        }
        map.k(index);
        return true;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        boolean done;
        f_2 map = this.b;
        // Walks positions upward. After a removal at index, index and count both step back, so the
        // same index is examined again and the loop bound shrinks. Example: with d at 3 and a
        // match at 1, index 1 is examined twice, and the loop stops at 2 instead of 3.
        int count = map.d;
        int index = 0;
        boolean changed = false;
        while (true) {
            if (index >= count) {
                done = true;
            } else {
                done = false;
            }
            if (!done) {
                // Matching uses collection.contains on each value, so every entry with a listed
                // value is removed.
                if (collection.contains(map.m(index))) {
                    map.k(index);
                    index--;
                    count--;
                    changed = true;
                }
                index++;
            } else {
                return changed;
            }
        }
    }

    @Override
    public final boolean retainAll(Collection collection) {
        boolean done;
        f_2 map = this.b;
        // Same walk as removeAll with the test inverted: entries whose value is not in collection
        // are removed.
        int count = map.d;
        int index = 0;
        boolean changed = false;
        while (true) {
            if (index >= count) {
                done = true;
            } else {
                done = false;
            }
            if (!done) {
                if (!collection.contains(map.m(index))) {
                    map.k(index);
                    index--;
                    count--;
                    changed = true;
                }
                index++;
            } else {
                return changed;
            }
        }
    }

    @Override
    public final int size() {
        return this.b.d;
    }

    @Override
    public final Object[] toArray() {
        f_2 map = this.b;
        // Filled in position order from m.
        int count = map.d;
        Object[] values = new Object[count];
        for (int index = 0; index < count; index++) {
            values[index] = map.m(index);
        }
        return values;
    }

    @Override
    public final Object[] toArray(Object[] array) {
        // Column 1 selects values in o.
        return this.b.o(1, array);
    }

    public e_2(f_2 map) {
        this.b = map;
    }
}
