// Stand-in for the Kakao SDK v1 (sign-in; the SDK is not served): the application the SDK works for.
package com.kakao.auth;

import android.content.Context;

public interface IApplicationConfig {
    Context getApplicationContext();
}
