/*
 * Maps KakaoPhase ordinals to switch numbers: CBT to 1, PRODUCTION to 2, any other phase 0. A
 * NoSuchFieldError on either constant is caught, leaving its slot at 0.
 */
package login2;

import com.kakao.sdk.partner.model.KakaoPhase;

public abstract class PhaseMapping {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[KakaoPhase.values().length];
        try {
            mapping[KakaoPhase.CBT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[KakaoPhase.PRODUCTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$0 = mapping;
    }
}
