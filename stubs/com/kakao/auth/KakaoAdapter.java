// Stand-in for the Kakao SDK v1 (sign-in; the SDK is not served): what the app hands the SDK at its start.
package com.kakao.auth;

public abstract class KakaoAdapter {
    public abstract ISessionConfig getSessionConfig();

    public abstract IApplicationConfig getApplicationConfig();
}
