/*
 * PRODUCTION, CBT and SANDBOX get 1, 2 and 3; any other phase stays 0.
 */
package app.partner;

import com.kakao.sdk.partner.model.KakaoPhase;

// KakaoPhase 값별 분기 번호 매핑.
public abstract class KakaoPhaseMapping {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[KakaoPhase.values().length];
        // Each store is guarded, so a constant absent at runtime leaves 0 instead of failing class
        // initialization.
        try {
            mapping[KakaoPhase.PRODUCTION.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[KakaoPhase.CBT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[KakaoPhase.SANDBOX.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
