package app.mapping;

import mode.LayoutMode;

public abstract class ModeSwitchMapping {
    // Maps enum ordinals to the branch indices of a when expression.
    public static final int[] $EnumSwitchMapping$0;

    static {
        // LayoutMode ordinals 2, 0 and 1 go to branches 1, 2 and 3; others stay 0.
        int[] mapping = new int[LayoutMode.values().length];
        try {
            mapping[2] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[0] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[1] = 3;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
