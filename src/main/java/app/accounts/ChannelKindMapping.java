/*
 * Builds, once at class initialization, a table from ordinals of the enum returned by
 * EnumOrdinals.values(4) to switch case numbers.
 */
package app.accounts;

import app.enums.EnumOrdinals;

public abstract class ChannelKindMapping {
    public static final int[] $EnumSwitchMapping$0;

    static {
        // The table is sized to that enum's constant count. Ordinals 0, 1 and 2 map to cases 1, 2
        // and 3, and any other ordinal stays 0.
        int[] mapping = new int[EnumOrdinals.values(4).length];
        try {
            mapping[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$0 = mapping;
    }
}
