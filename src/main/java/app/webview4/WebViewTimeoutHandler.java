/*
 * Applies a load timeout to the mail content web view held by a WebViewProgressProxy. onTimeout
 * acts only while loading is still under way: it marks the view TIMEOUT, tells the proxy's
 * listener, stops the proxy's timers and emits a finish-layout event followed by a timeout event
 * through the manager.
 */
package app.webview4;

import android.util.Log;
import app.read.load.LoadState;
import app.read.load.TimeoutController;

import app.state.LoadEvent;
import app.state.MailContentWebViewManager;

import app.util2.ViewUtils;

import net.daum.android.mail.read.view.webview.MailContentWebView;

public final class WebViewTimeoutHandler {
    public final WebViewProgressProxy presenter;

    public WebViewTimeoutHandler(WebViewProgressProxy presenter) {
        this.presenter = presenter;
    }

    public final void onTimeout() {
        WebViewProgressProxy webViewProgressProxy = this.presenter;
        MailContentWebView webViewContainer = this.presenter.webView;
        // A timeout arriving after loading finished, after the page reached 100 percent, or after
        // an earlier timeout changes nothing, so repeated calls have no further effect.
        if (webViewContainer.getState() != LoadState.TIMEOUT && webViewContainer.getState() != LoadState.LOADING_DONE && webViewContainer.getState() != LoadState.LOADING_100PER_BUT_UNFINISHED) {
            ViewUtils.logConcatenated("[webView/progress] ", webViewProgressProxy.settings.getKey(), " onTimeout", Log.VERBOSE, "WebViewProgressProxy");
            // Set before the listener and events run, so any onTimeout they trigger fails the
            // check above.
            webViewProgressProxy.webView.setState(LoadState.TIMEOUT);
            webViewProgressProxy.listener.onTimeout();
            TimeoutController timeoutController = webViewProgressProxy.progressTracker;
            timeoutController.cancelTimer();
            timeoutController.cancelAfterTimeout();
            MailContentWebViewManager mailContentWebViewManager = webViewProgressProxy.manager;
            // Finish-layout is emitted before the timeout event, so receivers see the layout
            // closed before they learn of the timeout.
            LoadEvent loadEvent = LoadEvent.EVENT_FINISH_LAYOUT;
            mailContentWebViewManager.emitEvent(loadEvent);
            LoadEvent loadEvent2 = LoadEvent.EVENT_TIMEOUT;
            mailContentWebViewManager.emitEvent(loadEvent2);
        }
    }
}
