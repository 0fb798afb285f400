/*
 * Prober using typicalRatio 3.0 and the shared FrequencyProber table. Its getOrder maps a two-byte
 * unit to a table index using one of two layouts, chosen by variant.
 */
package text.charset2;

public final class MultiByteProber extends FrequencyProber {

    public final int variant;

    public MultiByteProber(int variant) {
        this.variant = variant;
        this.typicalRatio = 3.0F;
        this.frequencies = FrequencyProber.FREQUENCIES;
    }

    @Override
    public int getOrder(int offset, byte[] buf) {
        int variant = this.variant;
        int order = -1;
        switch (variant) {
            case 0:
                int hi1 = buf[offset] & 0xff;
                if (hi1 >= 0xa1) {
                    // 94 columns per lead byte, for example 0xb0 0xa1 gives 94*15+0 = 1410.
                    return 94 * (hi1 - 0xa1) + (buf[offset + 1] & 0xff) - 0xa1;
                }
                return order;

            default:
                int base = -1;
                int hi = buf[offset] & 0xff;
                // Base 0xc1 makes the second lead range start where the first ends: 0xe0-0xc1 =
                // 31, one row past 0x9f-0x81 = 30.
                if (hi >= 0x81 && hi <= 0x9f) {
                    base = 0x81;
                } else if (hi >= 0xe0 && hi <= 0xef) {
                    base = 0xc1;
                }
                if (base == -1) {
                    return -1;
                }
                int code = (188 * (hi - base)) + ((buf[offset + 1] & 0xff) - 0x40);
                // Trail bytes 0x80 and above shift down one, so 0x7e gives column 62 and 0x80
                // gives 63. For example 0x82 0x80 gives 188+64-1 = 251.
                if (((buf[offset + 1] & 0xff) >= 0x80)) {
                    code--;
                }
                order = code;
        }

        return order;
    }
}
