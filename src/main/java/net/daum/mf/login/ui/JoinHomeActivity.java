/*
 * Presents the sign-up choices and returns RESULT_OK to its caller once a sign-up finishes. The
 * Kakao button runs the Kakao join flow. On success it stamps the redirect URL from the launching
 * intent onto the shared login status, broadcasts login success and closes. The phone button
 * starts the embedded browser for a result that comes back through onActivityResult. The remaining
 * links open policy, help and company pages in the embedded browser without waiting for a result.
 */
package net.daum.mf.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

import com.kakao.auth.Session;

import net.daum.mf.login.LoginStatus;
import net.daum.mf.login.MobileLoginLibrary;
import net.daum.mf.login.R;
import net.daum.mf.login.impl.LoginApiInternal;
import net.daum.mf.login.impl.LoginListenerManager;
import net.daum.mf.login.impl.LoginUiHelper;
import net.daum.mf.login.impl.core.LoginClientResult;
import net.daum.mf.login.impl.core.LoginErrorResult;
import net.daum.mf.login.util.CommonUtils;

public class JoinHomeActivity extends Activity {
    /**
     * Redirect URL taken from the intent extra; it is null when the extra is absent, and it is
     * copied to the login status on a Kakao join success.
     */
    private String redirectUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_join_home);

        Intent intent = getIntent();
        // Without a launching intent there is nothing to act on, so the screen closes at once.
        if (intent == null) {
            finish();
            return;
        }

        redirectUrl = intent.getStringExtra("extra.key.redirect.url");

        // Shared by both join buttons: it sets a pressed color on ACTION_DOWN and the normal color
        // on ACTION_UP. Returning false leaves the event unconsumed, so the view's click listener
        // still fires.
        final View.OnTouchListener buttonTouchListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(Color.parseColor("#447de2"));
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundColor(Color.parseColor("#4d87ef"));
                }
                return false;
            }
        };

        View joinByKakaoAccount = findViewById(R.id.join_by_kakaoaccount);
        joinByKakaoAccount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                LoginApiInternal.startKakaoJoin(JoinHomeActivity.this, new LoginUiHelper.LoginUiHelperListener() {
                    @Override
                    public void onSuccessLoginUi(LoginClientResult result) {
                        // Set before delivering success so that listeners reading the status see
                        // the redirect URL.
                        LoginStatus loginStatus = MobileLoginLibrary.getInstance().getLoginStatus();
                        loginStatus.setRedirectUrl(redirectUrl);

                        // 성공 이벤트 전달
                        LoginListenerManager loginListenerManager = LoginListenerManager.getInstance();
                        loginListenerManager.deliverLoginSuccess(loginStatus);

                        JoinHomeActivity.this.setResult(RESULT_OK);
                        JoinHomeActivity.this.finish();
                    }

                    @Override
                    public void onFailureLoginUi(LoginErrorResult result) {
                    }

                    @Override
                    public Activity getLoginActivity() {
                        return null;
                    }
                });
            }
        });
        joinByKakaoAccount.setOnTouchListener(buttonTouchListener);

        View joinByMobilePhone = findViewById(R.id.join_by_mobilephone);
        joinByMobilePhone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Started for a result, so its outcome returns through onActivityResult below.
                CommonUtils.startEmbeddedBrowserActivityForLoginResult(JoinHomeActivity.this, "https://member.portal.example/m/join/terms");
            }
        });
        joinByMobilePhone.setOnTouchListener(buttonTouchListener);

        findViewById(R.id.fragment_login_btn_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.link_service_policy).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CommonUtils.startEmbeddedBrowserActivity(JoinHomeActivity.this, "http://policy.portal.example/docs/policy");
            }
        });

        findViewById(R.id.link_privacy).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CommonUtils.startEmbeddedBrowserActivity(JoinHomeActivity.this, "http://policy.portal.example/docs/privacy");
            }
        });

        findViewById(R.id.link_join_help).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CommonUtils.startEmbeddedBrowserActivity(JoinHomeActivity.this, "https://cs.portal.example/m/faq/site/297");
            }
        });

        findViewById(R.id.link_kakaocorp).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CommonUtils.startEmbeddedBrowserActivity(JoinHomeActivity.this, "https://www.corp.example/main");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // The Kakao session gets the first chance at every result; when it claims one, this
            // activity does nothing more. An exception there is printed, and the result is then
            // handled as below.
            if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any other OK result, such as one from the browser sign-up, is passed to the caller and
        // closes this screen; other result codes keep it open. Unlike the Kakao path, this path
        // broadcasts no login success.
        if (resultCode == RESULT_OK) {
            setResult(resultCode);
            finish();
        }
    }
}
