/*
 * Scores how likely a byte stream is to be a multibyte charset. feed turns each two-byte unit into
 * an order through the subclass's getOrder and counts it in total. It also counts a hit when the
 * frequency table holds a value under 512 at that order. getConfidence turns the hits and misses
 * into a score between 0.01 and 0.99.
 */
package text.charset2;

public abstract class CharsetProber {

    protected static final float SURE_YES = 0.99F;

    public int total;
    public int hits;

    public float typicalRatio;
    public int minimumChars;
    /**
     * Must be set by the subclass before feed runs, since feed reads its length.
     */
    public int[] frequencies;

    public CharsetProber() {
        reset();
        // getConfidence needs hits above this, so at least 5 hits: with 4 hits it returns 0.01.
        this.minimumChars = 4;
    }

    public final float getConfidence() {
        if (total > 0 && hits > minimumChars) {

            // With no misses this returns the cap directly rather than dividing by a zero miss
            // count.
            if (total == hits) {
                return SURE_YES;
            }
            int hitCount = hits;
            int missCount = total - hits;
            // ratio of hits to misses, scaled by the typical ratio
            float result = ((float) hitCount / missCount) / typicalRatio;

            // E.g. 7 hits of 10 gives 7/3 = 2.33, over 3.0 is 0.78, under the 0.99 cap.
            return (result < 0.99F) ? result : 0.99F;
        }
        // Returned when nothing was counted or there were too few hits.
        return 0.01F;
    }

    public abstract int getOrder(int offset, byte[] buf);

    public final void feed(byte[]  buf, int offset, int size) {
        int order;
        // Only two-byte units are scored; any other size gives -1, which changes no counter.
        if (size == 2) {
            order = getOrder(offset, buf);

        } else {
            order = -1;
        }

        if (order >= 0) {
            ++total;
            // An order past the table's end still counts in total but never as a hit, so it lowers
            // the confidence.
            if (order < frequencies.length) {
                int value = frequencies[order];
                if (512 > value) {
                    ++hits;
                }
            }
        }
    }

    public final void reset() {
        this.total = 0;
        this.hits = 0;
    }
}
