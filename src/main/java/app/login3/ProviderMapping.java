/*
 * Maps LoginProvider ordinals to switch cases at class initialization: DAUM (0) to 1, DAUM_TOKEN
 * (2) to 2 and KAKAO (1) to 3. Every provider gets a case.
 */
package app.login3;

public abstract class ProviderMapping {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[LoginProvider.values().length];
        try {
            mapping[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[2] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[1] = 3;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$0 = mapping;
    }
}
