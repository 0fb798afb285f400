/*
 * Builds a lookup table from EventType ordinals to switch case numbers 1 through 23, one slot per
 * constant, for code that switches on EventType. Slots are written by literal ordinal, so each
 * number is tied to the declaration order of EventType.
 */
package app.read2;

public abstract class EventMapping {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[EventType.values().length];
        try {
            // Each store has its own try that catches NoSuchFieldError, so a failure on one slot
            // leaves the others filled. Any slot never written reads 0.
            mapping[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[3] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[4] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[6] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[7] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[8] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[9] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[10] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[11] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[14] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[15] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[16] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            // The numbers follow the case order in EventType.toString rather than ordinal order.
            // VIEW_RESUMED, at ordinal 5, gets 15, and ordinals 12 and 13 get 16 and 17, matching
            // where those cases appear in that switch.
            mapping[5] = 15;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[12] = 16;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[13] = 17;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[17] = 18;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[18] = 19;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[19] = 20;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[20] = 21;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[21] = 22;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[22] = 23;
        } catch (NoSuchFieldError e) {
        }
        // The table is published only after all 23 slots are set.
        $EnumSwitchMapping$0 = mapping;
    }
}
