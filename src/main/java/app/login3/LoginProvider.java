/*
 * Three login providers whose declaration order fixes their ordinals: DAUM 0, KAKAO 1, DAUM_TOKEN
 * 2.
 */
package app.login3;

public enum LoginProvider {
    DAUM,
    KAKAO,
    DAUM_TOKEN
}
