/*
 * Adds a hash index to the parent's linked list of c_2 entries so that lookups by key go through
 * the map. Head b, tail c and counter e come from the parent. d appends new nodes at the tail, and
 * b removes from the parent and then from the map, keeping the two in sync.
 */
package o;

import java.util.HashMap;

public final class a_2 extends g_2 {
    // Map of an explicit linked list
    public final HashMap f = new HashMap<>();

    @Override
    public final c_2 a(Object objKey) {
        return (c_2) this.f.get(objKey);
    }

    @Override
    public final Object b(Object objKey) {
        Object dictObjValue = super.b(objKey);
        this.f.remove(objKey);
        return dictObjValue;
    }

    /**
     * Put-if-absent: when the key is present it returns that node's value and changes nothing,
     * otherwise it appends a node and returns null; d(k,1) on an empty list makes the node both b
     * and c and returns null, and a second d(k,2) returns 1.
     */
    public final Object d(Object objKey, Object objValue) {
        c_2 dictObjValue = this.a(objKey);
        if (dictObjValue != null) {
            return dictObjValue.c;
        }
        c_2 newEntry = new c_2(objKey, objValue);
        // e grows by one for each new node only.
        e++;
        c_2 last = c;
        if (last == null) {
            b = newEntry;
            c = newEntry;
        } else {
            last.d = newEntry;
            newEntry.e = last;
            c = newEntry;
        }
        // The map entry is added after linking, so a() finds exactly the nodes in the list.
        this.f.put(objKey, newEntry);
        return null;
    }
}
