/*
 * Maps Status ordinals to switch case numbers at class initialization. Ordinal 0 becomes case 1,
 * and every other ordinal stays 0.
 */
package app.accounts;

import app.status.Status;

public abstract class StatusSwitchMapping {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[Status.values().length];
        try {
            mapping[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$0 = mapping;
    }
}
