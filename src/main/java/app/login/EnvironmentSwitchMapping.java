/*
 * Maps ServerEnvironment ordinals to case numbers: DEV gives 1, SANDBOX gives 2 and CBT gives 3.
 */
package app.login;

public abstract class EnvironmentSwitchMapping {
    public static final int[] $EnumSwitchMapping$0;

    static {
        // The table is sized by the enum's value count, so PRODUCTION's slot exists and stays 0.
        int[] mapping = new int[ServerEnvironment.values().length];
        try {
            mapping[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[2] = 3;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
