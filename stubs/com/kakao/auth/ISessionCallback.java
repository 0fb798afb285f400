// Stand-in for the Kakao SDK v1 (sign-in; the SDK is not served): how a session tells the app that it opened or failed.
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface ISessionCallback {
    void onSessionOpened();

    void onSessionOpenFailed(KakaoException exception);
}
