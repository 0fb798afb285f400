/*
 * Hosts a web page for moving attachments between cloud storage and mail, after starting a linked
 * login for the account passed in the launching intent. initialize() registers a login-link
 * listener that onDestroy() removes, and load() reads the direction and account from the intent
 * before any page is chosen. setupWebView() builds the URL for that direction.
 * finishWithCloudInfo() hands the chosen CloudInfo back to the caller as the activity result.
 */
package net.daum.android.solmail.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.daum.android.solmail.account.DaumLoginAccountLinkListener;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.CloudInfo;
import net.daum.android.solmail.util.LogUtils;
import net.daum.mf.login.MobileLoginLibrary;

public class CloudWebActivity extends WebViewActivity {
	protected static final String TAG = CloudWebActivity.class.getSimpleName();
	public static final String KEY_CLOUD_OPEN_TYPE = "cloudOpenType";
	public static final String KEY_ACCOUNT = "account";
	public static final String PARAM_CLOUD_INFO = "cloudInfo";
	public static final int OPEN_TYPE_CLOUD_TO_MAIL = 1;
	public static final int OPEN_TYPE_MAIL_TO_CLOUD = 2;

	static Gson gson = new Gson();

	/**
	 * Set from the intent in load() and read by setupWebView(), so load() must run before the web
	 * view is set up.
	 */
	int openType; // 1:보관->메일, 2:메일->보관
	private Account account;
	private DaumLoginAccountLinkListener loginAccountLinkListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener object is kept in a field so that the same instance registered in
		// initialize() can be removed here.
		MobileLoginLibrary.getInstance().removeLoginAccountLinkListener(loginAccountLinkListener);
	}

	@Override
	protected void initialize() {
		super.initialize();

		// Passing this twice hands the listener the activity in two roles; it is created before
		// registration so onDestroy() has the same reference to remove.
		loginAccountLinkListener = new CloudWebLoginListener(this, this);
		MobileLoginLibrary.getInstance().addLoginAccountLinkListener(loginAccountLinkListener);
	}

	@Override
	protected void load() {
		Intent intent = getIntent();
		// A missing extra falls back to the cloud-to-mail direction.
		openType = intent.getIntExtra(KEY_CLOUD_OPEN_TYPE, OPEN_TYPE_CLOUD_TO_MAIL);
		account = (Account)intent.getSerializableExtra(KEY_ACCOUNT);
		// Without an account there is no user id or token for the link login, so the screen closes
		// at once.
		if (account == null) {
			LogUtils.e(TAG, "Account is null");
			finish();
		} else {
			// The link login uses the account's incoming user id together with its stored token.
			MobileLoginLibrary.getInstance().startLoginWithLinkToken(account.getIncomingUserid(), account.getToken());
		}

	}

	private void setupWebView() {
		sendBtn.setEnabled(false);

		webView.scrollTo(0, 0);
		// The cache and form data are cleared so every open starts from a freshly fetched page
		// with no leftover input.
		webView.clearCache(true);
		webView.clearFormData();

		WebSettings setting = webView.getSettings();

		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		setting.setJavaScriptEnabled(true);

		webView.setWebViewClient(new CloudWebViewClient(this));

		webView.setWebChromeClient(new CloudWebChromeClient(this));

		// Any openType other than the two constants loads no page at all.
		if (openType == OPEN_TYPE_CLOUD_TO_MAIL) {
			String url = "http://mail2.daum.net/hanmailex/AppCloud.daum";
			webView.loadUrl(url);
		} else if (openType == OPEN_TYPE_MAIL_TO_CLOUD) {
			Intent intent = getIntent();
			String cloudUrl = intent.getStringExtra("url");
			// The unencoded address stays as the value if UTF-8 encoding throws.
			String callBackUrl = "http://mail2.daum.net/hanmailex/AppCloud.daum?_RESPONSE=2";
			try {
				callBackUrl = URLEncoder.encode("http://mail2.daum.net/hanmailex/AppCloud.daum?_RESPONSE=2", "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}

			// callback_url 추가, cancel_url 추가
			cloudUrl += "&callback_url=" + callBackUrl + "&cancel_url=" + callBackUrl;
			// The extra URL is joined with "&", so it is expected to carry a query string already.
			// Both the success and cancel callbacks point at the same encoded address.
			webView.loadUrl(cloudUrl);
		}
	}

	/**
	 * Only result code 200 counts as success: the info goes into the intent under PARAM_CLOUD_INFO
	 * and RESULT_OK is returned. Any other code, for example 404, returns RESULT_CANCELED with the
	 * intent unchanged.
	 */
	private void finishWithCloudInfo(int result_code, CloudInfo _cloudInfo) {
		// The flag is raised before the result is set and the activity finishes.
		isSetResult = true;

		Intent intent = getIntent();
		if (200 == result_code) {
			intent.putExtra(CloudWebActivity.PARAM_CLOUD_INFO, _cloudInfo);
			setResultMail(RESULT_OK, intent);
		} else {
			setResultMail(RESULT_CANCELED, intent);
		}
		finish();
	}
}
