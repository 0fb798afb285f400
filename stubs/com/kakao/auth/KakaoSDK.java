// Stand-in for the Kakao SDK v1 (sign-in; the SDK is not served): the process-wide start of the SDK.
package com.kakao.auth;

public final class KakaoSDK {
    private static KakaoAdapter adapter;

    private KakaoSDK() {
    }

    public static synchronized void init(KakaoAdapter kakaoAdapter) {
        if (adapter != null) {
            throw new AlreadyInitializedException();
        }
        adapter = kakaoAdapter;
    }

    public static synchronized KakaoAdapter getAdapter() {
        return adapter;
    }

    public static class AlreadyInitializedException extends RuntimeException {
    }
}
