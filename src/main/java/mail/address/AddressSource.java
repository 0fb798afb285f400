/*
 * Marks which of four sources an address came from. getLabel returns each constant's own name as a
 * string, and since every constant has a case, the closing throw cannot run.
 */
package mail.address;

import kotlin.NoWhenBranchMatchedException;

/**
 * 어디서 온 주소인가
 */
public enum AddressSource {

    DAUM_ADDRESS,
    LOCAL,
    RECENT_ADDRESS,
    ETC;

    /**
     * @return 코드 이름
     */
    public final String getLabel() {
        switch (this) {
            case DAUM_ADDRESS:
                return "DAUM_ADDRESS";
            case LOCAL:
                return "LOCAL";
            case RECENT_ADDRESS:
                return "RECENT_ADDRESS";
            case ETC:
                return "ETC";
        }
        throw new NoWhenBranchMatchedException();
    }
}
