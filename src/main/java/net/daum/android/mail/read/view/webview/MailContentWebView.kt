/*
 * A WebView for mail bodies that works out its own layout height and scale from a size proxy and
 * its load progress from a progress proxy. setWebViewClient creates both proxies and registers
 * them as client listeners. setWebChromeClient then hands the progress proxy to a
 * ProgressWebChromeClient, so the order of these two calls matters. Touch handling passes
 * horizontal drags over to the parent scroller and tracks pinch zoom through the size proxy's
 * zoomMode. resetLayout, clearLoadState and destroy take the view back to READY, with each one
 * going further in dropping listeners and proxies.
 */
package net.daum.android.mail.read.view.webview

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.viewpager2.widget.ViewPager2
import app.folder.AppExecutor
import app.folder.AppUtils
import org.jsoup.Jsoup
import org.jsoup.safety.Safelist
import app.mail.loader.WebViewImageState
import app.read.load.CommonWebViewClient
import app.read.load.LoadParam
import app.read.load.LoadState
import app.read.load.PagerLocker
import app.state.MailContentWebViewManager
import app.ui.Logger2
import app.util3.MailUtils
import app.view.animation.findRootViewGroup
import app.view.animation.toPairOrNull
import app.webview3.ProgressWebChromeClient
import app.webview4.SizeProxyAction
import app.webview4.TouchEventListener
import app.webview4.WebViewProgressProxy
import app.webview4.WebViewTouchHandler
import kotlin.properties.Delegates
import listener.LongClickListener
import net.daum.android.mail.R
import net.daum.android.mail.common.view.ReadScrollView
import net.daum.android.mail.read.view.webview.component.delegator.WebViewSizeProxy

