/*
 * A lazily created single instance maps each notice type to its text from the app's string
 * resources. initialize must run with a context before descriptions are read, and it fills only
 * the SSO entry.
 */
package net.daum.mf.login.impl.notice;

import android.content.Context;

import java.util.HashMap;

import net.daum.mf.login.R;

public class LoginNoticeResourceManager {
    private static LoginNoticeResourceManager instance;
    /**
     * Package-private so that LoginNotice can read the map directly.
     */
    HashMap<TYPE, String> descriptions = new HashMap<TYPE, String>();

    private LoginNoticeResourceManager() {
    }

    public static LoginNoticeResourceManager getInstance() {
        if (instance == null) {
            instance = new LoginNoticeResourceManager();
        }

        return instance;
    }

    public void initialize(Context context) {
        descriptions.put(TYPE.SSO, context.getResources().getString(R.string.notice_kakao_account_sso));
    }

    public enum TYPE {
        // 카카오계정 SSO
        SSO;
    }
}
