/*
 * Entry set whose mode field b picks the backing map type: 0 for an f_2, 1 for a j1_2 and 2 for a
 * g1_2. Modes 1 and 2 implement add, clear, contains and remove on the map itself, comparing each
 * entry's value with the map's lookup for its key. Mode 0 leaves those operations to AbstractSet,
 * so add throws UnsupportedOperationException and contains and remove walk the d_2 iterator. size
 * and iterator are chosen per mode in all three cases.
 */
package u;

import androidx.datastore.preferences.protobuf.j1_2;
import androidx.datastore.preferences.protobuf.n1_2;

import com.google.protobuf.g1_2;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

public class a_2 extends AbstractSet {
    public int b;
    public final Map c;

    public a_2(Map map, int mode) {
        this.b = mode;
        this.c = map;
    }

    /**
     * Calls m only when the exact key-value pair is not already present, and returns whether it
     * called m. A key that is present with a different value does not count as contained, so it
     * reaches m with the new value. add calls this in modes 1 and 2, and every mode except 1 takes
     * the g1_2 branch.
     */
    public final boolean a(Map.Entry entry) {
        Map map = this.c;
        switch (this.b) {
            case 1:
                if (contains(entry)) {
                    return false;
                }
                ((j1_2) map).m((Comparable) entry.getKey(), entry.getValue());
                return true;
            default:
                if (contains(entry)) {
                    return false;
                }
                ((g1_2) map).m((Comparable) entry.getKey(), entry.getValue());
                return true;
        }
    }

    @Override
    public final boolean add(Object item) {
        // In modes 1 and 2 item must be a Map.Entry, or the cast throws ClassCastException.
        switch (this.b) {
            case 1:
                return a((Map.Entry) item);
            case 2:
                return a((Map.Entry) item);
            default:
                return super.add(item);
        }
    }

    @Override
    public final void clear() {
        // Modes 1 and 2 clear through the map's c; mode 0 uses AbstractSet's iterator-based clear.
        switch (this.b) {
            case 1:
                ((j1_2) this.c).c();
                return;
            case 2:
                ((g1_2) this.c).c();
                return;
            default:
                super.clear();
                return;
        }
    }

    @Override
    public final boolean contains(Object item) {
        Map map = this.c;
        switch (this.b) {
            case 1: {
                Map.Entry entry = (Map.Entry) item;
                Object current = ((j1_2) map).h(entry.getKey());
                Object value = entry.getValue();
                // Null-safe equality: true when both are the same reference or when equals holds.
                return current == value || (current != null && current.equals(value));
            }
            case 2: {
                Map.Entry entry = (Map.Entry) item;
                Object current = ((g1_2) map).h(entry.getKey());
                Object value = entry.getValue();
                return current == value || (current != null && current.equals(value));
            }
            default:
                return super.contains(item);
        }
    }

    @Override
    public Iterator iterator() {
        Map map = this.c;
        switch (this.b) {
            // Mode 0 iterates with d_2, which returns itself as each entry.
            case 0:
                return new d_2((f_2) map);
            case 1:
                return new n1_2((j1_2) map);
            default:
                return new n1_2((g1_2) map);
        }
    }

    @Override
    public final boolean remove(Object item) {
        Map map = this.c;
        switch (this.b) {
            case 1: {
                Map.Entry entry = (Map.Entry) item;
                // Only an exact key-value match is removed; a key paired with a different value
                // stays.
                if (!contains(entry)) {
                    return false;
                }
                ((j1_2) map).n(entry.getKey());
                return true;
            }
            case 2: {
                Map.Entry entry = (Map.Entry) item;
                if (!contains(entry)) {
                    return false;
                }
                ((g1_2) map).n(entry.getKey());
                return true;
            }
            default:
                return super.remove(item);
        }
    }

    @Override
    public final int size() {
        Map map = this.c;
        switch (this.b) {
            case 0:
                // Mode 0 reports the f_2's d directly.
                return ((f_2) map).d;
            case 1:
                return ((j1_2) map).p();
            default:
                return ((g1_2) map).p();
        }
    }

    /**
     * Fixes mode 1 for a j1_2; the g1_2 constructor below fixes mode 2.
     */
    public a_2(j1_2 map) {
        this(map, 1);
    }

    public a_2(g1_2 map) {
        this((Map) map, 2);
    }
}
