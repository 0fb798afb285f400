/*
 * Builds two static int tables once, when the class loads. Each maps an enum position to a case
 * number from 1 to 4: $EnumSwitchMapping$0 for PhaseType and $EnumSwitchMapping$1 for KakaoPhase.
 * Positions that are not assigned stay 0.
 */
package api;

import com.kakao.sdk.partner.model.KakaoPhase;

import config.PhaseType;

public abstract class EnumMappings
{
    public static final int[] $EnumSwitchMapping$0;

    public static final int[] $EnumSwitchMapping$1;

    static
    {
        // Filled by fixed positions rather than by ordinal(): position 3 gets case 1, and so on
        // down to position 0, which gets case 4.
        int[] phaseTypeMapping = new int[PhaseType.values().length];
        try {
            phaseTypeMapping[3] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            phaseTypeMapping[2] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            phaseTypeMapping[1] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            phaseTypeMapping[0] = 4;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$0 = phaseTypeMapping;
        // Indexed by ordinal(), so PRODUCTION maps to 1, CBT to 2, SANDBOX to 3 and DEV to 4. A
        // constant that is absent at run time throws NoSuchFieldError, which is swallowed and
        // leaves its slot at 0.
        int[] kakaoPhaseMapping = new int[KakaoPhase.values().length];
        try {
            kakaoPhaseMapping[KakaoPhase.PRODUCTION.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            kakaoPhaseMapping[KakaoPhase.CBT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            kakaoPhaseMapping[KakaoPhase.SANDBOX.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            kakaoPhaseMapping[KakaoPhase.DEV.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$1 = kakaoPhaseMapping;
    }
}
