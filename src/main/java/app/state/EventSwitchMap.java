package app.state;

public abstract class EventSwitchMap {
    public static final int[] $EnumSwitchMapping$0;

    static {
        // Maps LoadEvent ordinals to switch case labels
        int[] mapping = new int[LoadEvent.values().length];
        try {
            // Only ordinal 1 (EVENT_LOADING) gets case 1. Every other constant stays 0 and falls
            // to the default branch.
            mapping[1] = 1;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
