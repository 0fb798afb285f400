/*
 * Read-only random-access list over an array of i_2 entries, paired with an int table kept in c
 * that no method here reads. The size and every element come straight from the array. contains,
 * indexOf and lastIndexOf reject anything that is not an i_2 before AbstractList's equality search
 * runs.
 */
package nn;

import java.util.RandomAccess;

import kotlin.collections.AbstractList;

public final class o_2 extends AbstractList implements RandomAccess {

    public static final int d = 0;

    public final i_2[] b;

    public final int[] c;

    public o_2(i_2[] entries, int[] table) {
        this.b = entries;
        this.c = table;
    }

    @Override
    public final boolean contains(Object obj) {
        // A non-i_2 argument gives false here and -1 from the index searches below, without
        // scanning.
        if (!(obj instanceof i_2)) {
            return false;
        }
        return super.contains((i_2) obj);
    }

    @Override
    public final Object get(int i) {
        // There is no check beyond the array's own, so an index outside 0 to size-1 throws
        // ArrayIndexOutOfBoundsException.
        return this.b[i];
    }

    @Override
    public final int getSize() {
        return this.b.length;
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof i_2)) {
            return -1;
        }
        return super.indexOf((i_2) obj);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof i_2)) {
            return -1;
        }
        return super.lastIndexOf((i_2) obj);
    }
}
