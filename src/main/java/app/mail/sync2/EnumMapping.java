/*
 * Maps RspSyncFailError ordinals to small case numbers: ordinals 2, 15, 1 and 18 give 1 to 4, and
 * every other ordinal stays 0. The array length follows the enum's constant count.
 */
package app.mail.sync2;

import app.mail.sync.RspSyncFailError;

public abstract class EnumMapping {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[RspSyncFailError.values().length];
        try {
            mapping[2] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[15] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[1] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[18] = 4;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
