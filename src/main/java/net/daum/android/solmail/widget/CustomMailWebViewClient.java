/*
 * Intercepts links in a mail WebView and turns some schemes into activity launches. Market links
 * and the solmail and daummail schemes open as VIEW intents. Intent links are parsed by regex for
 * a target scheme and package and launched in that package, falling back to the package's store
 * page when no activity matches. All other URLs get the default WebViewClient behavior.
 */
package net.daum.android.solmail.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.util.LogUtils;

public class CustomMailWebViewClient extends WebViewClient {
	private final static String TAG = "CustomMailWebViewClient";
	private Context context = null;

	public CustomMailWebViewClient(Context context) {
		this.context = context;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

		// Before Honeycomb, route the started URL through shouldOverrideUrlLoading explicitly.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// If the URL was handled as an app launch, the page load itself is stopped.
			if (this.shouldOverrideUrlLoading(view, url)) {
				view.stopLoading();
			}
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		Intent intent = null;
		final String marketUrlPrefix = "market://";
		final String solmailSchemePrefix = "solmail://";
		final String daummailSchemePrefix = "daummail://";
		final String intentSchemePrefix = "intent://";
		if (url != null && url.startsWith(marketUrlPrefix)) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				// This launch uses the WebView's context. A missing store app is only logged, and
				// the link still counts as handled.
				view.getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				LogUtils.d(TAG, "no activity for market url");
			}
			return true;
		} else if (url != null && (url.startsWith(solmailSchemePrefix) || url.startsWith(daummailSchemePrefix))) {
			Uri uri = Uri.parse(url);
			intent = new Intent(Intent.ACTION_VIEW, uri);
			// No catch here, so a missing handler lets ActivityNotFoundException propagate to the
			// caller.
			context.startActivity(intent);
			return true;
		} else if (url != null && url.startsWith(intentSchemePrefix)) {
			// Only a URL that contains "#Intent" and ends with "end" is parsed. Any other intent
			// URL is still consumed by the return true below, with no action taken.
			if (url.contains("#Intent") && url.endsWith("end")) {
				try {
					String scheme = null;
					String pkgName = null;
					{
						Pattern pattern = Pattern.compile("scheme=([a-z:/]+)");
						Matcher m = pattern.matcher(url);
						if (m.find() && m.groupCount() > 0) {
							scheme = m.group(1);
						}
					}

					{
						Pattern pattern = Pattern.compile("package=([a-z.]+)");
						Matcher m = pattern.matcher(url);
						if (m.find() && m.groupCount() > 0) {
							pkgName = m.group(1);
						}
					}

					if (scheme != null && pkgName != null) {
						// A link naming this app's own package shows a toast instead of launching
						// anything.
						if (!pkgName.equals(MailApplication.getInstance().getPackageName())) {
							try {
								// Clearing the component and selector and setting the package
								// limits the browsable VIEW of the scheme URI to the named
								// package.
								intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
								intent.addCategory(Intent.CATEGORY_BROWSABLE);
								intent.setComponent(null);
								intent.setSelector(null);
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
								intent.setPackage(pkgName);
								context.startActivity(intent);
							} catch (ActivityNotFoundException e) {
								// 해당 App 이 존재하지 않는 경우
								intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName));
								context.startActivity(intent);
							}
						} else {
							MailToast.makeText(MailApplication.getInstance(), R.string.toast_already_running, 1)
									.show();
						}
					}
				} catch (Throwable t) {
					// ignore.
				}
			}
			return true;
		} else {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		LogUtils.d(TAG, "onReceivedError");
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
}
