/*
 * Hosts a WebView for the login web pages and turns special glue URLs that those pages navigate to
 * into native actions. onCreate configures the WebView settings and cookie handling, then installs
 * a WebViewClient whose shouldOverrideUrlLoading checks the network and dispatches by URL prefix
 * to logout, LoginUiHelper calls, an external browser, account cleanup or result handling. Finally
 * it loads the URL from the intent extras, as a POST when post data is given. Login work started
 * through LoginUiHelper reports back through onSuccessLoginUi and onFailureLoginUi, which set the
 * activity result and either finish or hide the progress overlay, depending on the action code and
 * finishAllowed. While loginInProgress is set, the exit-URL and login-URL shortcuts are skipped.
 * The lifecycle methods pause, resume and destroy the WebView, and the permission and
 * activity-result handlers chain file-upload and nested-flow outcomes.
 */
package net.daum.mf.login.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.kakao.auth.Session;

import net.daum.mf.common.lang.reflect.MethodInvoker;
import net.daum.mf.common.net.NetworkConnectionUtils;
import net.daum.mf.login.LoginAccount;
import net.daum.mf.login.MobileLoginLibrary;
import net.daum.mf.login.MobileLoginListener;
import net.daum.mf.login.R;
import net.daum.mf.login.impl.Logging;
import net.daum.mf.login.impl.LoginAccountManager;
import net.daum.mf.login.impl.LoginApiInternal;
import net.daum.mf.login.impl.LoginUiHelper;
import net.daum.mf.login.impl.core.LoginClientResult;
import net.daum.mf.login.impl.core.LoginErrorResult;
import net.daum.mf.login.impl.tasks.TaskManager;
import net.daum.mf.login.util.CommonUtils;
import net.daum.mf.login.util.KakaoLoginUtils;
import net.daum.mf.login.util.LoginCookieUtils;
import net.daum.mf.login.util.LoginUtil;
import net.daum.mf.tiara.TiaraBaseActivity;

import org.apache.http.util.EncodingUtils;

public class BrowserActivity extends TiaraBaseActivity implements LoginUiHelper.LoginUiHelperListener {
    /**
     * Intent extra keys read in onCreate: the page to open and an optional POST body.
     */
    public static final String EXTRA_KEY_URL = "URL";
    public static final String EXTRA_KEY_POST_DATA = "POST_DATA";

    private RelativeLayout rootLayout;
    private WebView webView;
    private String url;
    /**
     * Read from the "extra.key.account.type" extra, -1 when absent, and passed on to every cookie
     * sync.
     */
    private int accountType;
    private LoginUiHelper loginUiHelper;
    private ConnectivityManager connectivityManager;
    private Toast toast;
    private View progressView;
    /**
     * Set when a glue URL starts login work and reset in finishWithResult; while it is true the
     * exit and login URL shortcuts are skipped.
     */
    private boolean loginInProgress = false;
    /**
     * Cleared by the keep-webview-login and post-account-link glue URLs, and nothing in this class
     * sets it back, so later action-5 results leave the activity open.
     */
    private boolean finishAllowed = true;
    private BrowserWebChromeClient chromeClient;

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, which runs further down in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Bundle extras = getIntent().getExtras();
        // Without extras there is no URL to load, so the activity closes at once.
        if (extras == null) {
            finish();
            return;
        }

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        rootLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(params);

        WebView _webView	= new WebView(this);

        WebSettings s	= _webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDefaultTextEncodingName("EUC-KR");
        s.setAllowFileAccess(true);
        s.setBuiltInZoomControls(true);
        PackageManager pm = getPackageManager();
        // Zoom buttons are shown only when the device reports neither multitouch feature.
        boolean hasTouch = pm.hasSystemFeature("android.hardware.touchscreen.multitouch") || pm.hasSystemFeature("android.hardware.faketouch.multitouch.distinct");

