/*
 * Wraps one PhaseMappings item so it can go wherever an ItemMarker is expected.
 */
package app.lazylist;

import app.marker.ItemMarker;

public final class ItemHolder implements ItemMarker {
    public final PhaseMappings item;

    public ItemHolder(PhaseMappings phaseMappings) {
        this.item = phaseMappings;
    }
}
