/*
 * Starts linking a Kakao account to the current account and reports the outcome through
 * LoginListenerManager. The button launches the link form. When the form returns RESULT_OK under
 * this screen's request code and the shared login status shows a linked account, a link-success
 * event carrying the Kakao email and the associated id is delivered. The system back key delivers
 * a link-failure event. Any result that reaches onActivityResult without being consumed by the
 * Kakao session closes the screen.
 */
package net.daum.mf.login.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.kakao.auth.Session;

import net.daum.mf.login.LoginKakaoAccountLinkStatus;
import net.daum.mf.login.LoginStatus;
import net.daum.mf.login.MobileLoginLibrary;
import net.daum.mf.login.R;
import net.daum.mf.login.impl.Logging;
import net.daum.mf.login.impl.LoginApiInternal;
import net.daum.mf.login.impl.LoginListenerManager;
import net.daum.mf.login.util.CommonUtils;
import net.daum.mf.tiara.TiaraFragmentBaseActivity;

public class KakaoAccountLinkStartActivity extends TiaraFragmentBaseActivity {

    /**
     * Matched in onActivityResult to recognise the link form's result.
     */
    private static final int REQUEST_CODE_KAKAO_ACCOUNT_LINK = 9030;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        setContentView(R.layout.view_kakao_account_startlink);

        findViewById(R.id.mf_mlex_customer_help_text).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CommonUtils.startEmbeddedBrowserActivity(KakaoAccountLinkStartActivity.this, "https://cs.portal.example/m/faq/site/297");
            }
        });

        findViewById(R.id.button_kakao_account_link).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The form's outcome is read in onActivityResult.
                LoginApiInternal.startKakaoLinkForm(KakaoAccountLinkStartActivity.this);
            }
        });

        // Pressed color on ACTION_DOWN, normal color on ACTION_UP; returning false leaves the
        // click listener working.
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
    public void onBackPressed() {
        // super finishes the activity and the failure event is sent afterwards. Only this path
        // sends it; the on-screen back button finishes without it.
        super.onBackPressed();
        LoginListenerManager loginListenerManager = LoginListenerManager.getInstance();
        loginListenerManager.deliverLoginKakaoAccountLinkFail();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Results the Kakao session consumes return early and leave the screen open;
            // exceptions are logged and handling continues.
            if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
                return;
            }
        } catch (Exception e) {
            Logging.error(null, e);
        }

        if (requestCode == REQUEST_CODE_KAKAO_ACCOUNT_LINK && resultCode == RESULT_OK) {
            LoginStatus loginStatus = MobileLoginLibrary.getInstance().getLoginStatus();
            // Success is delivered only when the status reports a link; RESULT_OK is set for the
            // caller either way.
            if (loginStatus.isKakaoAccountLinked()) {
                // 카카오계정연결성공
                // 성공 이벤트 전달
                LoginKakaoAccountLinkStatus kakaoAccountLinkStatus = new LoginKakaoAccountLinkStatus(loginStatus.getKakaoEmailId(), loginStatus.getAssociatedDaumId());
                LoginListenerManager loginListenerManager = LoginListenerManager.getInstance();
                loginListenerManager.deliverLoginKakaoAccountLinkSuccess(kakaoAccountLinkStatus);
            }
            setResult(RESULT_OK);
        }
        // Runs for every result the session did not consume, including cancellations and other
        // request codes.
        finish();
    }
}
