/*
 * Picks integer color values from fixed palettes, either at random or deterministically from an
 * object's hash. The four palettes are shared static instances built through create.
 */
package net.daum.android.solmail.util;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ColorUtils {

    public static ColorUtils WILL = ColorUtils.create(Arrays.asList(-4799538, -3682083, -4210244, -5723695, -7683357,
            -4338212, -6638890, -8597797, -5122866, -1582164, -1062042, -3158853, -277061, -2640427, -1656900, -1128275,
            -7751798, -417890, -604503, -6763348, -8149600, -4874855, -4146748, -5916989, -9127750, -2771811, -7024778,
            -7022632));

    public static ColorUtils MATERIAL = ColorUtils.create(Arrays.asList(-1739917, -1023342, -4560696, -6982195,
            -8812853, -10177034, -11549705, -11677471, -11684180, -8271996, -5319295, -30107, -2825897, -10929, -18611,
            -6190977, -7297874));

    public static ColorUtils DEFAULT = ColorUtils.create(Arrays.asList(-957596, -686759, -416706, -1784274, -9977996,
            -10902850, -14642227, -5414233, -8366207));

    public static ColorUtils CHECKED = ColorUtils.create(Arrays.asList(-7762019));
    private final List<Integer> colors;
    private final Random random;

    public static ColorUtils create(final List<Integer> candidators) {
        return new ColorUtils(candidators);
    }

    private ColorUtils(final List<Integer> colors) {
        this.colors = colors;
        this.random = new Random(System.currentTimeMillis());
    }

    /**
     * Makes a uniform pick over the list; an empty list makes nextInt throw
     * IllegalArgumentException.
     */
    public int getRandomColor() {
        return this.colors.get(this.random.nextInt(this.colors.size()));
    }

    /**
     * The same text always maps to the same color within a palette. The remainder of hashCode lies
     * between -(size-1) and size-1, and abs folds negatives: hash -7 with 3 colors gives -1, so
     * index 1. A null text throws NullPointerException.
     */
    public int getColor(Object text) {
        return colors.get(Math.abs(text.hashCode() % colors.size()));
    }

    public static int getSimpleReplyColor() {
        return 0xff92c3ed;
    }
}
