/*
 * Runs the message-body WebView on the read screen: it loads mail HTML, works out when the page
 * has finished rendering, and sizes the WebView to fit its content inside an outer scroll view.
 * init binds the views and must run before initWebView, which sets up the WebView and its client;
 * show then loads the HTML. Page events and a 5-second TimeoutTask all lead to onPageRenderOver.
 * That method fixes the scale and height and calls requestResize, which runs ContentHeightTask and
 * then resizeContent on the shared handler. The fragment is held weakly and the WebView is nulled
 * by clear(), so most steps check for null first.
 */
package net.daum.android.solmail.activity.read.module;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintDocumentAdapter;
import android.provider.Browser;
import android.support.annotation.RequiresApi;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.view.accessibility.AccessibilityNodeProviderCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.daum.android.solmail.AppProperties;
import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.activity.read.ImageAction.ImageActionListener;
import net.daum.android.solmail.activity.read.ImageAction.ReadImageAction;
import net.daum.android.solmail.activity.read.MessageModel;
import net.daum.android.solmail.activity.read.ReadFragment;
import net.daum.android.solmail.activity.read.RelatedMessageView;
import net.daum.android.solmail.activity.read.attachment.AttachmentModel;
import net.daum.android.solmail.dialog.ReadActionDialog;
import net.daum.android.solmail.util.AccessibilityUtil;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.DownloadHelper;
import net.daum.android.solmail.util.ImageUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.util.UIUtils;
import net.daum.android.solmail.widget.CustomMailWebViewClient;
import net.daum.android.solmail.widget.CustomWebView;
import net.daum.android.solmail.widget.ReadScrollView;
import net.daum.mf.common.BuildSettings;

import org.apache.commons.lang.StringUtils;
import org.jsoup.nodes.TextNode;

/**
 * Links one read fragment or activity to its WebView. The weak references let the screen be
 * collected while tasks posted to the handler are still pending.
 */
public class ReadWebViewControl {

	/**
	 * Implemented by the host activity or fragment. init prefers the activity when both implement
	 * it. When downloadBigAttachment returns true, the link navigation counts as handled.
	 */
	public interface WebReadInterface{
		boolean isVisibleFragment();
		void refreshViewOnlyContent();
		boolean downloadBigAttachment(String url);
	}

	private static final String TAG = "ReadWebViewControl";
	/**
	 * Set to null by clear(); the timer task, the page callbacks and the resize code all check it
	 * before use.
	 */
	CustomWebView webView;
	MessageModel messageModel;
	private AttachmentModel attachmentModel;
	private ReadScrollView scrollView;
	private View contentWrap;
	private ViewGroup relatedWrapTop;
	private RelatedMessageView relatedMessageView;
	private LinearLayout contentLayer;

	/**
	 * Shared handler for every delayed task here: resize, content height, collapse and page
	 * finish.
	 */
	Handler handler = MailApplication.getInstance().getApplicationHandler();

	/**
	 * Holds at most one pending 5-second load timeout. Each onLoadResource replaces it, and
	 * onPageRenderOver cancels it and sets it to null.
	 */
	Timer loadingTimer;
	WebReadInterface webReadInterface;
	/**
	 * Created on the first resize call from the page and reused after that, so removeCallbacks on
	 * the same instance drops the pending run.
	 */
	ResizeTask resizeTask;
	/**
	 * A single instance, so requestResize can cancel a queued run before posting a new one.
	 */
	ContentHeightTask contentHeightTask = new ContentHeightTask();
	/**
	 * Null when the activity constructor was used; executeWithFragment then skips all fragment
	 * work.
	 */
	private WeakReference<ReadFragment> fragmentRef;

	private WeakReference<Activity> activityRef;
	/**
	 * The height field is overwritten in place by WebAppInterface.resize, so a queued run applies
	 * the most recent height reported by the page.
	 */
	final class ResizeTask implements Runnable{

		int height;
		public ResizeTask(int height){
			this.height = height;
		}
		@Override public final void run() {
			resizeContent(height);
		}
	}

	/**
	 * Runs on the Timer's own thread, so it posts onTimeout to the UI thread. onTimeout treats a
	 * load that has stalled for 5 seconds as finished.
	 */
	final class TimeoutTask extends TimerTask {

