// Stand-in for the Kakao SDK v1 (sign-in; the SDK is not served): the ways a session can be opened.
package com.kakao.auth;

public enum AuthType {
    KAKAO_TALK
}