        s.setDisplayZoomControls(!hasTouch);
        s.setEnableSmoothTransition(true);
        s.setAllowContentAccess(false);
        s.setSaveFormData(true);
        s.setLoadsImagesAutomatically(true);
        s.setJavaScriptCanOpenWindowsAutomatically(false);
        s.setSupportMultipleWindows(false);
        s.setNeedInitialFocus(false);

        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        s.setMinimumFontSize(8);
        s.setMinimumLogicalFontSize(8);
        s.setDefaultFontSize(16);
        s.setDefaultFixedFontSize(13);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Cache mode is only changed on API 19 and above; older devices keep the default.
            s.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, HTTP resources are never loaded into HTTPS pages.
            s.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21, third-party cookies are a per-WebView setting and must be enabled on
            // this instance explicitly.
            cookieManager.setAcceptThirdPartyCookies(_webView, true);
        }

        webView	= _webView;

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // loadUrl and postUrl do not pass through shouldOverrideUrlLoading, so the same
                // checks run again here and a handled URL is stopped, unless the activity is
                // already finishing.
                if (shouldOverrideUrlLoading(view, url)) {
                    if (!isFinishing()) {
                        view.stopLoading();
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // Every navigation is blocked while there is no fully connected active network;
                // the previous toast is cancelled so that only one is visible.
                if (networkInfo == null || !networkInfo.isConnected() || networkInfo.getDetailedState() != NetworkInfo.DetailedState.CONNECTED) {
                    // Network Error;
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(BrowserActivity.this, R.string.login_error_network_message, Toast.LENGTH_SHORT);
                    toast.show();
                    return true;
                }

                if (!TextUtils.isEmpty(url)) {
                    Logging.debug("BrowserActivity", "WebView Url : " + url);
                    // Logout pages start the library logout; on completion a toast is shown,
                    // RESULT_OK is set and the activity finishes, and on failure the library's
                    // result code is returned instead.
                    if (LoginUtil.isLogoutUrl(url)) {
                        MobileLoginLibrary.getInstance().startLogout(BrowserActivity.this, new MobileLoginListener() {
                            @Override
                            public void onFailedWithMessage(int resultCode, String message) {
                                setResult(resultCode);
                                finish();
                            }

                            @Override
                            public void onCompleted() {
                                CommonUtils.showToast(BrowserActivity.this, "로그아웃 되었습니다.", Toast.LENGTH_SHORT);
                                setResult(Activity.RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onCancelled() {
                            }

                            @Override
                            public void onCompletedStandyForAutoLogin() {
                            }

                            @Override
                            public void onCompletedStandyForAutoLoginNoticeWeb() {
                            }
                        }, true);
                        return true;
                    } else if (url != null && url.isEmpty() == false) {
                        // Syncs the login state from the WebView cookies behind the progress
                        // overlay; the outcome arrives later through onSuccessLoginUi or
                        // onFailureLoginUi.
                        if (url.startsWith("daumloginglue://login?action=webviewlogin")) {
                            progressView.setVisibility(View.VISIBLE);
                            loginUiHelper.syncLoginStatusWithCookies(accountType, null);
                            loginInProgress = true;
                            return true;
                        } else if (url.startsWith("daumloginglue://login?action=keepwebviewlogin")) {
                            progressView.setVisibility(View.VISIBLE);
                            loginUiHelper.syncLoginStatusWithCookies(accountType, null);
                            loginInProgress = true;
                            finishAllowed = false;
                            return true;
                        } else if (url.startsWith("daumloginglue://login?action=kakaologin")) {
                            progressView.setVisibility(View.VISIBLE);
                            // The "result" query parameter is handed over as the Kakao login
                            // result.
                            loginUiHelper.syncLoginStatusWithKakaoLoginResult(getQueryParam(url, "result"));
                            loginInProgress = true;
                            return true;
                        } else if (url.startsWith("daumloginglue://login?action=kakaoauthtoken")) {
                            progressView.setVisibility(View.VISIBLE);

                            // Uses the access token of the current Kakao SDK session, not one from
                            // the URL.
                            loginUiHelper.startKakaoAuthToken(Session.getCurrentSession().getTokenInfo().getAccessToken());
                            loginInProgress = true;
                            return true;
                        } else if (url.startsWith("daumloginglue://login?action=postkakaoaccountlink")) {
                            progressView.setVisibility(View.VISIBLE);
                            // The kakaoWebLoginAPI query parameter goes to the cookie sync, and
                            // finishAllowed is cleared as in the keep variant.
                            loginUiHelper.syncLoginStatusWithCookies(accountType, getQueryParam(url, "kakaoWebLoginAPI"));
                            loginInProgress = true;
                            finishAllowed = false;
                            return true;
                        } else if (url.startsWith("daumloginglue://login?action=openmemberhome")) {
                            // The current Kakao access token and the ksid parameter are appended
                            // to a fixed page, which opens in the default browser; this activity
                            // then closes.
                            String target = "https://member.portal.example/m/kakaoaccount/openhome.do?access_token=" + Session.getCurrentSession().getTokenInfo().getAccessToken() + "&ksid=" + getQueryParam(url, "ksid");
                            Intent intent = CommonUtils.getDefaultBrowserIntent(BrowserActivity.this, target);
                            startActivity(intent);
                            finish();
                            return true;
                        } else if (url.startsWith("daumloginglue://login?action=kakaoaccountunlink")) {
                            // Unlinking is left to KakaoLoginUtils; the activity stays open.
                            KakaoLoginUtils.handleUnlinkGlue(LoginAccountManager.getInstance());
                            return true;
                        } else if (url.startsWith("daumloginglue://login?action=withdrawmember")) {
                            // Removes the stored simple account if one matches, then clears the
                            // last login info, the auth cookie and expired cookies, syncs the
                            // cookie store and marks the user logged out; the activity stays open.
                            LoginAccount account = LoginAccountManager.getInstance().getLastLoginAccount();

                            LoginAccountManager mgr = LoginAccountManager.getInstance();

                            if (account != null && mgr.hasSimpleAccount(account.getLoginId())) {
                                loginUiHelper.startRemoveSimpleAccount(account.getLoginId());
                            }
                            mgr.clearLastLoginInfo();
                            LoginCookieUtils.removeAuthCookie();
                            CookieManager.getInstance().removeExpiredCookie();
                            CookieSyncManager.getInstance().sync();

                            TaskManager.getInstance().setLoggedIn(false);

                            return true;
                        }
                    }

                    // A link request from an already logged-in user starts the native account-link
                    // screen.
                    if (LoginUtil.isKakaoAcountLinkUrlWithLoggedInUser(url)) {
                        new LoginApiInternal().startKakaoAccountLinkStartActivity(BrowserActivity.this, null);
                        return true;
                    }

                    // An error glue URL closes the activity with RESULT_CANCELED, attaching the
                    // message extra only when a message parameter is present.
                    if (!TextUtils.isEmpty(url) && url.startsWith("daumloginglue://error")) {
                        Uri myLocation = Uri.parse(url);
                        if (myLocation != null) {
                            String errMessage = myLocation.getQueryParameter("message");
                            if (!TextUtils.isEmpty(errMessage)) {
                                Intent intent = new Intent();

                                intent.putExtra("extra.key.error.message", errMessage);

                                setResult(RESULT_CANCELED, intent);
                            } else {
                                setResult(RESULT_CANCELED);
                            }
                            finish();
                            return true;
                        }
                    }

                    if (!loginInProgress) {
                        // Only when the activity was opened with that fixed starting URL: reaching
                        // a login URL removes the auth cookie and closes the activity instead of
                        // showing the login page.
                        if (LoginUtil.isLoginUrl(url) && "https://member.portal.example/m/home".equals(BrowserActivity.this.url)) {
                            LoginCookieUtils.removeAuthCookie();
                            finish();
                            return true;
                        }

                        if (LoginUtil.isExitUrl(url)) {
                            // Leaving while login cookies exist but the user is not marked logged
                            // in first syncs the login; the callbacks then decide whether to
                            // finish.
                            if (TaskManager.getInstance().isLoggedIn() == false && LoginCookieUtils.hasLoginCookies()) {
                                loginUiHelper.syncLoginStatusWithCookies(accountType, null);
                            } else {
                                finish();
                            }
                            return true;
                        }
                    }
                }
                // Every URL that none of the checks above matched gets the default WebViewClient
                // behaviour.
                return super.shouldOverrideUrlLoading(webView, url);
            }
        });

        chromeClient	= new BrowserWebChromeClient(this) {
            @Override
            public void onCloseWindow(WebView webView) {
                // A page's window close request closes the whole activity.
                BrowserActivity.this.finish();
            }
        };

        webView.setWebChromeClient(chromeClient);

        rootLayout.addView(webView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // The overlay is added after the WebView so it covers it; it stays hidden until a glue URL
        // starts login work.
        progressView = getLayoutInflater().inflate(R.layout.empty_progress_view, null);
        progressView.setVisibility(View.GONE);
        rootLayout.addView(progressView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        setContentView(rootLayout);

        url	= extras.getString(EXTRA_KEY_URL);
        accountType =  extras.getInt("extra.key.account.type", -1);
        loginUiHelper = new LoginUiHelper(this);

        String postData = extras.getString(EXTRA_KEY_POST_DATA);
        // Without post data the page is loaded with GET; otherwise the body comes from
        // EncodingUtils.getBytes with the "BASE64" argument.
        if (TextUtils.isEmpty(postData)) {
            webView.loadUrl(url);
        } else {
            webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
        }
    }

    private static String getQueryParam(String url, String key) {
        Uri myLocation = Uri.parse(url);
        return myLocation.buildUpon().build().getQueryParameter(key).toString();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onResume() {
        super.onResume();

        // API 11 and above call WebView.onResume directly; older versions reach it through
        // reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
        } else {
            MethodInvoker.invokeMethod(WebView.class, webView, "onResume");
        }

        // resumeTimers and pauseTimers act on all WebViews in the process, not just this one.
        webView.resumeTimers();
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onPause() {
        super.onPause();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        } else {
            MethodInvoker.invokeMethod(WebView.class, webView, "onPause");
        }

        webView.pauseTimers();
    }

    @Override
    public void onDestroy() {
        // The WebView is detached from the layout before it is destroyed.
        if (rootLayout != null) {
            rootLayout.removeView(webView);
        }
        if (webView != null) {
            webView.destroy();
        }
        if(toast != null){
            toast.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history; at its start, cookies without a logged-in state
        // and with a network cause a login sync instead of leaving.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (TaskManager.getInstance().isLoggedIn() == false && LoginCookieUtils.hasLoginCookies() && NetworkConnectionUtils.isNetworkConnected(this)) {
                loginUiHelper.syncLoginStatusWithCookies(accountType, null);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For 9029 only RESULT_OK matters; for 9030 RESULT_OK finishes and any other result
        // reloads the page; 3000 hands the chooser data to the chrome client's file upload.
        if (requestCode == 9029) {
            if (resultCode == RESULT_OK) {
                setResult(resultCode);
                finish();
            }
        } else if (requestCode == 9030) {
        	if(resultCode == RESULT_OK){
        		setResult(resultCode);
        		finish();
                return;
        	}
        	
        	webView.reload();
        } else if (requestCode == 3000) {
            chromeClient.callbackFileUpload(this, data);
        }
    }

    @Override
    public void onSuccessLoginUi(LoginClientResult result) {
        finishWithResult(Activity.RESULT_OK, result.getLoginAction());
    }

    @Override
    public void onFailureLoginUi(LoginErrorResult result) {
        finishWithResult(Activity.RESULT_CANCELED, result.action);
    }

    /**
     * The result is set on both paths, so if the activity stays open it is still returned when the
     * activity later closes. Example: action 5 after keep-webview-login hides the overlay and
     * stays, while action 7 finishes.
     */
    private void finishWithResult(int result, int action) {
        setResult(result);

        if (shouldFinishForAction(action)) {
            finish();
        } else {
            progressView.setVisibility(View.GONE);
        }

        loginInProgress = false;
    }

    /**
     * Action 5 finishes only while finishAllowed is true, 7 and 8 always finish, and any other
     * code keeps the activity open.
     */
    private boolean shouldFinishForAction(int action) {
        return (action == 5 && finishAllowed)
                || action == 7
                || action == 8;
    }

    @Override
    @RequiresApi(api = 21)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A grant for 4010 asks for storage as 4020, that grant asks for the camera as 4000, and
        // that grant opens the chooser; any denial or empty result cancels the pending upload, and
        // an unlisted code does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 4010:
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4020);
                    break;
                case 4020:
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 4000);
                    break;
                case 4000:
                    chromeClient.open(this, null);
                    break;
            }
        } else {
            chromeClient.callbackFileUploadCancled();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

	@Override
	public Activity getLoginActivity() {
		return this;
	}
}
