package net.daum.mf.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import net.daum.mf.browser.glue.core.script.GlueLoader;
import net.daum.mf.browser.scheme.SchemeManager;
import net.daum.mf.browser.scheme.plugin.PluginManager;
import net.daum.mf.common.graphics.DipUtils;
import net.daum.mf.common.lang.reflect.MethodInvoker;

/**
 * <code>BrowserView</code>의 생명주기 및 속성을 관리하기 위한 클래스.
 * 
 * <p>
 * 내부적으로 <code>WebView</code>를 감싸고 있다.
 * </p>
 */
public class BrowserView extends RelativeLayout {
	
	public static final int SUPPORT_SDK_VERSION_EMBEDDED_VIEW_FOR_JELLYBEAN = 16;
	
	private boolean builtInLoadingControl = true;
	
	private ProgressBar progressBar;
	private int progressDrawable;
	private View.OnCreateContextMenuListener contextMenuListener;
	
	private BrowserViewClient browserViewClient;
	protected WebViewClient webViewClient;
	protected WebChromeClient chromeClient;
	protected DownloadListener downloadListener;
	
	protected WebViewEx internalWebView;

	/** 웹뷰에서 사용하는 자바스크립트 통신 객체. */
	private GlueLoader glueLoader;
	
	private boolean destroyed;
	private boolean resumed;
	private boolean foreground = true;
	// 현재 페이지를 로딩 중인지의 여부
	private boolean loading = false;
	
	protected boolean initialized = false;
	
	/** PhoneGap용 WebViewClient, WebChromeClient를 갖는다. */
	private PhoneGapAdapter phoneGapAdapter;
	
	private float webViewScale;
	protected PluginManager browserPluginManager = null;
	private BrowserView parentBrowser;
	private Vector<BrowserView> childBrowsers;

	private String browserViewId;
	
	
	private Scroller scroller;
    private float lastTouchY;
    private boolean dragging;
    private boolean flinging;
    private int lastFlingY;
    private boolean verticalDragging;
    private float lastTouchX;
    private VelocityTracker velocityTracker;
    int touchSlop;

	/**
	 * 생성자
	 * 
	 * @param context	Context
	 * @param initializeNow		즉시 초기화 여부
	 */
	public BrowserView(Context context, boolean initializeNow) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
			
		this.browserViewId = null;
		
