/*
 * Builds, at class initialization, a table from ordinals of the enum returned by
 * EnumOrdinals.values(11) to switch case numbers 1 through 11.
 */
package app.errors;

import app.enums.EnumOrdinals;

public abstract class ErrorCodeMapping {
    public static final int[] $EnumSwitchMapping$0;

    static {
        // Each of ordinals 0 to 10 gets a distinct case, but not in ordinal order. For example,
        // ordinal 9 is case 1, ordinal 10 is case 2 and ordinal 0 is case 5. Any slot past 10
        // would stay 0.
        int[] mapping = new int[EnumOrdinals.values(11).length];
        try {
            mapping[9] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[10] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[6] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[2] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[0] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[1] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[4] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[3] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[5] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[7] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[8] = 11;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$0 = mapping;
    }
}
