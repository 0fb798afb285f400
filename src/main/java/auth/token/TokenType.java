/*
 * Defines the kinds of authentication token and gives each one a fixed lowercase string key.
 */
package auth.token;

import kotlin.NoWhenBranchMatchedException;

public enum TokenType {
    DAUM_COOKIE,
    DAUM_COMBINED_COOKIE,
    KAKAO_OAUTH_TOKEN,
    PLAIN,
    OAUTH,
    UNKNOWN;

    /**
     * Returns the key for this constant; every current constant has its own case, so none of them
     * reaches the default throw.
     */
    public final String getKey() {
        switch (this) {
            case DAUM_COOKIE:
                return "daum_cookie";
            case DAUM_COMBINED_COOKIE:
                return "daum_cookie_itg";
            case KAKAO_OAUTH_TOKEN:
                return "kakao_token";
            case PLAIN:
                return "plain";
            case OAUTH:
                return "oauth";
            case UNKNOWN:
                return "unknown";
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
