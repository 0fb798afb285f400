// Stand-in for the Kakao SDK v1 (sign-in; the SDK is not served): the signed-in session. Opening it here issues a local token at once (no KakaoTalk app, no
// sign-in server); closing it drops the token.
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session {
    private static final Session CURRENT = new Session();
    private final List<ISessionCallback> callbacks = new CopyOnWriteArrayList<>();
    private TokenInfo tokenInfo;

    public static Session getCurrentSession() {
        return CURRENT;
    }

    public void addCallback(ISessionCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    public void open(AuthType authType, Activity activity) {
        tokenInfo = new TokenInfo("local-" + UUID.randomUUID());
        for (ISessionCallback callback : callbacks) {
            callback.onSessionOpened();
        }
    }

    public void close() {
        tokenInfo = null;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    public static class TokenInfo {
        private final String accessToken;

        TokenInfo(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getAccessToken() {
            return accessToken;
        }
    }
}
