/*
 * Entry-set iterator for an f_2 that is also its own Map.Entry. next() advances a cursor and
 * returns this same object, so a caller sees an entry only until the following call and cannot
 * keep it. The flag d marks that next() has been called since the last remove(). Every entry
 * method and remove() throw IllegalStateException while d is false. Entry reads and setValue go to
 * the map at the cursor c.
 */
package u;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

public final class d_2 implements Iterator, Map.Entry {
    public boolean d;
    public final f_2 e;
    /**
     * Last position to visit; starts at d-1 and is lowered by each remove().
     */
    public int b;
    /**
     * Current position, starting at -1 so the first next() lands on 0. Example: with d at 3, b is
     * 2, and three calls to next() move c to 0, 1 and 2, after which hasNext() is false.
     */
    public int c;

    public d_2(f_2 map) {
        this.e = map;
        this.b = map.d - 1;
        this.c = -1;
    }

    @Override
    public final boolean equals(Object other) {
        if (!this.d) {
            throw new IllegalStateException("This container does not support retaining Map.Entry objects");
        } else if (!(other instanceof Map.Entry)) {
            return false;
        } else {
            Map.Entry entry = (Map.Entry) other;
            Object key = entry.getKey();
            Object currentKey = this.e.i(this.c);
            // Keys and values compare null-safely: same reference or equals.
            if (key == currentKey || (key != null && key.equals(currentKey))) {
                Object value = entry.getValue();
                Object currentValue = this.e.m(this.c);
                if (value == currentValue || (value != null && value.equals(currentValue))) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public final Object getKey() {
        if (this.d) {
            return this.e.i(this.c);
        }
        throw new IllegalStateException("This container does not support retaining Map.Entry objects");
    }

    @Override
    public final Object getValue() {
        if (this.d) {
            return this.e.m(this.c);
        }
        throw new IllegalStateException("This container does not support retaining Map.Entry objects");
    }

    @Override
    public final boolean hasNext() {
        return this.c < this.b;
    }

    @Override
    public final int hashCode() {
        int keyHash;
        if (this.d) {
            int index = this.c;
            f_2 map = this.e;
            Object key = map.i(index);
            Object value = map.m(this.c);
            int valueHash = 0;
            if (key == null) {
                keyHash = 0;
            } else {
                keyHash = key.hashCode();
            }
            if (value != null) {
                valueHash = value.hashCode();
            }
            // XOR of the key and value hashes, with null counted as 0, matches the Map.Entry
            // hashCode contract.
            return keyHash ^ valueHash;
        }
        throw new IllegalStateException("This container does not support retaining Map.Entry objects");
    }

    @Override
    public final Object next() {
        if (hasNext()) {
            this.c++;
            this.d = true;
            return this;
        }
        throw new NoSuchElementException();
    }

    @Override
    public final void remove() {
        if (this.d) {
            // Cursor and bound both step back after k, so the next next() returns position c again
            // and the walk ends one position earlier. Clearing d blocks a second remove until
            // next() is called.
            this.e.k(this.c);
            this.c--;
            this.b--;
            this.d = false;
            return;
        }
        throw new IllegalStateException();
    }

    @Override
    public final Object setValue(Object value) {
        if (this.d) {
            return this.e.l(this.c, value);
        }
        throw new IllegalStateException("This container does not support retaining Map.Entry objects");
    }

    @Override
    public final String toString() {
        // Throws like getKey when d is false.
        return getKey() + "=" + getValue();
    }
}
