/*
 * Prompts the user to sign in with a Kakao account and reports success to the login library's
 * listeners. The activity is its own LoginUiHelperListener. startKakaoLogin calls back
 * onSuccessLoginUi, which stamps the redirect URL from the launching intent onto the shared login
 * status, delivers login success and closes with RESULT_OK. onActivityResult does the same for an
 * OK result that carries the web-view link request code, after first offering each result to the
 * Kakao session.
 */
package net.daum.mf.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.kakao.auth.Session;

import net.daum.mf.login.LoginStatus;
import net.daum.mf.login.MobileLoginLibrary;
import net.daum.mf.login.R;
import net.daum.mf.login.impl.Logging;
import net.daum.mf.login.impl.LoginApiInternal;
import net.daum.mf.login.impl.LoginListenerManager;
import net.daum.mf.login.impl.LoginUiHelper;
import net.daum.mf.login.impl.core.LoginClientResult;
import net.daum.mf.login.impl.core.LoginErrorResult;
import net.daum.mf.login.util.CommonUtils;
import net.daum.mf.tiara.TiaraFragmentBaseActivity;

public class KakaoAccountLinkAndLoginActivity extends TiaraFragmentBaseActivity implements LoginUiHelper.LoginUiHelperListener {

    private String redirectUrl;

    /**
     * Compared against incoming request codes in onActivityResult.
     */
    private static final int REQUEST_CODE_LOGIN_WEBVIEW_TO_LINK_KAKAOACCOUNT = 9029;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features cannot be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // Null when the extra is missing; stored for whichever success path runs.
        redirectUrl = intent.getStringExtra("extra.key.redirect.url");
        setContentView(R.layout.view_kakao_account_startlink);

        findViewById(R.id.mf_mlex_customer_help_text).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CommonUtils.startEmbeddedBrowserActivity(KakaoAccountLinkAndLoginActivity.this, "https://cs.portal.example/m/faq/site/297");
            }
        });

        findViewById(R.id.button_kakao_account_link).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Passes this activity both as the host and as the listener, so results arrive in
                // onSuccessLoginUi or onFailureLoginUi.
                LoginApiInternal.startKakaoLogin(KakaoAccountLinkAndLoginActivity.this, KakaoAccountLinkAndLoginActivity.this);
            }
        });

        // Pressed color on ACTION_DOWN, normal color on ACTION_UP; returning false keeps the click
        // listener above working.
        findViewById(R.id.button_kakao_account_link).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(Color.parseColor("#fede19"));
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundColor(Color.parseColor("#ffeb00"));
                        break;
                }
                return false;
            }
        });

        findViewById(R.id.fragment_login_btn_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // When the Kakao session consumes the result, nothing else runs; if it throws, the
            // error is logged and the request-code check continues.
            if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
                return;
            }
        } catch (Exception e) {
            Logging.error(null, e);
        }

        // Other request codes and non-OK results fall through without finishing the screen.
        if (requestCode == REQUEST_CODE_LOGIN_WEBVIEW_TO_LINK_KAKAOACCOUNT && resultCode == RESULT_OK) {

            LoginStatus loginStatus = MobileLoginLibrary.getInstance().getLoginStatus();
            // Set before delivering success so that listeners reading the status see the redirect
            // URL.
            loginStatus.setRedirectUrl(redirectUrl);

            // 성공 이벤트 전달
            LoginListenerManager loginListenerManager = LoginListenerManager.getInstance();
            loginListenerManager.deliverLoginSuccess(loginStatus);

            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onSuccessLoginUi(LoginClientResult result) {
        LoginStatus loginStatus = MobileLoginLibrary.getInstance().getLoginStatus();
        loginStatus.setRedirectUrl(redirectUrl);

        // 성공 이벤트 전달
        LoginListenerManager loginListenerManager = LoginListenerManager.getInstance();
        loginListenerManager.deliverLoginSuccess(loginStatus);

        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onFailureLoginUi(LoginErrorResult result) {
    }

    @Override
    public Activity getLoginActivity() {
        return null;
    }
}
