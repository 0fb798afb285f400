/*
 * Builds two ordinal-to-case tables. The first marks only ordinal 1 of EnumSupport.values(2). The
 * second gives each of the eleven TintTarget constants a distinct case number from 1 to 11.
 */
package app.settings;

import enums.EnumSupport;

public abstract class StyleSwitchMappings {
    public static final int[] $EnumSwitchMapping$0;
    public static final int[] $EnumSwitchMapping$1;

    static {
        // Every ordinal except 1 keeps the value 0 in this first table.
        int[] mapping0 = new int[EnumSupport.values(2).length];
        try {
            mapping0[1] = 1;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping0;
        // The case order differs from the enum order: BACKGROUND_COLOR gets 1, BACKGROUND_DRAWABLE
        // 2, SET_IMAGE_DRAWABLE 3, the two text-colour targets 4 and 5, LIST_SELECTOR 6, and
        // FORCE_COLOR_FILTER comes last at 11.
        int[] mapping1 = new int[TintTarget.values().length];
        try {
            mapping1[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping1[3] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping1[4] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping1[1] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            mapping1[2] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            mapping1[6] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            mapping1[8] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            mapping1[9] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            mapping1[7] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            mapping1[5] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            mapping1[10] = 11;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$1 = mapping1;
    }
}
