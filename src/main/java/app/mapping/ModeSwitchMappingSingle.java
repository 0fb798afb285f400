package app.mapping;

import mode.LayoutMode;

public abstract class ModeSwitchMappingSingle {
    // Maps enum ordinals to the branch indices of a when expression.
    public static final int[] $EnumSwitchMapping$0;

    static {
        // Only ordinal 2 has a branch; every other LayoutMode ordinal maps to 0.
        int[] mapping = new int[LayoutMode.values().length];
        try {
            mapping[2] = 1;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