		if (Build.VERSION.SDK_INT >= 19) {
			scroller = new Scroller(getContext());
	        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		}
		if (initializeNow) {
			initializeBrowserView(context);
		}
	}

	/**
	 * 생성자
	 * 
	 * @param context	Context
	 */
	public BrowserView(Context context) {
		this(context, true);
	}

	private void initScroller() {
		if (Build.VERSION.SDK_INT >= 19) {
			scroller = new Scroller(getContext());
			touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		}
	}
	
	@Deprecated
	public void intializeBrowserView(Context context) {
		initializeBrowserView(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(Build.VERSION.SDK_INT < 19) {
			return super.onInterceptTouchEvent(ev);
		} else {
			if (internalWebView == null) {
				return false;
			}
	        float deltaY;
	        float currentY = ev.getY();
	        int scrollY = getScrollY();
	        int action = ev.getAction();
	        if (Build.VERSION.SDK_INT >= 19) {
		        if (internalWebView.getScrollY() > 0 && scrollY >= 0 || !internalWebView.isTitleBarEnabled()) {
		        	switch ( action ) {
		        	case MotionEvent.ACTION_DOWN :
		        		lastTouchY = currentY;
		        		break;
		        	case MotionEvent.ACTION_MOVE :
		        		verticalDragging = true;
		        		lastTouchY = currentY;
		        		break;
		        	case MotionEvent.ACTION_CANCEL :
		        	case MotionEvent.ACTION_UP : 
		        		verticalDragging = false;
		        		break;
		        	}
		        	stopFling();
		        	return false;
		        }
		
		        if (action == MotionEvent.ACTION_MOVE && dragging) {
		        	return true;
		        }
		        //FIXME: 기다렸다가 dragging 체크해도될듯
		        float currentX = ev.getX();
		        switch ( action ) {
		        	case MotionEvent.ACTION_DOWN :
		        		lastTouchX = currentX;
		        		lastTouchY = currentY;
		        		flinging = false;
		        		verticalDragging = false;
		        		break;
		        	case MotionEvent.ACTION_MOVE :
		        		deltaY = (int) Math.abs(currentY - lastTouchY);
		        		int deltaX = (int) Math.abs(currentX - lastTouchX);
		        		if ( verticalDragging || ( deltaY > touchSlop && deltaY > deltaX ) ) {
			            	if ( scrollY == 0  && currentY - lastTouchY < 0) return false;
			            	dragging = true;	        			
		        		} else {
		        			stopFling();
		        		}
		        		break;
		        	case MotionEvent.ACTION_CANCEL :
		        	case MotionEvent.ACTION_UP : 
		        		dragging = false;
		        		verticalDragging = false;
		        		stopFling();
		        		break;
		        }
	        }
	        return dragging;
		}
	}
	
	private void stopFling() {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(internalWebView == null || Build.VERSION.SDK_INT < 19) {
			return super.onTouchEvent(ev);
		} else {
			// 엣지값일 경우 터치 이벤트 전달 안함.
			if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
	            return false;
			}
	        if (!internalWebView.isTitleBarEnabled()) {
				return false;
	        }
	        if (velocityTracker == null) {
	        	velocityTracker = VelocityTracker.obtain();
	        }
	        velocityTracker.addMovement(ev);
	        int y;
	        int action = ev.getAction();
	        float current = ev.getY();
	        switch ( action ) {
	        	case MotionEvent.ACTION_DOWN :
	        		lastTouchY = current;
	        		flinging = false;
	        		stopFling();
	        		break;
	        	case MotionEvent.ACTION_UP :
	        		dragging = false;
		            final VelocityTracker velocityTracker = this.velocityTracker;
		            velocityTracker.computeCurrentVelocity(1000);
		            final int vy = (int) velocityTracker.getYVelocity();
		
		            if (Math.abs(vy) > ViewConfiguration
		                    .get(getContext()).getScaledMinimumFlingVelocity()) {
		                flinging = true;
		                lastFlingY = 0;
		                scroller.fling(0, 0, 0, -vy, 0, 0, 0, getHeight() / 2);
		                if( scroller.getFinalY() > internalWebView.getTitleBarHeight()) {
		                	internalWebView.flingScroll(0, -vy);
		                }
		            }
		            if( this.velocityTracker != null ) {
		            	this.velocityTracker.recycle();
		                this.velocityTracker = null;
		            }
		        	break;
	        	case  MotionEvent.ACTION_MOVE :
	                y = (int) (lastTouchY - current);
	                lastTouchY = current;
	                int newScrollY = getScrollY() + y;
	                if (newScrollY <= -internalWebView.getTitleBarHeight()) {
	                    y = -internalWebView.getTitleBarHeight() - getScrollY();
	                    scrollTo(getScrollX(), y + getScrollY());
	    				return internalWebView.onTouchEvent(ev);
	                } else if (newScrollY >= 0) {
	                    y = -getScrollY();
	                    scrollTo(getScrollX(), y + getScrollY());
	    				return internalWebView.onTouchEvent(ev);
	                } else {
	                	if( internalWebView.getScrollY() > 0 && getScrollY() >= 0) {
	                		return internalWebView.onTouchEvent(ev);
	                	} else {
	                		scrollBy(0, y);
	                    	return true;
	                	}	                    
	                }
	        }
			return true;
		}
	}
	
	public int getScrollRange() {
		return (int) Math.max(0,FloatMath.floor( internalWebView.getContentHeight() * getWebViewScale())
				- (getHeight() - getPaddingBottom() - getPaddingTop()));
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if(Build.VERSION.SDK_INT >= 19 && scroller.computeScrollOffset()) {
			if( flinging == true ) {
				int moveY = scroller.getCurrY() - lastFlingY;
				lastFlingY = scroller.getCurrY();
				int scrollY = getScrollY();
				int crop = scrollY + moveY;
				if( crop <= 0 ) {
					scrollY = crop;
					setScrollY(scrollY);
				} else {
					scrollY = 0;
					setScrollY(scrollY);
				}
				if(!awakenScrollBars()) {
		            postInvalidateOnAnimation();
		        }
			}
		}
	}

	/**
	 * BrowserView를 초기화 한다.
	 * 
	 * @param context	Context
	 */
	public void initializeBrowserView(Context context) {
		if( !initialized ) {
			this.initialized = true;
			
			if (browserViewId == null)
				browserViewId = UUID.randomUUID().toString();
			destroyed = false;
			
			WebViewEx webView = (WebViewEx) createWebView(context);
			webView.setId(android.R.id.content);
			webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	
			webView.setScrollbarFadingEnabled(true);
			if (Build.VERSION.SDK_INT < 17) {
				webView.setMapTrackballToArrowKeys(false);
			}
	
			webView.setVerticalScrollbarOverlay(true);
			webView.setHorizontalScrollbarOverlay(true);
	
			internalWebView = webView;

			BrowserSettingsManager.getInstance().update(context.getApplicationContext(), internalWebView.getSettings());
			
			// WebChromeClient 설정 progressBar 관련
			if (this.chromeClient == null) {
				this.chromeClient = new BaseWebChromeClient(this);
			}
	
			webView.setWebChromeClient(this.chromeClient);

			// WebViewClient 설정 errorPage 관련
			if (this.webViewClient == null) {
				this.webViewClient = new BaseWebViewClient(this);
			}
	
			webView.setWebViewClient(this.webViewClient);

			setDefaultFileDownloadListener(context);
	
			if (browserViewClient == null)
				browserViewClient = new BrowserViewClient();

			setBrowserViewClient(browserViewClient);
	
			addView(webView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	
			if (builtInLoadingControl) {
				try {
					progressBar = new ProgressBar(context, null,
							android.R.attr.progressBarStyleHorizontal);
					progressBar.setId(android.R.id.progress);
					progressBar.setIndeterminate(false);
	
					progressBar.setBackgroundDrawable(null);
					if (progressDrawable > 0) {
						progressBar.setProgressDrawable(getResources().getDrawable(progressDrawable));
						progressBar.getProgressDrawable().mutate().setAlpha(200);
					}
					progressBar.setMax(100);
					progressBar.setVisibility(View.GONE);
	
					addView(progressBar, LayoutParams.FILL_PARENT, DipUtils.fromHighDensityPixel(10));
				} catch (Exception e) {
					setBuiltInLoadingControl(false);
				}
			}
	
			initializeBrowserJavascriptInterface(context);
		}
	}
	
	protected WebView createWebView(Context context) {
		if(Build.VERSION.SDK_INT >= 19) { 
			return new KitKatWebView(context);
		} else {
			return new WebViewEx(context);	
		}
		
	}



	/**
	 * {@link BrowserView}에서 사용하는 다음 자바스크립트 통신 객체를 반환한다. 
	 * 
	 * @return {@link GlueLoader}
	 */
	public GlueLoader getDaumGlueLoaderJavascriptInterface() {
		return glueLoader;
	}
	

	/**
	 * 웹뷰에서 사용할 자바스크립트 통신 객체를 {@link WebView}에 추가한다. 
	 * 
	 * @param context	Context
	 * 
	 * 
	 */
	public void initializeBrowserJavascriptInterface(Context context) {
		if (internalWebView != null && glueLoader == null) {
			glueLoader = new GlueLoader(context, this);
			
			internalWebView.addJavascriptInterface(glueLoader, glueLoader.getInterfaceName());
		}
	}
	
	/**
	 * 웹뷰에서 사용중인 자바스크립트 통신 객체를 제거한다.
	 * 
	 * 
	 */
	public void removeBrowserJavascriptInterface() {
		if (internalWebView != null && Build.VERSION.SDK_INT >= 11 && glueLoader != null) {
			internalWebView.removeJavascriptInterface(glueLoader.getInterfaceName());
		}
		if (glueLoader != null) {
			glueLoader.reset();
			glueLoader = null;
		}
	}

	/**
	 * 브라우저가 active된다. Timer 및 JS를 다시 시작 시킨다. 
	 * 
	 */
	public void onResume() {
		if (!resumed) {
			CookieSyncManager.getInstance().startSync();
			if (internalWebView != null) {
				if (Build.VERSION.SDK_INT >= 11) {
					internalWebView.onResume();
				} else {
					MethodInvoker.invokeMethod(WebView.class, internalWebView, "onResume");
				}
				internalWebView.resumeTimers();
				resumed = true;
			}
		}
	}


	/**
	 * 브라우저가 paused된다. Timer 및 JS를 멈춘다.
	 * 
	 */
	public void onPause() {
		hideCustomViewIfVisible();
		if (resumed) {
			CookieSyncManager.getInstance().stopSync();
			if (internalWebView != null) {
				if (Build.VERSION.SDK_INT >= 11) {
					internalWebView.onPause();
				} else {
					MethodInvoker.invokeMethod(WebView.class, internalWebView, "onPause");
				}
				internalWebView.pauseTimers();
				resumed = false;
			}
		}
	}

	/**
	 * custom view가 표시되고 있으면 닫는다.
	 * 
	 * @return	true - custom view가 열려 있었다, false - custom view가 닫혀 있었다.
	 */
	public boolean hideCustomViewIfVisible() {
		if (isVisibleCustomView()) {
			try {
				this.chromeClient.onHideCustomView();
			} catch (NullPointerException e) {
				// ignore
			}
			return true;
		}
		return false;
	}

	/**
	 * back key를 처리한다.
	 * 
	 * @return	true - 처리되었다, false - back key가 처리 되지 않았다.
	 */
	public boolean onBackPressed() {
		boolean processed = false;

		if (internalWebView != null) {
			
			if (isVisibleCustomView()) {
				chromeClient.onHideCustomView();
				processed = true;
			} else if (internalWebView.canGoBack()) {
				internalWebView.goBack();
				processed = true;
			}
		}

		return processed;
	}

	/**
	 * 웹뷰 genertic의 activity result를 처리한다.
	 * 
	 * @param requestCode			request code
	 * @param resultCode			result code
	 * @param data					Intent
	 * 
	 * @return	true - 처리되었다, false - activity result가 처리 되지 않았다.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (chromeClient instanceof BaseWebChromeClient) {
			return ((BaseWebChromeClient)chromeClient).onActivityResult(requestCode, resultCode, data);
		}
		return false;
	}

	/**
	 * 브라우저가 foreground인지 알아본다.
	 * 
	 * @return	true - foreground 상태, false - 아니다
	 */
	public boolean isForeground() {
		return foreground;
	}

	/**
	 * foreground와 background를 설정한다.
	 * 
	 * @param foreground		true - forground 상태, false - 아니다
	 */
	public void setForeground(boolean foreground) {
		if (foreground)
			sendToForeground();
		else
			sendToBackground();
	}

	/**
	 * 전체 화면을 background로 보낸다.
	 * 
	 */
	public void sendToBackground() {
		foreground = false;
		onPause();

		if (internalWebView != null) {
			internalWebView.setOnCreateContextMenuListener(null);
		}
	}

	/**
	 * 전체 화면을 foreground로 가져온다.
	 * 
	 */
	public void sendToForeground() {
		foreground = true;
		onResume();
		if (contextMenuListener != null && internalWebView != null) {
			internalWebView.setOnCreateContextMenuListener(contextMenuListener);
		}
	}

	/**
	 * Context menu 리스너를 설정한다.
	 * 
	 * @param l					{@link View.OnCreateContextMenuListener}
	 */
	public void setContextMenuListener(View.OnCreateContextMenuListener l) {
		if (this.contextMenuListener != l) {
			contextMenuListener = l;
			if (foreground && internalWebView != null) {
				internalWebView.setOnCreateContextMenuListener(l);
			}
		}
	}

	/**
	 * 내부 웹 뷰({@link WebView})를 반환한다.
	 * 
	 * @return 반환값 		{@link WebView}
	 */
	public WebView getWebView() {
		return internalWebView;
	}

	/**
	 * BrowserView ID를 반환한다.
	 * 
	 * @return 반환값		BrowserView ID
	 */
	public String getBrowserViewID() {
		return browserViewId;
	}

	/**
	 * 브라우져 상태 변화를 감지하는 리스너를 반환한다.
	 * 
	 * @return 반환값 	{@link BrowserViewClient}
	 */
	public BrowserViewClient getBrowserViewClient() {
		return browserViewClient;
	}

	
	
	/**
	 * 브라우져 상태 변화를 감지하는 리스너를 설정한다.
	 * 
	 * @param client 리스너값			{@link BrowserViewClient}
	 */
	public void setBrowserViewClient(BrowserViewClient client) {
		
		this.browserViewClient = client;
		if (internalWebView != null) {
			internalWebView.setBrowserViewClient(client);
		}
	}
	
	/**
	 * Crome 클라이언트{@link WebChromeClient}를 반환한다.
	 * 
	 * @return 반환값		{@link WebChromeClient}
	 */
	public WebChromeClient getChromeClient() {
		return chromeClient;
	}

	/**
	 * {@link WebView}에 등록 된 Chrome {@link WebChromeClient} 설정한다.  
	 * 
	 * @param client 리스너값			{@link WebChromeClient}
	 */
	public void setWebChromeClient(WebChromeClient client) {
		if (chromeClient == null || !chromeClient.equals(client)) {
			chromeClient = client;
			if (internalWebView != null) {
				internalWebView.setWebChromeClient(chromeClient);
			}
		}
	}

	/**
	 * {@link WebView} 클라이언트{@link WebViewClient}를 반환한다.
	 * 
	 * @return 반환값		{@link WebViewClient}
	 */
	public WebViewClient getWebViewClient() {
		return webViewClient;
	}

	/**
	 * {@link WebView}에 등록 된 {@link WebViewClient}를 설정한다.  
	 * 
	 * @param client 리스너 값			{@link WebViewClient}
	 */
	public void setWebViewClient(WebViewClient client) {
		if (webViewClient != client) {
			webViewClient = client;
			if (internalWebView != null) {
				internalWebView.setWebViewClient(client);
			}
		}
	}

	/**
	 * 다운로드 리스너를 반환한다. {@link DownloadListener}
	 * 
	 * @return 반환값		{@link DownloadListener}
	 */
	public DownloadListener getDownloadListener() {
		return downloadListener;
	}

	/**
	 * 다운로드 시작이 발생한 리스너를 설정한다. 
	 * 
	 * @param listener 설정값		{@link DownloadListener}
	 */
	public void setDownloadListener(DownloadListener listener) {
		if (downloadListener != listener) {
			downloadListener = listener;
			if (internalWebView != null) {
				internalWebView.setDownloadListener(listener);
			}
		}
	}

	/**
	 * 내부 웹 뷰에서 텍스트 선택을 시작한다.
	 * 
	 */
	public void selectText() {
		BrowserUtils.selectText(internalWebView);
	}

	/**
	 * 현재 보고 있는 페이지의 Title, url을 공유한다. 
	 */
	public void sharePage() {
		if (internalWebView != null) {
			BrowserUtils.sharePage(getContext(), internalWebView.getTitle(), internalWebView.getUrl());
		}
	}
	
	/**
	 * 현재 페이지의 맨 위로 스크롤한다.
	 */
	public void gotoTop() {
		if (internalWebView != null) {
			internalWebView.loadUrl("javascript:window.scrollTo(0,0);");
		}
	}
	
	public boolean isLoading() {
		return loading;
	}
	
	void setLoading(boolean loading) {
		this.loading = loading; 
	}
	
	/**
	 * 현재 페이지를 재로딩한다.
	 * 
	 */
	public void reload() {
		if (internalWebView != null) {
			internalWebView.reload();
		}
	}

	public void stopLoading() {
		if (internalWebView != null) {
			internalWebView.stopLoading();
		}
	}
	
	/**
	 * 다음 페이지로 이동한다. 
	 * 
	 * @return 반환값	true - 다음 페이지가 로딩중이다,  false - 다음 페이지가 없다.
	 */
	public boolean goForward() {
		boolean processed = false;

		if (internalWebView != null) {
			if (internalWebView.canGoForward()) {
				internalWebView.goForward();
				processed = true;
			}
		}

		return processed;
	}

	/**
	 * 이전 페이지로 이동한다. 
	 * 
	 * @return 반환값		true - 이전 페이지를 로딩중이다,  false - 이전 페이지가 없다.
	 */
	public boolean goBack() {
		boolean processed = false;

		if (internalWebView != null) {
			if (internalWebView.canGoBack()) {
				internalWebView.goBack();
				processed = true;
			}
		}

		return processed;
	}
	
	/**
	 * BrowserView 사용이 종료 되었을 때 자원을 릴리스한다.
	 * 
	 */
	public void destroy() {
		if (internalWebView != null) {
			removeBrowserJavascriptInterface();
			internalWebView.destroy();
			destroyed = true;
		}

		SchemeManager.getInstance().finishAllSchemeActorInBrowserView(this);
	}

	/**
	 * BrowserView가 사용 종료 되었는지 확인한다.
	 * 
	 * @return 반환값		true - BrowserView가 종료되었다.  false - 종료되지 않았다.
	 */
	public boolean isDestroy() {
		return destroyed;
	}

	/**
	 * url을 내부 웹 뷰를 통해서 연다.
	 * 
	 * @param url								String, 사용자가 정의한 url
	 */
	public void loadUrl(String url) {
		loadUrl(url, (Map<String, String>)null);
	}

	/**
	 * Browser Plugin을 초기화 한다.
	 * 
	 * @param url		String, 사용자가 정의한 url
	 */
	public void initBrowserPlugin(String url) {
		if( BrowserSettingsManager.getInstance().usingBrowserPluginSupport() ) {
			if( browserPluginManager == null ) {
				browserPluginManager = new PluginManager(this, (Activity)getContext());
			}
			else {
				browserPluginManager.reinit();
			}
		}
	}
	
	/**
	 * 추가헤드로 url을 내부 웹 뷰를 통해서 연다.
	 * 
	 * @param url								String
	 * @param additionalHttpHeaders		Map<String, String>, {@link Map}
	 */
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		initBrowserPlugin(url);
		if (internalWebView != null) {
			if (!destroyed) {
				try {
					if (additionalHttpHeaders == null) {
						internalWebView.loadUrl(url);
					} else {
						internalWebView.loadUrl(url, additionalHttpHeaders);
					}
				} catch (NullPointerException e) {
					// ignore
				}
			}
		}
	}

	/**
	 * 자바스크립트 함수를 호출하는 함수(loadUrl 사용).
	 * 
	 * @param js		string, javascript
	 * 
	 */
	public void sendJavascript(String js) {
		this.internalWebView.loadUrl("javascript:window.setTimeout(function() { " + js + " }, 0);");
	}

	/**
	 * 내부 웹 뷰에 embedded title bar를 설정한다.
	 * 
	 * @param title		Embedded title view
	 * 
	 * @deprecated This method used a inner method, it's may be removed.
	 */
	@Deprecated
	public void setEmbeddedTitleBar(View title) {
		if( internalWebView != null) {
			MethodInvoker.invokeMethod(WebView.class, internalWebView, "setEmbeddedTitleBar", new Class[]{View.class}, title);
		}
	}


	/**
	 *  브라우져가 로딩바를 가졌는지 확인한다.
	 * 
	 * @return 반환값		true - 로딩바를 가지고 있다.,  false - 로딩바를 가지고 있지 않다.
	 */
	public boolean isBuiltInLoadingControl() {
		return builtInLoadingControl;
	}

	/**
	 * 로딩바 설정을 한다.
	 * 
	 * @param builtInLoadingControl		설정 값
	 * 
	 */
	public void setBuiltInLoadingControl(boolean builtInLoadingControl) {
		if (this.builtInLoadingControl != builtInLoadingControl) {
			this.builtInLoadingControl = builtInLoadingControl;
		}
	}

	/**
	 * 내부 로딩바 {@link ProgressBar}를 반환한다.
	 * 
	 * @return 반환값		Progress bar
	 */
	public ProgressBar getBuiltInLoadingControl() {
		return progressBar;
	}

	/**
	 * 로딩바의 진행 상태를 알기위한 drawable을 가져온다.
	 * 
	 * @return 반환값		 drawable
	 */
	public int getProgressDrawable() {
		if (progressDrawable <= 0) {
			progressDrawable = BrowserSettingsManager.getInstance().getProgressDrawable();
		}
		return progressDrawable;
	}

	/**
	 * 로딩바의 진행 상태를 알기위한 drawable을 설정한다.
	 * 
	 * @param progressDrawable 설정값		drawable
	 */
	public void setProgressDrawable(int progressDrawable) {
		if (this.progressDrawable != progressDrawable && progressDrawable > 0) {
			this.progressDrawable = progressDrawable;
			if (progressBar != null) {
				progressBar.setProgressDrawable(getContext().getResources().getDrawable(progressDrawable));
				progressBar.getProgressDrawable().mutate().setAlpha(200);
			}
		}
	}

	/**
	 * 브라우져 custom view가 열려있는지 확인한다.
	 * 
	 * @return 반환값		true - custom view가 열려 있다., false 닫혀 있다.
	 */
	public boolean isVisibleCustomView() {
		if (chromeClient instanceof BaseWebChromeClient) {
			return ((BaseWebChromeClient)chromeClient).isCustomViewShowing();
		}
		return false;
	}

	/**
	 * 내부 {@link WebView}의 메모리를 해제한다.
	 * 
	 */
	public void freeMemory() {
		if (internalWebView != null) {
			if (Build.VERSION.SDK_INT < 19) {
				internalWebView.freeMemory();
			} else {
				MethodInvoker.invokeMethod(WebView.class, internalWebView, "freeMemory");
			}
		}
	}

	/**
	 * child browser tree에서 parent browser를  설정한다. 
	 * 
	 * @param parent		{@link BrowserView}
	 */
	public void setParentBrowser(BrowserView parent) {
		this.parentBrowser = parent;
	}

	/**
	 * parent browser를 반환한다.
	 * 
	 * @return 반환값		{@link BrowserView}
	 */
	public BrowserView getParentBrowser() {
		return parentBrowser;
	}

	/**
	 * child browser를 tree에서 추가할 때, child browser가 부모 browser를 알 수 있게 처리한다.
	 * 
	 * @param child		{@link BrowserView}
	 */
	public void addChildBrowser(BrowserView child) {
		if ( childBrowsers == null ) {
			childBrowsers = new Vector<BrowserView>();
		}
		childBrowsers.add(child);
		child.setParentBrowser(this);
	}

	/**
	 * child browser tree를 반환 한다.
	 * 
	 * @return 반환값		{@link Vector}
	 */
	public Vector<BrowserView> getChildBrowsers() {
		return childBrowsers;
	}

	/**
	 * parent browser tree에서 browser을 제거한다.
	 * 
	 */
	public void removeFromTree() {
		if ( childBrowsers != null ) {
			for ( BrowserView bv : childBrowsers ) {
				bv.setParentBrowser(null);
			}
		}

		if (parentBrowser != null) {
			parentBrowser.childBrowsers.remove(this);
		}
	}

	/**
	 * 웹뷰의 현재  title height를 반환한다.
	 * 
	 * @return 		View title height
	 */
	public int getVisibleTitleHeight() {
		return internalWebView.getVisibleTitleHeightImpl();
	}

	/**
	 * title bar가  full 인지 확인한다. 
	 * 
	 * @return 		true - full title bar이다,  false - 아니다.
	 */
	public boolean isFullVisibleTitleBar() {
		return getVisibleTitleHeight() == internalWebView.getTitleBarHeight();
	}

	/**
	 * browser plugin manager를 반환한다. 
	 * 
	 * @return 		{@link PluginManager}
	 */
	public PluginManager getPluginManager() {
		return browserPluginManager;
	}

	/**
	 * window.addEventListener, window.removeEventListener를 감싸서
	 * devicemotion 이벤트 리스너 등록/해제 시 Shake Sensor를 켜고 끄도록 한다.
	 */
	public void handleEventListenerMethods() {
		if( internalWebView != null && !destroyed ) {

			internalWebView.loadUrl("javascript:(function () { " +
					"var beforeGlueAddEventListener = window.addEventListener; " + 
					"var beforeGlueRemoveEventListener = window.removeEventListener; " + 
					"window.addEventListener = function(n, c, b) { " + 
					"   if ((typeof n) == 'string' && n.toLowerCase() == 'devicemotion') { " + 
					"       daumShakeSensor.activateMotionSensor(); " + 
					"       beforeGlueAddEventListener('_gluedevicemotion', c, b); " + 
					"   } else { " + 
					"       beforeGlueAddEventListener(n, c, b); " +  
					"   } " + 
					"}; " +
					"window.removeEventListener = function(n, c, b) { " + 
					"   if ((typeof n) == 'string' && n.toLowerCase() == 'devicemotion') { " + 
					"       daumShakeSensor.deactivateMotionSensor(); " + 
					"       beforeGlueRemoveEventListener('_gluedevicemotion', c, b); " + 
					"   } else { " + 
					"       beforeGlueRemoveEventListener(n, c, b); " + 
					"   } " + 
					"}; " + 
					"})();");
		}
	}
	
	
	/**
	 *  페이지의 dg: meta 값들을 모아 prompt를 통해 전달하도록 요청한다.
	 */
	public void requestDaumGlueMeta() {
		if( internalWebView != null && !destroyed ) {
			internalWebView.loadUrl("javascript:(function () {\n"+
				"   var metaList = document.getElementsByTagName('meta'), values = {};\n"+
				"   for (var i = 0;i < metaList.length;i++) {\n"+ 
				"       var meta = metaList[i];\n"+ 
				"       var p = meta.getAttribute('property'), c = meta.getAttribute('content');\n"+ 
				"       if (p && c && /^dg:/.test(p)) values[p] = c;\n"+
				"   }\n"+
				"   prompt('getDaumGlueMeta', 'daumglue:'+JSON.stringify(values));\n" + 
			"})();");
		}
	}
	
	/** PhoneGap을 처리하기 위한 {@link PhoneGapAdapter}를 설정한다. */
	private void setPhoneGapAdapter(PhoneGapAdapter adapter) {
		phoneGapAdapter = adapter;
	}
	
	/** PhoneGap용 {@link WebChromeClient}를 반환한다. */
	public WebChromeClient getPhoneGapWebChromeClient() {
		return phoneGapAdapter != null ? phoneGapAdapter.webChromeClient : null;
	}
	
	/** PhoneGap용 {@link WebViewClient}를 반환한다. */
	public WebViewClient getPhoneGapWebViewClient() {
		return phoneGapAdapter != null ? phoneGapAdapter.webViewClient : null;
	}
	
	/** Phonegap 클라이언트들을 통해 초기화하고 {@link PhoneGapAdapter}를 설정한다. */
	public void setPhoneGap(WebViewClient wvc, WebChromeClient wcc) {
		setPhoneGapAdapter(new PhoneGapAdapter(wvc, wcc));
	}
	
	
	/**
	 * WebView에서 발생하는 이벤트 리스너를 반환한다.
	 * 
	 * @return	{@link WebViewEventListener}
	 * 
	 * @deprecated	이 함수는 {@link WebViewEventListener} 클래스 사용 중단과 함께 곧 사용하지 않을 예정. 
	 * 대신 {@link #getWebViewClient}, {@link #getChromeClient}를 사용할 것.
	 */
	@Deprecated
	public WebViewEventListener getWebViewEventListner() {
		return null;
	}
	
	
	/**
	 * WebView에서 발생하는 이벤트 리스너를 설정한다.
	 * 
	 * @param listener	{@link WebViewEventListener}
	 * 
	 * @deprecated	이 함수는 {@link WebViewEventListener} 클래스 사용 중단과 함께 곧 사용하지 않을 예정. 
	 * 대신 {@link #setWebViewClient}, {@link #setWebChromeClient}를 사용할 것.
	 */
	@Deprecated
	public void setWebViewEventListner(WebViewEventListener listener) {
	}
	
	/**
	 * 웹뷰의 스케일을 설정하는 함수
	 * 
	 * @param scale WebView의 스케일
	 */
	public void setWebViewScale(float scale) {
		this.webViewScale = scale;
	}
	
	public float getWebViewScale() {
		if (internalWebView != null) {
			if( webViewScale == 0 ) {
				webViewScale = internalWebView.getScale();
			}
		}
		return webViewScale;
	}

	private void initProgressBar(Context context) {
		if (builtInLoadingControl) {
			try {
				progressBar = new ProgressBar(context, null,
						android.R.attr.progressBarStyleHorizontal);
				progressBar.setId(android.R.id.progress);
				progressBar.setIndeterminate(false);

				progressBar.setBackgroundDrawable(null);
				if (progressDrawable > 0) {
					progressBar.setProgressDrawable(getResources().getDrawable(progressDrawable));
					progressBar.getProgressDrawable().mutate().setAlpha(200);
				}
				progressBar.setMax(100);
				progressBar.setVisibility(View.GONE);

				addView(progressBar, LayoutParams.FILL_PARENT, DipUtils.fromHighDensityPixel(10));
			} catch (Exception e) {
				setBuiltInLoadingControl(false);
			}
		}
	}

	private WebViewEx createInternalWebView(Context context) {
		WebViewEx webView = (WebViewEx) createWebView(context);
		webView.setId(android.R.id.content);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(true);
		if (Build.VERSION.SDK_INT < 17) {
			webView.setMapTrackballToArrowKeys(false);
		}
		webView.setVerticalScrollbarOverlay(true);
		webView.setHorizontalScrollbarOverlay(true);
		return webView;
	}

	private void initBrowserViewClient() {
		if (browserViewClient == null)
			browserViewClient = new BrowserViewClient();

		setBrowserViewClient(browserViewClient);
	}

	private void setDefaultFileDownloadListener(Context context) {
		if (this.downloadListener == null) {
			this.downloadListener = new BaseFileDownloadListener(context);
		}

		internalWebView.setDownloadListener(this.downloadListener);
	}

	private void initWebViewClient() {
		if (this.webViewClient == null) {
			this.webViewClient = new BaseWebViewClient(this);
		}

		internalWebView.setWebViewClient(this.webViewClient);
	}

	private void initWebChromeClient() {
		if (this.chromeClient == null) {
			this.chromeClient = new BaseWebChromeClient(this);
		}

		internalWebView.setWebChromeClient(this.chromeClient);
	}

	private void releaseGlueLoader() {
		if (glueLoader != null) {
			glueLoader.reset();
			glueLoader = null;
		}
	}
}
