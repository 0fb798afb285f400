/*
 * Key-set view of an f_2 map. Reads and removals go straight to the backing map, while add and
 * addAll always throw UnsupportedOperationException. It reads positions 0 to d-1 through i and
 * removes through f and k. equals and hashCode follow the Set contract, so it compares equal to
 * any Set of the same size whose every element is a key here.
 */
package u;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class c_2 implements Set {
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
        return this.b.containsKey(item);
    }

    @Override
    public final boolean containsAll(Collection collection) {
        f_2 map = this.b;
        map.getClass();
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            if (!map.containsKey(it.next())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Per the Set contract, an exception thrown while probing the other set's elements counts
        // as inequality instead of propagating.
        try {
            if (!(other instanceof Set)) {
                return false;
            }
            Set set = (Set) other;
            // Equal sizes plus every element of other being a key means the two sets hold the same
            // members.
            if (size() != set.size() || !containsAll(set)) {
                return false;
            }
            return true;
        } catch (NullPointerException ignored) {
            return false;
        } catch (ClassCastException ignored) {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        f_2 map = this.b;
        // Sums key hashes from the last position down, with a null key adding 0; for example, keys
        // "a" and null hash to "a".hashCode().
        int index = map.d - 1;
        int hash = 0;
        while (index >= 0) {
            Object key = map.i(index);
            hash += key == null ? 0 : key.hashCode();
            index--;
        }
        return hash;
    }

    @Override
    public final boolean isEmpty() {
        return this.b.isEmpty();
    }

    @Override
    public final Iterator iterator() {
        return new b_2(this.b, 0);
    }

    @Override
    public final boolean remove(Object item) {
        f_2 map = this.b;
        // A negative result from f is treated as absent, and nothing is removed.
        int index = map.f(item);
        if (index < 0) {
            return false;
        }
        map.k(index);
        return true;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        f_2 map = this.b;
        // A change is detected by comparing d before and after removing each element; later
        // duplicates in collection find nothing to remove.
        int count = map.d;
        for (Object item : collection) {
            map.remove(item);
        }
        return count != map.d;
    }

    @Override
    public final boolean retainAll(Collection collection) {
        // Delegates to f_2.n, which keeps only keys found in collection.
        return this.b.n(collection);
    }

    @Override
    public final int size() {
        return this.b.d;
    }

    @Override
    public final Object[] toArray() {
        f_2 map = this.b;
        // The array is sized to d and filled position by position, so it follows the map's index
        // order.
        int count = map.d;
        Object[] keys = new Object[count];
        for (int index = 0; index < count; index++) {
            keys[index] = map.i(index);
        }
        return keys;
    }

    @Override
    public final Object[] toArray(Object[] array) {
        // Column 0 selects keys in o.
        return this.b.o(0, array);
    }

    public c_2(f_2 map) {
        this.b = map;
    }
}
