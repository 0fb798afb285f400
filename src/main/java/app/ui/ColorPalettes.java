/*
 * Holds fixed lists of integer color values as palettes. The static initializer builds four lists
 * with Arrays.asList and wraps each in a ColorPalettes. The instance for the character list is
 * published as CHARACTER_PALETTE, and callers read its values through the colors field.
 */
package app.ui;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public final class ColorPalettes {
    /**
     * Assigned once in the static block, so it is ready as soon as the class is loaded; its list
     * holds 28 values.
     */
    public static final ColorPalettes CHARACTER_PALETTE;
    /**
     * Raw List of Integer elements, stored as the reference passed in; every list built here comes
     * from Arrays.asList, so it is fixed-size: add or remove throws UnsupportedOperationException,
     * while set writes through.
     */
    public final List colors;

    public ColorPalettes(final List colors) {
        this.colors = colors;
        new Random(System.currentTimeMillis());
    }

    static {
        final List DEFAULT_PALETTE_LIST = Arrays.asList(Integer.valueOf(-7762019));
        new ColorPalettes(DEFAULT_PALETTE_LIST);
        final List COLLAGE_PALETTE_LIST = Arrays.asList(Integer.valueOf(-957596), Integer.valueOf(-686759), Integer.valueOf(-416706), Integer.valueOf(-1784274), Integer.valueOf(-9977996), Integer.valueOf(-10902850), Integer.valueOf(-14642227), Integer.valueOf(-5414233), Integer.valueOf(-8366207));
        new ColorPalettes(COLLAGE_PALETTE_LIST);
        final List TWO_TONE_PALETTE_LIST = Arrays.asList(Integer.valueOf(-1739917), Integer.valueOf(-1023342), Integer.valueOf(-4560696), Integer.valueOf(-6982195), Integer.valueOf(-8812853), Integer.valueOf(-10177034), Integer.valueOf(-11549705), Integer.valueOf(-11677471), Integer.valueOf(-11684180), Integer.valueOf(-8271996), Integer.valueOf(-5319295), Integer.valueOf(-30107), Integer.valueOf(-2825897), Integer.valueOf(-10929), Integer.valueOf(-18611), Integer.valueOf(-6190977), Integer.valueOf(-7297874));
        new ColorPalettes(TWO_TONE_PALETTE_LIST);
        final List CHARACTER_PALETTE_LIST = Arrays.asList(Integer.valueOf(-7821117), Integer.valueOf(-7362872), Integer.valueOf(-6314601), Integer.valueOf(-6315828), Integer.valueOf(-9720879), Integer.valueOf(-7625025), Integer.valueOf(-7690544), Integer.valueOf(-13323321), Integer.valueOf(-11029853), Integer.valueOf(-4218319), Integer.valueOf(-3171315), Integer.valueOf(-5856364), Integer.valueOf(-229271), Integer.valueOf(-3436088), Integer.valueOf(-1471852), Integer.valueOf(-424395), Integer.valueOf(-8998536), Integer.valueOf(-229249), Integer.valueOf(-751546), Integer.valueOf(-8671345), Integer.valueOf(-8149600), Integer.valueOf(-4874855), Integer.valueOf(-5333576), Integer.valueOf(-7886913), Integer.valueOf(-9916238), Integer.valueOf(-3695233), Integer.valueOf(-9259441), Integer.valueOf(-10767692));
        CHARACTER_PALETTE = new ColorPalettes(CHARACTER_PALETTE_LIST);
    }
}