		String url;
		protected TimeoutTask(String url) {
			this.url = url;
		}
		@Override
		public final void run() {
			// webView is checked again in onTimeout because clear() may destroy it between the
			// timer firing and the UI thread running the posted code.
			if(webView != null) {
				MailApplication.getInstance().runWithUIThread(() -> TimeoutTask.this.onTimeout());
			}
		}
		/**
		 * Hides the loading indicator and runs the normal finish steps, then stops any loading
		 * still in progress.
		 */
		private void onTimeout(){
			if(webView != null) {
				LogUtils.i(TAG, getLogPrefix3() + " timeout url:" + url);
				executeWithFragment(ReadFragment::hideContentLoading);

				onPageRenderOver();
				webView.stopLoading();
			}

		}
	}

	/**
	 * May return null once the activity has been collected. Callers here use the result without
	 * checking it.
	 */
	final Activity getActivity(){
		return activityRef.get();
	}

	interface ExcuteWithReadFragment{
		void use(ReadFragment fragment);
	}
	/**
	 * Runs the callback only while the fragment is still reachable; otherwise it does nothing.
	 */
	private void executeWithFragment(ExcuteWithReadFragment useHandle){
		if(fragmentRef != null && fragmentRef.get() != null){
			useHandle.use(fragmentRef.get());
		}
	}
	public ReadWebViewControl(Activity activity, View dataRoot, MessageModel messageModel, AttachmentModel attachmentModel, RelatedMessageView relatedMessageView) {
		init(activity, dataRoot, messageModel, attachmentModel, relatedMessageView);
	}

	/**
	 * fragmentRef is set before init so that init can fall back to the fragment as the
	 * WebReadInterface.
	 */
	public ReadWebViewControl(ReadFragment fragment, View dataRoot, MessageModel messageModel, AttachmentModel attachmentModel, RelatedMessageView relatedMessageView) {
		this.fragmentRef = new WeakReference<>(fragment);
		init(fragment.getActivity(), dataRoot, messageModel, attachmentModel, relatedMessageView);
	}