class MailContentWebView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = android.R.attr.webViewStyle
) : WebView(context, attrs, defStyleAttr), TouchEventListener {
  companion object {
    const val TAG = "MailContentWebView"

    /**
     * The read pager holding this web view, looked up through its ancestors.
     */
    @JvmStatic
    fun readPagerOf(webView: MailContentWebView): ViewPager2? = webView.readPager
  }

  /**
   * Handles horizontal-drag handoff and pager locking. onTouchEvent uses its down point, slop and
   * takeover flag.
   */
  private val webViewTouchHandler = WebViewTouchHandler(this, PagerLocker(this))

  // 기타
  var originalData: String? = null
  /**
   * Defaults until a caller replaces them. preLoading is passed to the size proxy when it picks a
   * height or scale.
   */
  var loadParam = LoadParam().apply {
    readSize = 1
    preLoading = false
    webViewAllowImageState = WebViewImageState.ALLOW
    tempLightModeTheme = false
  }
  /**
   * While touch exploration is on, loadDataWithBaseURL replaces this with the body's plain text.
   */
  var loadingLabel = "webview loading"  // for 접근성

  // 콜백인터페이스
  var mailWebViewClientListener: CommonWebViewClient? = null
  var mailWebChromeClientListener: ProgressWebChromeClient? = null
  var webViewSizeProxy: WebViewSizeProxy? = null

  var state: LoadState by Delegates.observable(LoadState.READY) { _, _, _ -> }

  private var webViewProxy: WebViewProgressProxy? = null

  /**
   * Taken from the size proxy's view model key. It falls back to a fixed marker when there is no
   * proxy yet.
   */
  private val logPrefix: String
    get() = webViewSizeProxy?.webViewManager?.viewModel?.getKey() ?: "[prefix-nil]"

  /**
   * Each of these ancestor lookups runs again on every access, so they reflect the current view
   * tree.
   */
  private val readPager: ViewPager2?
    get() = findRootViewGroup { it is ViewPager2 } as? ViewPager2

  private val readScrollView: ReadScrollView?
    get() = findRootViewGroup { it is ReadScrollView } as? ReadScrollView

  private val webViewWrapper: RelativeLayout?
    get() = findRootViewGroup { it is RelativeLayout } as? RelativeLayout

  init {
    isVerticalScrollBarEnabled = false
    isHorizontalScrollBarEnabled = false
  }

  /**
   * Compares against the current laid-out height, not layoutParams. Equal values are logged and
   * ignored.
   */
  fun changeLayoutHeight(height: Int) {
    if (this.height != height) {
      Logger2.verbose(TAG, "[webview/height] $logPrefix changeLayoutHeight = $height")
      val layoutParams = this.layoutParams
      layoutParams.height = height
      this.layoutParams = layoutParams
      // The wrapper ancestor gets the same height so it does not clip or pad the web view.
      val wrapper = webViewWrapper
      if (wrapper != null) {
        val wrapperLayoutParams = webViewWrapper?.layoutParams
        wrapperLayoutParams?.height = height
        wrapper.layoutParams = wrapperLayoutParams
      }
      webViewWrapper?.requestLayout()
    } else {
      Logger2.verbose(TAG, "[webview/height] $logPrefix changeLayoutHeight ignored = $height")
    }
  }

  /**
   * Example: a base height of 1200 while the view model is loading gives 1300. Once loading ends
   * it gives 1200.
   */
  fun getLastLoadedHeight(): Int {
    val baseHeight = getBaseHeightByState()
    // Extra height while the mail is still loading
    return baseHeight + if (mailWebViewClientListener?.webViewManager?.viewModel?.loading == true) 100 else 0
  }

  /**
   * Example: a 1080 px scroll view with 48 px padding on each side gives 984. With no scroll view,
   * the result goes negative.
   */
  fun getLayoutWidth(): Int {
    val paddingMagin = context?.resources?.getDimensionPixelSize(R.dimen.read_left_padding) ?: 0
    return (readScrollView?.width ?: 0) - paddingMagin * 2
  }

  fun getLoadingProgress(): Int {
    return webViewProxy?.progress ?: 0
  }

  /**
   * Never reports more than the proxy's last scale. Example: a real scale of 1.5 with lastScale
   * 1.2 returns 1.2. A null or 0 lastScale returns the real scale.
   */
  override fun getScale(): Float {
    val scale = webViewSizeProxy?.lastScale
    val realScale = super.getScale()
    return if (scale == null || scale == 0f) realScale else realScale.coerceAtMost(scale)
  }

  fun getScaledContentHeight(): Int {
    return scaledHeightOf(scale)
  }

  /**
   * Example: a last loaded height of 1300 at scale 0.8 gives 1040, truncated toward zero.
   */
  fun scaledHeightOf(scale: Float): Int {
    val scaledHeight = (getLastLoadedHeight() * scale).toInt()
    Logger2.verbose(
      TAG,
      "[webview/height] $logPrefix getScaledContentHeight state:$state baseHeight:${getBaseHeightByState()}] scale:$scale scaledHeight=$scaledHeight"
    )
    return scaledHeight
  }

  override fun getContentWidth(): Int {
    return computeHorizontalScrollRange()
  }

  /**
   * There is a 10% margin. Example: a layout width of 984 needs a scroll range above 1082.4, so
   * 1100 is scrollable and 1050 is not.
   */
  fun isHorizontallyScrollable(): Boolean {
    return computeHorizontalScrollRange() > (getLayoutWidth() * 1.1)
  }

  /**
   * An empty data string reloads the stored originalData. It throws when neither is available.
   */
  override fun loadDataWithBaseURL(baseUrl: String?, data: String, mimeType: String?, encoding: String?, historyUrl: String?) {
    val body = data.takeIf { it.isNotEmpty() } ?: (originalData ?: throw IllegalArgumentException("need body data"))
    if (MailUtils.isTouchExplorationActive(context)) {
      // An empty Safelist strips every tag. If cleaning fails, the raw body is used as the label.
      val cleanHtml = try {
        AppUtils.fromHtml(Jsoup.clean(body, Safelist())).toString()
      } catch (e: Exception) {
        body
      }
      loadingLabel = cleanHtml
        .replace("\r\n", " ")
        .replace("\n", " ")
    }
    // Stored before loading so that a later call with empty data repeats this body.
    originalData = body
    super.loadDataWithBaseURL(baseUrl, body, mimeType, encoding, historyUrl)
  }

  /**
   * Drops back to height 0 and READY so the next load measures from scratch, not from the previous
   * mail's height.
   */
  fun resetLayout() {
    Logger2.printLog(Log.VERBOSE, TAG, "[webview] reset")
    Logger2.printLog(Log.VERBOSE, TAG, "[webview/height] resetHeight")
    webViewSizeProxy?.reset()
    // Start again from height 0 instead of the last loaded height.
    changeLayoutHeight(0)
    webViewProxy?.reset()
    webViewSizeProxy?.reset()
    state = LoadState.READY
  }

  /**
   * Detaches both proxies and the chrome client. Height, scale and progress then read 0 until
   * setWebViewClient runs again.
   */
  fun clearLoadState() {
    state = LoadState.READY
    webViewProxy?.reset()
    webViewSizeProxy?.reset()
    mailWebViewClientListener?.listeners?.clear()
    mailWebChromeClientListener?.listener = null
    webChromeClient = null
    originalData = null
    webViewProxy = null
    webViewSizeProxy = null
    loadingLabel = ""
  }

  /**
   * Steps run in order: detach from parent, load a blank page, remove children, clear load state,
   * then destroy. Failures to detach or remove are logged and do not stop teardown.
   */
  override fun destroy() {
    try {
      (this.parent as? ViewGroup)?.removeView(this)
    } catch (e: Throwable) {
      Logger2.error("extension", "tryIgnore", e)
    }
    loadUrl("about:blank")
    try {
      removeAllViews()
    } catch (e: Throwable) {
      Logger2.error("extension", "tryIgnore", e)
    }
    clearLoadState()
    super.destroy()
  }

  /**
   * Returns 0 when no size proxy is attached.
   */
  fun getBaseScaleByState(): Float {
    return webViewSizeProxy?.scaleOf(state, loadParam.preLoading) ?: 0f
  }

  private fun getBaseHeightByState(): Int {
    return webViewSizeProxy?.heightOf(state, loadParam.preLoading) ?: 0
  }

  fun setMailCustomImageLongClickAction(longClickAction: (String) -> Boolean) {
    Logger2.info(TAG, "[webview] setMailCustomImageLongClickAction")
    this.isLongClickable = true
    this.setOnLongClickListener(LongClickListener(longClickAction, 1))
  }

  /**
   * Blocking also bypasses the cache, so cached resources are not used. The cache is cleared on
   * every call.
   */
  fun setNetworkBlocked(blocked: Boolean) {
    Logger2.info(TAG, "[webview] blockNetworkLoads block:$blocked")
    settings.cacheMode = if (blocked) {
      WebSettings.LOAD_NO_CACHE
    } else {
      WebSettings.LOAD_DEFAULT
    }
    this.settings.blockNetworkLoads = blocked
    this.clearCache(true)
  }

  /**
   * Each call creates new proxies bound to this manager. These become the listeners that size and
   * progress queries use.
   */
  fun setWebViewClient(webViewManager: MailContentWebViewManager, client: CommonWebViewClient) {
    webViewSizeProxy = WebViewSizeProxy(this, webViewManager)
    webViewProxy = WebViewProgressProxy(this, webViewManager)
    // Re-adding moves each proxy to the end of the listener list
    if (client.listeners.contains(webViewProxy!!)) {
      client.listeners.remove(webViewProxy!!)
    }
    client.listeners.add(webViewProxy!!)
    if (client.listeners.contains(webViewSizeProxy!!)) {
      client.listeners.remove(webViewSizeProxy!!)
    }
    client.listeners.add(webViewSizeProxy!!)
    super.setWebViewClient(client)
    mailWebViewClientListener = client
  }

  /**
   * Only a ProgressWebChromeClient gets the progress proxy. It gets null if setWebViewClient has
   * not run yet.
   */
  override fun setWebChromeClient(client: WebChromeClient?) {
    if (client is ProgressWebChromeClient) {
      client.listener = webViewProxy
      mailWebChromeClientListener = client
    }
    super.setWebChromeClient(client)
  }

  override fun onTouchEvent(event: MotionEvent?): Boolean {
    var consume: Boolean? = null
    // A multi-touch gesture over the read scroll view skips drag handling and takes the pinch-zoom
    // path below.
    val isMultiTouchInScroller = (event toPairOrNull readScrollView) != null && event!!.pointerCount > 1
    val zoom2ProxyLayout = webViewSizeProxy
    // zoomMode 1 means a pinch zoom is in progress
    if (!isMultiTouchInScroller && (zoom2ProxyLayout == null || zoom2ProxyLayout.zoomMode != 1)) {
      if (isHorizontallyScrollable()) {
        val superDispatchEvent: (MotionEvent?) -> Boolean = { super.onTouchEvent(it) }
        val touchHandler = webViewTouchHandler
        val webView = touchHandler.webView
        if (webView.isHorizontallyScrollable()) {
          val sizeProxy = webView.webViewSizeProxy
          if (sizeProxy == null || sizeProxy.zoomMode != 1) {
            when (event?.actionMasked) {
              // Records where the drag started and clears any earlier takeover.
              MotionEvent.ACTION_DOWN -> {
                touchHandler.recordDownPoint(event!!)
                touchHandler.moveAtParentScroller = false
              }

              // Example: from a down point of (100,100) to (103,104) the distance is 5. With a
              // larger touchSlop the web view keeps the event.
              MotionEvent.ACTION_MOVE -> {
                val downPoint = touchHandler.downPoint
                val movePoint = PointF(event!!.rawX, event.rawY)
                val pow = Math.pow((movePoint.x - downPoint.x).toDouble(), 2.0)
                val distance = Math.sqrt(Math.pow((movePoint.y - downPoint.y).toDouble(), 2.0) + pow)
                val moveAtParentScroller = touchHandler.moveAtParentScroller
                if (moveAtParentScroller || distance > touchHandler.touchSlop) {
                  Logger2.printLog(Log.VERBOSE, TAG, "[webview/move] move moveAtParentScroller=$moveAtParentScroller")
                  if (!touchHandler.moveAtParentScroller) {
                    touchHandler.moveAtParentScroller = true
                    // Cancel the web view's own gesture once the parent scroller takes over
                    val cancelEvent = MotionEvent.obtain(event)
                    // Keeps the pointer index but turns the event into a cancel, so the WebView
                    // ends its own gesture.
                    cancelEvent.action = (event.actionIndex shl MotionEvent.ACTION_POINTER_INDEX_SHIFT) or MotionEvent.ACTION_CANCEL
                    consume = superDispatchEvent(cancelEvent)
                  } else {
                    consume = true
                  }
                }
              }

              // Releases the pager lock and clears the down point. If the parent had taken over,
              // the WebView also gets a cancel.
              MotionEvent.ACTION_UP -> {
                touchHandler.callback.lockPager(false)
                touchHandler.downPoint = PointF(0f, 0f)
                if (touchHandler.moveAtParentScroller) {
                  touchHandler.moveAtParentScroller = false
                  val cancelEvent = MotionEvent.obtain(event!!)
                  cancelEvent.action = (event.actionIndex shl MotionEvent.ACTION_POINTER_INDEX_SHIFT) or MotionEvent.ACTION_CANCEL
                  consume = superDispatchEvent(cancelEvent)
                }
                Logger2.printLog(Log.VERBOSE, TAG, "[webview/move] up consume=$consume")
              }

              else -> {
                Logger2.printLog(Log.DEBUG, TAG, "[webview/move] else event ${event?.actionMasked}")
              }
            }
          }
        }
      }
      // When no branch set consume, the event goes to the normal WebView handling.
      return consume ?: super.onTouchEvent(event)
    }
    // Pinch path. Once loaded, zoomMode goes to 1 and the parent is told once not to intercept.
    // Before loading, the event is consumed.
    val sizeProxy = webViewSizeProxy
    if (sizeProxy != null) {
      val webView = sizeProxy.webView
      if (webView.state.isLoaded()) {
        if (sizeProxy.zoomMode != 1) {
          webView.parent.requestDisallowInterceptTouchEvent(true)
        }
        sizeProxy.zoomMode = 1
      } else {
        Logger2.printLog(Log.WARN, "CommonWebviewClient", "${sizeProxy.logPrefix()} not loaded state")
        consume = true
      }
      // On release, zoomMode moves to 2 and SizeProxyAction kind 1 runs 100 ms later on the main
      // thread.
      if (event != null && event.actionMasked == MotionEvent.ACTION_UP && sizeProxy.zoomMode == 1) {
        sizeProxy.zoomMode = 2
        AppExecutor.runMainDelayed(100L, SizeProxyAction(sizeProxy, 1))
      }
    }
    return consume ?: super.onTouchEvent(event)
  }

  /**
   * Down and up notifications go straight to the touch handler, apart from onTouchEvent.
   */
  override fun onTouchDown(ev: MotionEvent) {
    webViewTouchHandler.onTouchDown(ev)
  }

  override fun onTouchUp(ev: MotionEvent) {
    webViewTouchHandler.onTouchUp(ev)
  }
}
