/*
 * Immutable pair of a PhaseMappings item and a boolean flag, both fixed when it is built.
 */
package app.lazylist;

public final class ItemFlagPair {
    public final boolean flag;
    public final PhaseMappings item;

    public ItemFlagPair(PhaseMappings phaseMappings, boolean flag) {
        this.item = phaseMappings;
        this.flag = flag;
    }
}