	/**
	 * Binds the views found under dataRoot and keeps the models that the image dialog and logging
	 * use. It hands this control and the outer scroll view to the custom WebView.
	 */
	public void init(Activity activity, View dataRoot, MessageModel messageModel, AttachmentModel attachmentModel, RelatedMessageView relatedMessageView){
		activityRef = new WeakReference<>(activity);
		if(activity instanceof WebReadInterface){
			webReadInterface = (WebReadInterface)activity;
		}else if(fragmentRef != null && fragmentRef.get() instanceof WebReadInterface){
			webReadInterface = (WebReadInterface) fragmentRef.get();
		}
		webView = (CustomWebView) dataRoot.findViewById(R.id.read_content);
		scrollView = (ReadScrollView) dataRoot.findViewById(R.id.read_scroll);
		contentLayer = (LinearLayout) dataRoot.findViewById(R.id.read_content_layer);
		webView.setScrollView(scrollView);
		webView.setWebViewControl(this);
		contentWrap = dataRoot.findViewById(R.id.read_content_wrap);
		relatedWrapTop = (ViewGroup) dataRoot.findViewById(R.id.read_related_wrap_top);
		this.messageModel = messageModel;
		this.attachmentModel = attachmentModel;
		this.relatedMessageView = relatedMessageView;
		// The delegate is installed only if touch exploration is on when init runs. It makes the
		// screen reader speak accessibilityText, the plain-text copy of the mail, instead of the
		// WebView's own text.
		if(AccessibilityUtil.isTouchExploreEnable(activity)){
			ViewCompat.setAccessibilityDelegate(webView, new AccessibilityDelegateCompat(){

				@Override
				public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child,
															   AccessibilityEvent event) {
					LogUtils.v(TAG, "[ACCESSIBLITY]onRequestSendAccessibilityEvent event:" + event.toString());
					// For focus and content-changed events raised by the WebView itself, the event
					// text is replaced. The method then returns true so the rewritten event is
					// still sent, without going to super.
					if(event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED || event.getEventType() == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED){
						if(event.getClassName().equals("android.webkit.WebView")){
							LogUtils.v(TAG,"[ACCESSIBLITY] change "+accessibilityText);
							event.getText().clear();
							event.getText().add(accessibilityText);
							event.setContentDescription(accessibilityText);
							return true;
						}
					}
					return super.onRequestSendAccessibilityEvent(host, child, event);
				}

				@Override
				public void sendAccessibilityEvent(View host, int eventType) {
					LogUtils.v(TAG, "[ACCESSIBLITY]sendAccessibilityEvent event:" + eventType);
					super.sendAccessibilityEvent(host, eventType);
				}

				@Override
				public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
					LogUtils.v(TAG, "[ACCESSIBLITY]sendAccessibilityEventUnchecked event:" + event);
					super.sendAccessibilityEventUnchecked(host, event);
				}

				@Override
				public boolean dispatchPopulateAccessibilityEvent(View host,
																  AccessibilityEvent event) {
					LogUtils.v(TAG, "[ACCESSIBLITY]dispatchPopulateAccessibilityEvent event:" + event);
					return super.dispatchPopulateAccessibilityEvent(host, event);
				}

				@Override
				public void onPopulateAccessibilityEvent(View host,
														 AccessibilityEvent event) {
					LogUtils.v(TAG, "[ACCESSIBLITY]onPopulateAccessibilityEvent event:" + event);

					// The same rewrite is done here. It returns early so the default population
					// does not add the WebView's own text back.
					if(event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED || event.getEventType() == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED){
						if(event.getClassName().equals("android.webkit.WebView")){
							LogUtils.v(TAG,"[ACCESSIBLITY] change "+accessibilityText);
							event.getText().clear();
							event.getText().add(accessibilityText);
							event.setContentDescription(accessibilityText);
							return ;
						}
					}

					super.onPopulateAccessibilityEvent(host, event);
				}

				// The remaining overrides only log and then hand off to the default behaviour.
				@Override
				public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
					LogUtils.v(TAG, "[ACCESSIBLITY]onInitializeAccessibilityEvent event:" + event);
					super.onInitializeAccessibilityEvent(host, event);
				}

				@Override
				public void onInitializeAccessibilityNodeInfo(View host,
															  AccessibilityNodeInfoCompat info) {
					LogUtils.v(TAG, "[ACCESSIBLITY]onInitializeAccessibilityNodeInfo event:" + info);
					super.onInitializeAccessibilityNodeInfo(host, info);
				}

				@Override
				public AccessibilityNodeProviderCompat getAccessibilityNodeProvider(
						View host) {
					LogUtils.v(TAG, "[ACCESSIBLITY]getAccessibilityNodeProvider");
					return super.getAccessibilityNodeProvider(host);
				}

				@Override
				public boolean performAccessibilityAction(View host, int action, Bundle args) {
					LogUtils.v(TAG, "[ACCESSIBLITY]performAccessibilityAction action:"+action+ " args:" + args);
					return super.performAccessibilityAction(host, action, args);
				}
			});
		}
	}

	/**
	 * Acts only on long presses over an image or an image link. The dialog works in online mode
	 * when DownloadHelper reports the image URL as an online path.
	 */
	private boolean handleLongClick(View v){
		final WebView webView = (WebView) v;
        WebView.HitTestResult hitTestResult = webView.getHitTestResult();

        switch(hitTestResult.getType()){
            case  WebView.HitTestResult.IMAGE_TYPE:
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                String url = hitTestResult.getExtra();
                LogUtils.i(TAG, getLogPrefix3()+" longClickImage url:"+url);
				boolean isOnlinePath = DownloadHelper.isOnlinePath(url);
				executeWithFragment(fragment -> showImageActionDialog(isOnlinePath, url, fragment));

        }
		//if return false; context menu dialog will be showed
		return false;

	}

	/**
	 * Keeps the dialog on the fragment's dialog field, replacing any dialog stored there before.
	 */
	private void showImageActionDialog(boolean isOnlineMode, String url, ReadFragment fragment){
		fragment.dialog = new ReadActionDialog(getActivity(), isOnlineMode)
				.setReadActionListener(new ImageActionListener(url, new ReadImageAction(fragment, messageModel, attachmentModel), isOnlineMode));
		fragment.dialog.show();
	}


	/**
	 * Spoken placeholder used until show() replaces it with the mail's plain text.
	 */
	private String accessibilityText = "webview loading";
	/**
	 * Exposed to page scripts as "MAIL" only when JavaScript is enabled. Calls from the page
	 * arrive on the WebView's bridge thread, not the UI thread, so each method posts its work to
	 * the handler.
	 */
	public class WebAppInterface {

		@JavascriptInterface
		public void resize(int height) {
			// Debounces the page's height reports: several calls within 200 ms end in one
			// resizeContent call with the last height. For example, 900 then 1200 inside that
			// window gives only 1200.
			if(resizeTask == null){
				resizeTask = new ResizeTask(height);
			}else{
				resizeTask.height = height;
			}
			handler.removeCallbacks(resizeTask);
			handler.postDelayed(resizeTask,200);
		}

		@JavascriptInterface
		public void collapseThreadMail() {
			LogUtils.i(TAG, getLogPrefix3()+" WebAppInterface:collapseThreadMail");
			handler.post(WebAppInterface.this::toggleBlockQuoteAndRefresh);
		}

		private void sendCollapseClick(ReadFragment fragment) {
			fragment.sendClick("collapseThreadMailBody");
		}

		/**
		 * Sends the collapse click to the fragment first. It then flips the block-quote setting
		 * and reloads the content, but only when both the related view and the host interface are
		 * present.
		 */
		private void toggleBlockQuoteAndRefresh() {

			executeWithFragment(this::sendCollapseClick);
			if(relatedMessageView != null && webReadInterface != null){
				relatedMessageView.toggleBlockQuoteSetting();
				webReadInterface.refreshViewOnlyContent();
			}
		}
	}
	/**
	 * statusDisplayImage_ decides whether remote resources may load. readLayoutSize picks the
	 * initial zoom: 0 gives scale 1, 1 gives 400 and 2 gives 800, and any other value keeps the
	 * WebView default.
	 */
	public void initWebView(boolean statusDisplayImage_, int readLayoutSize) {
		LogUtils.i(TAG, getLogPrefix3()+" init webview readSize:"+readLayoutSize+" statusDisplayImage:"+statusDisplayImage_);
		if(webView != null){
			LogUtils.i(TAG, getLogPrefix3()+" blockNetworkLoads block:"+true);

			if(webView != null) {
				// Starts with the network blocked and the cache cleared, so nothing remote loads
				// before the image setting further down decides.
				webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
				webView.getSettings().setBlockNetworkLoads(true);
				webView.clearCache(true);
			}
			webView.scrollTo(0, 0);
			webView.setLongClickable(true);
			webView.setOnLongClickListener(ReadWebViewControl.this::handleLongClick);
			WebViewClient webViewClient = new CustomMailWebViewClient(getActivity()) {

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
					// The sent-notification processor may answer the request itself; a non-null
					// response is returned without going to the network.
					WebResourceResponse webResourceResponse = SentNotiProccessor.processSentNotiInterceptRequest(url);
					if(webResourceResponse != null){
						return webResourceResponse;
					}
					return super.shouldInterceptRequest(view, url);
				}

				// Overload used on API 21 and later; it takes the URL from the request and follows
				// the same rule.
				@TargetApi(21)
				@Override
				public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
					WebResourceResponse webResourceResponse = SentNotiProccessor.processSentNotiInterceptRequest(request.getUrl().toString());
					if(webResourceResponse != null){
						return webResourceResponse;
					}
					return super.shouldInterceptRequest(view, request);
				}

				// Runs for every resource. At progress 100 it finishes the page after 200 ms.
				// Otherwise it restarts the 5-second timeout; for example, a resource at 60%
				// restarts the timer, and if no later resource or finish event arrives,
				// TimeoutTask ends the load.
				@Override
				public void onLoadResource(WebView view, String url) {
						super.onLoadResource(view, url);
						executeWithFragment(this::hideContentLoading);
						ReadWebViewControl.this.requestResize(200);
						if(view != null) {
							LogUtils.v(TAG, getLogPrefix3() + " onLoadResource:" + url + " progress:" + view.getProgress());
						}

						if (webView != null && webView.getProgress() == 100) {
							handler.postDelayed(this::finishPageLoad,200);
						}else {
							if (loadingTimer != null) {
								loadingTimer.cancel();
							}
							if(webView != null) {
								loadingTimer = new Timer();
								loadingTimer.schedule(new TimeoutTask(url), 5000L);
							}
						}
				}

				private void hideContentLoading(ReadFragment fragment) {
					fragment.hideContentLoading();
				}

				private void finishPageLoad() {
					onPageRenderOver();
				}

				// Checks run in a set order: null URL, large-attachment download, mailto,
				// compose-frame link, embed switch, and finally an external viewer. Returning true
				// stops the WebView from loading the URL itself.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					LogUtils.v(TAG, getLogPrefix3() + " shouldOverrideUrlLoading url:" + url);
					if(url == null){
						return false;
					}
					if(webReadInterface != null){
						if( webReadInterface.downloadBigAttachment(url)){
							return true;
						}
					}

					String theEmail;
					Pattern patternTmp = Pattern.compile("mailto:([^&]*)");
					Matcher matcherTmp = patternTmp.matcher(url);
					if (matcherTmp.find()) {
						theEmail = matcherTmp.group(1);

						try {
							theEmail = URLDecoder.decode(matcherTmp.group(1), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							LogUtils.exception(e);
						}catch (IllegalArgumentException e){
							LogUtils.makeCrashReport("src:"+url+" theEmail:"+theEmail, e);
						}
						ActivityUtils.write(getActivity(), theEmail, theEmail);
						return true;
					}

					// Everything after "TO=" is taken as the recipient and decoded the same way as
					// a mailto address.
					Pattern patternTmp2 = Pattern.compile("/hanmail/mail/MailComposeFrame.daum\\?TO=(.*)");
					Matcher matcherTmp2 = patternTmp2.matcher(url);
					if (matcherTmp2.find()) {
						theEmail = matcherTmp2.group(1);

						try {
							theEmail = URLDecoder.decode(matcherTmp2.group(1), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							LogUtils.exception(e);
						}catch (IllegalArgumentException e){
							LogUtils.makeCrashReport("src:"+url+" theEmail:"+theEmail, e);
						}
						ActivityUtils.write(getActivity(), theEmail, theEmail);
						return true;
					}


					url = StringUtils.startsWithIgnoreCase(url, "file:") ? url.replaceAll("(?i)^file:","http:") : url;

					// Turns on embed tags for the fragment and re-renders the content, instead of
					// opening the URL.
					if(url.contains("mailapp://openEmbed")){
						executeWithFragment(fragment -> {
							fragment.setEnableEmbedTag(true);
							fragment.refreshViewOnlyContent();
						});
						return true;
					}
					boolean returnValue = false;
					{
						// Opens the URL in an outside browsable app. The application-id extra lets
						// the browser reuse its window for this app. If no app can handle the
						// intent, false is returned and the WebView loads the URL itself.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.putExtra(Browser.EXTRA_APPLICATION_ID, getActivity().getPackageName());
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						try {
							getActivity().startActivity(intent);
							returnValue = true;
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}

						return returnValue;
					}
				}


				@Override
				public void onScaleChanged(WebView view, float oldScale, float newScale) {
					super.onScaleChanged(view, oldScale, newScale);
					LogUtils.v(TAG, getLogPrefix3() + " onScaleChanged oldScale:"+oldScale+" newScale:"+newScale);
					if(webView != null) {
						webView.setScale(newScale);
						ReadWebViewControl.this.requestResize(200);

					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					LogUtils.v(TAG, getLogPrefix3() + " onPageFinished url:"+url+" message:"+messageModel.getDisplaySubject());
					executeWithFragment(this::hideContentLoadingOnPageEnd);

					handler.postDelayed(this::finishPageLoadDelayed, 200);
				}

				private void hideContentLoadingOnPageEnd(ReadFragment fragment) {
					fragment.hideContentLoading();
				}

				private void finishPageLoadDelayed() {
					onPageRenderOver();
				}


			};

			webView.setWebViewClient(webViewClient);
			// The bridge is registered only when JavaScript is on. This matches the check in
			// ContentHeightTask, which relies on page scripts only in that mode.
			if(AppProperties.isEnableJavaScript()) {
				webView.addJavascriptInterface(new WebAppInterface(),"MAIL");
			}
			if(BuildSettings.getInstance().isDebug() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
				WebView.setWebContentsDebuggingEnabled(true);
			}


			WebSettings webSettings = webView.getSettings();

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){

				// On-screen zoom buttons are shown only on devices that do not report multitouch
				// support.
				webSettings.setDisplayZoomControls(!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH));
			}

			// When images are allowed, the network is unblocked. clearCache(false) keeps the disk
			// cache.
			if(statusDisplayImage_ ){

				webSettings.setBlockNetworkLoads(false);
				webView.clearCache(false);
			}else{

				webSettings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
				webSettings.setBlockNetworkLoads(true);

				webView.clearCache(true);
			}

			switch (readLayoutSize) {
				case 0:
					webView.setInitialScale(1);
					break;
				case 1:
					webView.setInitialScale(400);
					break;
				case 2:
					webView.setInitialScale(800);
					break;

			}
			if(AppProperties.isEnableJavaScript()) {
				webSettings.setJavaScriptEnabled(true);
			}else{
				webSettings.setJavaScriptEnabled(false);
			}

			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setUseWideViewPort(true);

			// Text autosizing is used from KitKat on; older versions fall back to the normal
			// layout.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
			}else{
				webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
			}
		}
	}

	/**
	 * html must not be null, because its length is read at once. The plain-text copy for
	 * accessibility is built only with touch exploration on and at most 5,242,880 characters. In
	 * all other cases the spoken text becomes the "too long" placeholder.
	 */
	public void show(String html, LoadingDoneListener loadingDoneListener){
	    LogUtils.i(TAG, getLogPrefix3()+" show len:"+html.length());

		if(AccessibilityUtil.isTouchExploreEnable(activityRef.get()) && html.length() <= 5 * 1024 * 1024){

			accessibilityText = SStringUtils.cleanHtml(html).replace("\r\n", " ").replace("\n", " ") ;

		}else{

			accessibilityText = "too long mail to read";
		}
		// Reset so the end-of-load layout in resizeContent waits for the new page. The listener is
		// stored only when the WebView still exists.
		loadingDone = false;
		if(webView != null) {
			this.loadingDoneListener = loadingDoneListener;
			webView.setVisibility(View.VISIBLE);
			// A base URL in the app cache directory lets the HTML reference files stored there by
			// relative path.
			webView.loadDataWithBaseURL("file://" + getActivity().getCacheDir(), html, "text/html", "UTF-8", null);
		}
	}

	/**
	 * Lets remote images load into the current view. It does not reload the page.
	 */
	public void showImageInWeb(){
		LogUtils.v(TAG, getLogPrefix3()+" showImageInWeb ");
		webView.getSettings().setBlockNetworkLoads(false);
		webView.clearCache(false);
	}

	public void requestResize(){
	    requestResize(200);
    }

	/**
	 * Debounces: several calls within the delay lead to one ContentHeightTask run, timed from the
	 * last call.
	 */
	public void requestResize(long delay){
		handler.removeCallbacks(contentHeightTask);
		handler.postDelayed(contentHeightTask, delay);
	}

	/**
	 * With JavaScript on, it asks the page for its inner height; the page reports it through the
	 * resize bridge. Without JavaScript, it uses the stored final height times the relative scroll
	 * scale, so 1000 × 1.5 gives 1500.
	 */
	final class ContentHeightTask implements Runnable{
		@Override
		public final void run() {
			if(AppProperties.isEnableJavaScript()) {
				if (webView != null) {
					webView.callInnerHeight();
				}
			}else{
				if (webView != null) {
					final float relativeHeightForScale = webView.getFinalHeight() * webView.getRelativeScaleForScroll();
					resizeContent((int) relativeHeightForScale);

				}
			}
		}
	}

	/**
	 * Screen height minus the content layer's top, the title height and the read padding. For
	 * example, 1920 − 300 − 168 − 48 = 1404. If that sum throws, the default WebView height
	 * dimension is used. Then 72 dp is taken off when simple reply is on and 87 dp in thread view.
	 */
	public int getFitableWebViewLayoutHeight(){
		LogUtils.v(TAG, getLogPrefix3()+"h:"+ ImageUtils.getScreenHeight(getActivity())+" top:"+contentLayer.getTop()+" sr:"+ UIUtils.convertDipToPx(getActivity(), 72));
		int minheight;
		try {
			minheight = ImageUtils.getScreenHeight(getActivity()) -
					contentLayer.getTop() - getActivity().getResources().getDimensionPixelSize(R.dimen.common_title_height) - getActivity().getResources().getDimensionPixelSize(R.dimen.read_left_padding);
		} catch (Exception e) {
			LogUtils.exception(e);
			minheight = MailApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.read_webview_default_height);
		}
		if(fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isSimpleReplyEnable()){

			minheight -= UIUtils.convertDipToPx(getActivity(), 72);
		}
		if(fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isThreadView()){

			minheight -= UIUtils.convertDipToPx(getActivity(), 87);
		}
		return minheight;
	}

	/**
	 * Gives the WebView height needed for the content wrap to fill the scroll view. For example, a
	 * WebView of 800, a scroll view of 1600 and a wrap of 1000 give 1400. Another 72 dp is taken
	 * off when simple reply is on.
	 */
	public int getMinHeight(){

		final int measuredHeight = scrollView.getMeasuredHeight();
		final int measuredHeight1 = contentWrap.getMeasuredHeight();
		final int measuredHeight2 = webView.getMeasuredHeight();

			if(fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isSimpleReplyEnable() ){

				int minheight = measuredHeight2 + measuredHeight
						- measuredHeight1 - UIUtils.convertDipToPx(getActivity(), 72);
				return minheight;
			}else {
				int minheight = measuredHeight2 + measuredHeight
						- measuredHeight1;
				return minheight;
			}
	}

	/**
	 * Moves the WebView's own scroll offset to the outer scroll view. An inner scrollY of 300
	 * becomes 0, and on the next frame the scroll view moves down by 300.
	 */
	private void restoreScroll() {
		if(webView != null) {
			int y = webView.getScrollY();
			webView.scrollTo(webView.getScrollX(), 0);//scroll top to check content start top pos in view port

			webView.post(() -> ReadWebViewControl.this.scrollContentBy(y));
		}
	}

	private void scrollContentBy(int y) {
		scrollView.scrollTo(scrollView.getScrollX(), scrollView.getScrollY() + y);
	}

	/**
	 * JavaScript path: 15 px is added, then the result is scaled and floored. For example, 1000 at
	 * scale 1.5 gives floor(1522.5) = 1522, and the larger of that and the minimum height is used.
	 * The layout changes only if the height differs, and then the page's scrollTop() is called.
	 * The non-JavaScript path always sets the height and restores the scroll.
	 */
	private void resizeContent( int contentHeight){
		if(webView == null){
			return;
		}
		final int previousHeight = webView.getMeasuredHeight();
		if(AppProperties.isEnableJavaScript()) {
			int minheight = getMinHeight();
			contentHeight = contentHeight + 15;

			int realHeight = (int) Math.round(Math.floor(contentHeight * webView.getScale()));
			LogUtils.v(TAG, getLogPrefix3()+" resizeContent realHeight:"+realHeight+" minHeight:"+minheight+" scale:"+webView.getScale()+","+webView.getScale());
			int newHeight = Math.max(realHeight, minheight);
			if(previousHeight != newHeight) {
				webView.setCustomLayoutHeight(newHeight);

				webView.loadUrl("javascript:scrollTop();");

			}
		}else{
			int minheight = getFitableWebViewLayoutHeight();


			// A height equal to the default dimension is read as "not measured", so the
			// fit-to-screen height is used instead.
			if(contentHeight == getActivity().getResources().getDimensionPixelSize(R.dimen.read_webview_default_height)){
				LogUtils.v(TAG, getLogPrefix3()+" contentHeight:"+contentHeight+" -> "+getFitableWebViewLayoutHeight());
				contentHeight = getFitableWebViewLayoutHeight();
			}

			int newHeight = Math.max(contentHeight, minheight);
				LogUtils.v(TAG, getLogPrefix3()+" contentHeight:"+contentHeight+" newHeight:"+newHeight+" minHeight:"+minheight+" height:"+previousHeight+" scale:"+webView.getScale());
				webView.setCustomLayoutHeight(newHeight);
				webView.post(ReadWebViewControl.this::restoreScroll);
		}

		// Once loading is done, the simple reply layer is shown. The end divider is shown too,
		// unless the content layer is gone.
		if(fragmentRef != null && fragmentRef.get() != null && loadingDone){
			fragmentRef.get().showSimpleReplyLayer();
			final View recalcView = fragmentRef.get().getView();
			if(recalcView != null && recalcView.findViewById(R.id.read_content_layer).getVisibility() != View.GONE){
				recalcView.findViewById(R.id.end_divider).setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Set to true only by onPageRenderOver, and only when a listener is present. Cleared by
	 * show().
	 */
	boolean loadingDone = false;
	public boolean isLoadingDone(){
		return loadingDone;
	}

	private LoadingDoneListener loadingDoneListener;
	public interface LoadingDoneListener{
		void onLoadingDone();
	}

	/**
	 * Tells the page script the content has loaded, cancels the timeout, and fixes the WebView's
	 * final scale and height before the resize. The listener is called every time this method runs
	 * with a listener set.
	 */
	private void onPageRenderOver(){
		if(webView != null && AppProperties.isEnableJavaScript()) {
			webView.loadUrl("javascript:loadedContent();");

		}

		if (loadingTimer != null) {
			loadingTimer.cancel();
			loadingTimer = null;
		}
		if (webView != null) {
			LogUtils.i(TAG, getLogPrefix3() + " pageRenderOverProcess height:" + webView.getContentHeight());
			webView.setFinalScale();

			webView.setFinalHeight();
			requestResize(200);
			if(loadingDoneListener != null){
			    loadingDone = true;
				loadingDoneListener.onLoadingDone();
			}
		}
	}

	/**
	 * The job name is passed only on Lollipop and later. Returns null after clear().
	 */
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	public PrintDocumentAdapter getPrintDocumnentAdapter(String jobName){
		if(webView != null){
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				return webView.createPrintDocumentAdapter(jobName);
			}else{
				return webView.createPrintDocumentAdapter();
			}
		}
		return null;
	}

	/**
	 * Blanks the page but keeps the WebView for later use.
	 */
	public void resetView() {
		LogUtils.i(TAG, getLogPrefix3() + " resetView");
		if(webView != null) {
			webView.loadUrl("about:blank");
		}
	}

	/**
	 * Destroys the WebView. After this, the methods that check for null do nothing.
	 */
	public void clear() {
		LogUtils.i(TAG, getLogPrefix3()+ " clear");
	    if (loadingTimer != null) {
			loadingTimer.cancel();
		}
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
	}

	final String getLogPrefix3(){
		if(fragmentRef != null && fragmentRef.get() != null){
			return fragmentRef.get().getLogPrefix()+"[web]";
		}else{
			return "[read][-1][web]";
		}
	}


	/**
	 * Turns the first URL found in the text into an anchor and replaces the text node with encoded
	 * text, the link, and more encoded text. Schemes are tried in list order, not by position in
	 * the text. Only one link is converted per call, and the method returns true if it changed the
	 * node.
	 */
	public boolean autoLink(TextNode node, String con) {
			if(TextUtils.isEmpty(con)){
				return false;
			}
			final String[] link = new String[]{
					"http://",
					"https://",
					"ftp://",
					"tel://"
			};
			for(String linkString : link){
				final int indexOf = con.indexOf(linkString);
				if(indexOf >= 0){
					String frontContent = "";
					if(indexOf > 0){
						frontContent = con.substring(0, indexOf);
					}
					String linkAndAfterContent = con.substring(indexOf);
					int indexOfLinkEnd = StringUtils.indexOfAny(linkAndAfterContent, ",\"' ");
					if(indexOfLinkEnd == -1){
						indexOfLinkEnd = linkAndAfterContent.length();
					}
					if(indexOfLinkEnd > 0){
						String originalHref = linkAndAfterContent.substring(0, indexOfLinkEnd);
						String afterContent = linkAndAfterContent.length() <= indexOfLinkEnd ? "" : linkAndAfterContent.substring(indexOfLinkEnd);
						LogUtils.i(TAG, getLogPrefix3()+"[autolink] ["+con+"] ==> "+frontContent+"["+originalHref+"]"+afterContent+" \n\n");
				    	if(
				    			(linkString.startsWith("tel://") && originalHref.contains("-")) ||
				    			originalHref.contains(".")
				    			){
				    		if(!TextUtils.isEmpty(frontContent)) {
								// The surrounding text is HTML-encoded because node.before parses
								// its argument as HTML; encoding keeps characters such as '<' as
								// plain text.
								node.before(TextUtils.htmlEncode(frontContent));
							}
							node.before("<a href=\""+TextUtils.htmlEncode(originalHref)+"\">"+TextUtils.htmlEncode(originalHref)+"</a>");
							if(!TextUtils.isEmpty(afterContent)) {
								node.before(TextUtils.htmlEncode(afterContent));
							}
							node.remove();
				    		return true;
				    	}
					}
				}
			}
		return false;
	}
}
