/*
 * Map built on l_2 that hands out three views, each created on first request and then cached: a_2
 * in mode 0 for entrySet, c_2 for keySet and e_2 for values. Each view holds this map rather than
 * a copy. The bulk helpers n and o work on positions 0 to d-1, and o reads the array c with two
 * slots per position, key first.
 */
package u;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class f_2 extends l_2 implements Map {
    public a_2 i;
    public c_2 j;
    public e_2 k;

    public f_2() {
    }

    public f_2(f_2 source) {
        if (source != null) {
            // A null source is allowed and skips j.
            j(source);
        }
    }

    @Override
    public final Set entrySet() {
        a_2 entrySet = this.i;
        if (entrySet != null) {
            return entrySet;
        }
        a_2 newEntrySet = new a_2((Map) this, 0);
        this.i = newEntrySet;
        return newEntrySet;
    }

    @Override
    public final Set keySet() {
        c_2 keySet = this.j;
        if (keySet != null) {
            return keySet;
        }
        c_2 newKeySet = new c_2(this);
        this.j = newKeySet;
        return newKeySet;
    }

    public final boolean n(Collection collection) {
        int count = this.d;
        // Walks from the last position down, so every position still to be checked is below any
        // index handed to k; returns true only if d changed.
        for (int index = count - 1; index >= 0; index--) {
            if (!collection.contains(i(index))) {
                k(index);
            }
        }
        return count != this.d;
    }

    // Copies keys (column 0) or values (column 1) into the given array, growing it if needed.
    public final Object[] o(int column, Object[] array) {
        // Example: with d at 2, column 1 and a length-4 array, slots 0 and 1 get c[1] and c[3],
        // and slot 2 is set to null to mark the end as Collection.toArray requires; a length-1
        // array is replaced by a new length-2 array of the same component type.
        int count = this.d;
        if (array.length < count) {
            array = (Object[]) Array.newInstance(array.getClass().getComponentType(), count);
        }
        for (int index = 0; index < count; index++) {
            array[index] = this.c[(index << 1) + column];
        }
        if (array.length > count) {
            array[count] = null;
        }
        return array;
    }

    @Override
    public final void putAll(Map map) {
        // b receives the combined count before any put, and entries then go through put one at a
        // time in the argument's iteration order.
        b(map.size() + this.d);
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public final Collection values() {
        e_2 valueCollection = this.k;
        if (valueCollection != null) {
            return valueCollection;
        }
        e_2 newValueCollection = new e_2(this);
        this.k = newValueCollection;
        return newValueCollection;
    }

    public f_2(int capacity) {
        super(capacity);
    }
}
