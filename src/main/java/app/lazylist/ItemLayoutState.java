/*
 * Holds the bookkeeping sets and lists for one layout, plus a key registry that starts as the
 * identity key function. It also offers two static passes over a CinnamonApi's children:
 * layoutItem first overwrites one coordinate of the item's offset and then lays out each child by
 * index, while layoutAll does only the child pass.
 */
package app.lazylist;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import app.dispatch2.KeyFunction;
import app.dispatch2.KeyFunctions;
import app.unit.IntOffsets;

public final class ItemLayoutState {
    public int depth;
    public final LinkedHashSet visited = new LinkedHashSet();
    public KeyFunction registry = KeyFunctions.IDENTITY;
    public final LinkedHashSet pending = new LinkedHashSet();
    public final ArrayList rows = new ArrayList();
    public final ArrayList columns = new ArrayList();
    public final ArrayList sorted = new ArrayList();
    public final ArrayList roots = new ArrayList();

    public static void layoutItem(CinnamonApi cinnamonApi, int i) {
        int[] offset = cinnamonApi.offset;
        // packs x and y into one offset value
        long packed = androidx.compose.ui.unit.IntOffsetKt.IntOffset(offset[0], offset[1]);
        // The packed long keeps x in its high 32 bits and y in its low 32, so a vertical item
        // takes i as its new y and any other item takes i as its new x. For example, offset {5, 7}
        // with i = 20 becomes {5, 20} when vertical and {20, 7} otherwise.
        if (cinnamonApi.vertical) {
            int stability = IntOffsets.STABILITY;
            offset[1] = (int) androidx.compose.ui.unit.IntOffsetKt.IntOffset((int) (packed >> 32), i);
        } else {
            int stability = IntOffsets.STABILITY;
            offset[0] = (int) (androidx.compose.ui.unit.IntOffsetKt.IntOffset(i, (int) (packed & 0xffffffffL)) >> 32);
        }
        // Children are laid out only after the offset is written, in index order, using a child
        // count read once before the loop.
        int size = cinnamonApi.children.size();
        for (int i2 = 0; i2 < size; i2++) {
            cinnamonApi.layoutChild(i2);
        }
    }

    public static void layoutAll(CinnamonApi cinnamonApi) {
        int size = cinnamonApi.children.size();
        for (int i = 0; i < size; i++) {
            cinnamonApi.layoutChild(i);
        }
    }
}
