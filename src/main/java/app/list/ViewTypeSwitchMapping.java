package app.list;

import enums.EnumValues;

public abstract class ViewTypeSwitchMapping {
    // Maps enum ordinals to the branch indices of a when expression.
    public static final int[] $EnumSwitchMapping$0;

    static {
        // Ordinals 1, 2 and 0 go to branches 1, 2 and 3; any other ordinal stays 0.
        int[] mapping = new int[EnumValues.values(3).length];
        try {
            mapping[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[0] = 3;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
