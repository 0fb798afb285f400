/*
 * Shows the notices page in a web view with JavaScript enabled and records when the user opened
 * it. initialize builds the layout, binds the title, configures the web view and stores the time.
 * load then points the configured web view at the notice URL, so it depends on initialize having
 * assigned webView. Links with the market scheme are handed to another app instead of loading in
 * the page.
 */
package net.daum.android.solmail.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.daum.android.solmail.R;
import net.daum.android.solmail.activity.WebViewActivity;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.env.MailProperties;

public class NoticeActivity extends WebViewActivity implements View.OnClickListener {

	@BindView(R.id.title) TextView mTitle;
	Unbinder unbinder;

	@Override
	public void initialize() {
		setContentView(R.layout.activity_setting_notice);
		unbinder = ButterKnife.bind(this);

		webView = (WebView) findViewById(R.id.noticeWebView);
		webView.setWebViewClient(new NoticeWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);

		mTitle.setText(R.string.setting_notice_title);

		Date date = new Date();
		// The visit time is stored as a 14-digit string of year, month, day, hour, minute and
		// second, in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String formatedDateString = sdf.format(date);

		EnvManager.getInstance().setLastEnterNoticeTime(formatedDateString);
	}

	@Override
	public void load() {
		webView.loadUrl(MailProperties.getNoticeUrl());
	}

	private class NoticeWebViewClient extends WebViewClient {
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// store links are handed to the market app
			if (url != null && url.startsWith("market://")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				view.getContext().startActivity(intent);
				return true;
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Closes the screen directly, without calling any back handling in the parent class.
		finish();
	}

	@Override
	public void onDestroy() {
		// The parent's teardown runs before the bindings are cleared.
		super.onDestroy();
		if (unbinder != null) {
			unbinder.unbind();
		}
	}

	/**
	 * The back icon is wired through the view binding; the parent's click handling runs first,
	 * then the back icon closes the screen.
	 */
	@OnClick(R.id.prev_icon)
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
			case R.id.prev_icon:
				onBackPressed();
				break;
		}
	}
}
