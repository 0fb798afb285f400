/*
 * Maps LoginType ordinals to switch cases at class initialization: ordinal 1 to case 1, ordinal 0
 * to case 2 and ordinal 2 to case 3. Any other ordinal stays 0.
 */
package app.login3;

import login.LoginType;

public abstract class LoginTypeMapping {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[LoginType.values().length];
        try {
            mapping[1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[0] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$0 = mapping;
    }
}
