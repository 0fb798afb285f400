/*
 * Maps the first two ordinals of EnumSupport.values(2) to case numbers in reverse: ordinal 1 gives
 * 1 and ordinal 0 gives 2. Any other slot stays 0.
 */
package app.settings;

import enums.EnumSupport;

public abstract class ActionSwitchMapping {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[EnumSupport.values(2).length];
        try {
            mapping[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[0] = 2;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
