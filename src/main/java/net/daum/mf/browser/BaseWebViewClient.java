/*
 * Routes WebView callbacks for a BrowserView. Page start and finish toggle its loading state and
 * are forwarded to the PhoneGap client when one is set. Url loads are offered in turn to the
 * scheme controller, url scheme handlers, glue actors and then external apps. SSL errors, HTTP
 * auth, form resubmission and load errors get dialogs only while the browser view is in the
 * foreground; in the background they are cancelled or resent. Load errors share a queue whose head
 * is the only dialog shown, and showNextError pops it and shows the next entry.
 */
package net.daum.mf.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AndroidRuntimeException;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.Toast;

import java.net.URISyntaxException;
import java.util.LinkedList;
import java.util.regex.Pattern;

import net.daum.mf.browser.glue.GlueActorManager;
import net.daum.mf.browser.glue.core.script.GlueLoader;
import net.daum.mf.browser.scheme.impl.SchemeRequestController;
import net.daum.mf.common.graphics.DipUtils;

public class BaseWebViewClient extends WebViewClient {
  
  private static final Pattern webUrlPattern = Pattern.compile(
      "(?i)" +                  // case-insensitive
      "((?:" +
      "http|https|file):\\/\\/" +     // scheme
      "|(?:inline|data|about|content|" +     // scheme
      "javascript):" +        // non-/-/ scheme
      ")" +
      "(.*)");                // all the rest

  /**
   * View served by this client. Its foreground flag decides whether dialogs are shown, and its
   * PhoneGap client, when non-null, receives forwarded callbacks.
   */
  BrowserView browserView;

  /**
   * Set in onPageStarted only when debugging is on; zero means no timing is pending, and
   * logLoadingTime resets it to zero after reporting.
   */
  long loadStartTime;

  // error dialog
  LinkedList<ErrorInfo> errorQueue;
  /**
   * Resend message held while a resubmission dialog is open; while it is non-null,
   * onFormResubmission resends later requests without asking again.
   */
  Message pendingMessage;
  Message pendingDontResendMessage;
  /**
   * One listener instance, attached to every error dialog built in showErrorDialog.
   */
  private DialogInterface.OnDismissListener dismissListener = new ErrorDialogDismissListener(this);

  // http auth dialog
  AlertDialog dialog;

  public BaseWebViewClient(BrowserView browserView) {
    this.browserView = browserView;
  }


  /**
   * Records visits only when the settings allow it, handing the url and the view's content
   * resolver to UpdateVisitedHistoryTask.
   */
  @SuppressLint("InlinedApi")
  @Override
  public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
    if (BrowserSettingsManager.getInstance().isUpdateVisitedHistory()) {
      ContentResolver cr = view.getContext().getContentResolver();
      new UpdateVisitedHistoryTask(this, cr, url).execute();
    }
  }

  @Override
  public void onScaleChanged(WebView view, float oldScale, float newScale) {
    super.onScaleChanged(view, oldScale, newScale);
    // Keeps the browser view's stored scale in step with the WebView's zoom.
    this.browserView.setWebViewScale(newScale);
  }

  @Override
  public void onPageStarted(final WebView view, String url, Bitmap favicon) {
    // Timing starts only in debug mode; logLoadingTime ignores a zero start.
    if (BrowserSettingsManager.getInstance().isDebugEnabled()) {
      loadStartTime = System.currentTimeMillis();
    }

    browserView.setLoading(true);

    // When a PhoneGap client is installed, it sees every page start too.
    final WebViewClient pgwvc = browserView.getPhoneGapWebViewClient();
    if (pgwvc != null) {
      pgwvc.onPageStarted(view, url, favicon);
    }

    // 웹쿠키를 동기화한다.
    CookieSyncManager.getInstance().resetSync();

  }

  @Override
  public void onPageFinished(WebView view, String url) {
    browserView.setLoading(false);

    final WebViewClient pgwvc = browserView.getPhoneGapWebViewClient();
    if (pgwvc != null) {
      pgwvc.onPageFinished(view, url);
      // After a PhoneGap page finishes with the browser view still invisible,
      // RevealWebViewRunnable is posted to the main looper with a 2000 ms delay.
      if (browserView.getVisibility() == View.INVISIBLE) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new RevealWebViewRunnable(this), 2000);
      }
    }
    logLoadingTime(view);
  }

  private void logLoadingTime(WebView view) {
    if (BrowserSettingsManager.getInstance().isDebugEnabled() && loadStartTime != 0) {
      // Whole seconds, truncated by integer division: a 2700 ms load reports 2 seconds.
      final long overLoadTime = (System.currentTimeMillis() - loadStartTime) / 1000;
      Toast.makeText(view.getContext(), String.format("browser loading time : %d seconds", overLoadTime), Toast.LENGTH_SHORT).show();
      // Reset so that a later finish without a fresh debug start shows no toast.
      loadStartTime = 0;
    }
  }

  @Override
  public void onFormResubmission(WebView view, final Message resend, final Message dontResend) {

    // if in background, just resend
    if (!browserView.isForeground()) {
      // A background view can't prompt, so the form is resent straight away.
      resendMessage(resend);
      return;
    }

    // in foreground, check if this is first message
    if (pendingMessage != null) {
      // A dialog is already pending for an earlier resubmission, so this one is resent without a
      // second dialog.
      resendMessage(resend);
      return;
    }

    // Kept in fields for the dialog listeners, which each receive this client.
    pendingMessage = resend;
    pendingDontResendMessage = dontResend;

    // show dialog confirming to resend
    AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext());
    dialog.setTitle(android.R.string.ok);
    dialog.setMessage("보려는 페이지에 이미 제출된 데이터('POSTDATA')가 있습니다. 해당 데이터를 다시 보내면 페이지의 양식에서 수행한 작업(예: 검색 또는 온라인 구매)이 반복됩니다.");
    dialog.setPositiveButton(android.R.string.ok, new ResubmitConfirmListener(this));
    dialog.setNegativeButton(android.R.string.cancel, new ResubmitCancelListener(this));
    // Cancelling the dialog (back key or outside touch) gets its own listener, separate from the
    // negative button.
    dialog.setOnCancelListener(new ResubmitDismissListener(this));
    dialog.show();
  }

  /**
   * In the foreground, KitKat and later defer to the default, versions below Honeycomb claim every
   * key, and Honeycomb through Jelly Bean fall through to false like the background case.
   */
  @Override
  public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
    // in background, key events are never overridden
    if (browserView.isForeground()) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        return super.shouldOverrideKeyEvent(view, event);
      } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        return true;
      }
    }

    return false;
  }

  @Override
  public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
    super.onUnhandledKeyEvent(view, event);
  }

  /**
   * Lets scheme handlers, glue actors or external apps handle the url; web urls are loaded by the WebView itself.
   * 
   * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView,
   *      java.lang.String)
   */
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String uriString) {
    // Assumes the WebView was created with an Activity context; any other context makes this cast
    // throw ClassCastException.
    Activity parentActivity = (Activity) view.getContext();

    // The scheme controller gets the first chance; a true result ends handling with the load
    // overridden.
    if (SchemeRequestController.isUrlLoadingOverridden(parentActivity, this.browserView, uriString))
      return true;

    // With a PhoneGap client installed, its answer is returned as-is and none of the later
    // handlers run.
    WebViewClient wvc = browserView.getPhoneGapWebViewClient();
    if (wvc != null) {
      return wvc.shouldOverrideUrlLoading(view, uriString);
    } else {
      view.getUrl();

      UrlSchemeHandlerManager manager = UrlSchemeHandlerManager.getInstance();
      // Default scheme handlers are loaded lazily, on the first url that reaches this branch.
      if (!manager.defaultHandlersLoaded) {
        manager.loadDefaultHandlers();
      }

      Uri uri = Uri.parse(uriString);
      UrlSchemeHandler urlSchemeHandler = manager.findHandler(uri);
      // A missing handler, or one returning false, leaves the url to glue actors, then to the
      // web-url check, then to external intents.
      if (urlSchemeHandler == null || !urlSchemeHandler.handleUrl(parentActivity, view, uri)) {
        final Uri glueUri = Uri.parse(uriString);
        GlueLoader glueLoader = this.browserView.getDaumGlueLoaderJavascriptInterface();
        if (glueLoader != null && GlueActorManager.getInstance().shouldHandleCustomDataAttributes(view, glueUri, glueLoader)) {
          return true;
        }

        // internal WebView Url(content:, file:, data:, about:, inline:,
        // javascript: from html source)는 여기서 처리하지 않는다.
        if (webUrlPattern.matcher(uriString).matches()) {
          // False lets the WebView load the url itself.
          return false;
        }

        // 나머지 external Url은 앱에서 처리할 수 있는 Url을 직접 로딩한다.
        Intent intent = null;
        try {
          // URI_INTENT_SCHEME also parses intent: style uris with their package, so an app that
          // can't be resolved can still be looked up in the market below.
          intent = Intent.parseUri(uriString, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException ex) {
          // Unparsable uris are left to the WebView.
          return false;
        }

        boolean loadUrl;
        // When no activity resolves the intent and it names a package, a market search for that
        // package is opened instead. Without a package, the launch below is still tried.
        if (null == parentActivity.getPackageManager().resolveActivity(intent, 0)) {
          // 처리할 앱이 없으면 마켓에서 패키지를 검색
          String pkgName = intent.getPackage();
          if (pkgName != null) {
            loadUrl = false;
            try {
              Intent marketintent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + pkgName));
              marketintent.addCategory(Intent.CATEGORY_BROWSABLE);
              parentActivity.startActivity(marketintent);
              return true;
            } catch (ActivityNotFoundException e) {
            }
            // Reached only when no activity accepts the market intent; false hands the url back to
            // the WebView.
            return loadUrl;
          }

        }

        // BROWSABLE 컴포넌트만 실행되도록 하고, intent uri로 지정된 컴포넌트는 무시한다.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Clearing the component and selector means only action, data and categories pick the
        // target, so an intent uri cannot launch a named component directly.
        intent.setComponent(null);
        intent.setSelector(null);
        try {
          // startActivityIfNeeded returns false when the current activity itself would handle the
          // intent; the WebView then keeps the url.
          loadUrl = parentActivity.startActivityIfNeeded(intent, -1);
          return loadUrl;

        } catch (ActivityNotFoundException e) {
          return false;
        }
      }
    }

    // Reached when a url scheme handler accepted the url.
    return true;
  }

  /**
   * Cancels in the background, and in the foreground also cancels when security warnings are
   * enabled; the default WebViewClient behaviour decides only when warnings are off.
   */
  @Override
  public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    // in background, just cancel
    if (!browserView.isForeground()) {
      handler.cancel();
    } else {
      if (!BrowserSettingsManager.getInstance().isShowSecurityWarnings()) {
        super.onReceivedSslError(view, handler, error);
      } else {
        handler.cancel();
      }
    }
  }


  /**
   * Queues an error dialog for the failed request and shows it while the browser is in the foreground.
   */
  @SuppressLint("NewApi")
  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    // The PhoneGap client is told of every error, before the filtering below.
    WebViewClient wvc = browserView.getPhoneGapWebViewClient();
    if (wvc != null) {
      wvc.onReceivedError(view, errorCode, description, failingUrl);
    }

    // these errors are not shown
    switch (errorCode) {
      // Host lookup, connect, bad url, unsupported scheme, file and timeout errors return before
      // queueing, so no dialog appears for them.
      case ERROR_HOST_LOOKUP:
      case ERROR_CONNECT:
      case ERROR_BAD_URL:
      case ERROR_UNSUPPORTED_SCHEME:
      case ERROR_FILE:
      case ERROR_TIMEOUT:
        return;
    }

    // The queue is created lazily and set back to null by showNextError once it is drained.
    if (errorQueue == null) {
      errorQueue = new LinkedList<ErrorInfo>();
    }// 이전 실패시 에러를 큐에 담기

    // At most one entry per error code is queued. For example, a reload that fails with the same
    // code while its dialog is still waiting adds nothing.
    for (ErrorInfo errorInfo : errorQueue) {
      if (errorInfo.code == errorCode) { // 재요청 로딩 실패 시(이미 큐에 담겼으므로 담지 않도록)
        return;
      }
    }

    String title;
    // ERROR_FILE_NOT_FOUND gets the file-problem title; every other code gets the data-connection
    // title.
    switch (errorCode) {
      case ERROR_FILE_NOT_FOUND:
        title = "파일 문제 발생";
        break;
      default:
        title = "데이터 연결에 문제 발생";
        break;
    }

    ErrorInfo errorInfo = new ErrorInfo(title, description, errorCode);
    errorQueue.addLast(errorInfo);
    // Only an entry that becomes the sole item is shown here; later ones wait for showNextError.
    // In the background the head stays queued without a dialog.
    if (errorQueue.size() == 1) {
      if (browserView.isForeground()) {
        showErrorDialog(errorInfo);
      }
    }
  }

  /**
   * Stored credentials are reused only when the handler allows it and the WebView returns exactly
   * two strings. Otherwise the user is prompted in the foreground, or the request is cancelled in
   * the background.
   */
  @Override
  public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
    String username;
    String password;

    if (handler.useHttpAuthUsernamePassword() && view != null) {
      String[] credentials = view.getHttpAuthUsernamePassword(host, realm);
      if (credentials != null && credentials.length == 2) {
        username = credentials[0];
        password = credentials[1];
      } else {
        username = null;
        password = null;
      }
    } else {
      username = null;
      password = null;
    }

    if (username != null && password != null) {
      handler.proceed(username, password);
    } else {
      // if in foreground, show dialog
      if (browserView.isForeground()) {
        // Null title, name and password with focus id 0 give the default title, empty fields and
        // focus on the name field.
        showHttpAuthentication(handler, host, realm, null, null, null, 0);
      } else {
        // cancel HTTP authentication request
        handler.cancel();
      }
    }
  }

  /**
   * HTTP authentication dialog
   */
  @SuppressLint("InlinedApi")
  protected void showHttpAuthentication(final HttpAuthHandler handler, final String hostName, final String realmName, String title, String name, String password, int focusId) {

    // inflate layout
    Context context = browserView.getContext();
    // Builds two stacked EditTexts in code. Children 0 and 1 are the name and password fields, and
    // the prefill and login listener below rely on that order.
    TableLayout layout = new TableLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setGravity(Gravity.CENTER_HORIZONTAL);
    layout.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

    EditText editText;

    editText = new EditText(context);
    editText.setHint("이름");
    editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    editText.setHorizontallyScrolling(true);
    editText.setInputType(EditorInfo.TYPE_CLASS_TEXT);

    editText.setGravity(Gravity.FILL_HORIZONTAL);
    TableLayout.LayoutParams lp = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f);
    lp.rightMargin = DipUtils.fromHighDensityPixel(30);
    lp.leftMargin = DipUtils.fromHighDensityPixel(30);
    lp.bottomMargin = DipUtils.fromHighDensityPixel(18);
    editText.setLayoutParams(lp);

    layout.addView(editText);

    editText = new EditText(context);
    editText.setHint("비밀번호");
    editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    editText.setHorizontallyScrolling(true);
    editText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);

    editText.setGravity(Gravity.FILL_HORIZONTAL);
    lp = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f);
    lp.rightMargin = DipUtils.fromHighDensityPixel(30);
    lp.leftMargin = DipUtils.fromHighDensityPixel(30);
    lp.bottomMargin = DipUtils.fromHighDensityPixel(18);
    editText.setLayoutParams(lp);

    layout.addView(editText);

    if (name != null) {
      ((EditText) layout.getChildAt(0)).setText(name);
    }
    if (password != null) {
      ((EditText) layout.getChildAt(1)).setText(password);
    }

    if (title == null) {
      // With host "example.com" and realm "Admin", the host fills the first slot and the realm the
      // second.
      title = String.format("%s의 '%s'에 로그인", hostName, realmName);
    }

    // show dialog
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(title);
    builder.setIcon(android.R.drawable.ic_dialog_alert);
    builder.setView(layout);
    builder.setPositiveButton("로그인", new LoginConfirmListener(this, (EditText) layout.getChildAt(0), (EditText) layout.getChildAt(1), hostName, realmName, handler));
    builder.setNegativeButton("취소", new LoginCancelListener(this, handler));
    builder.setOnCancelListener(new LoginDismissListener(this, handler));
    // Stored in the dialog field, replacing any earlier auth dialog reference.
    dialog = builder.create();
    Window win = dialog.getWindow();
    // Asks for the soft keyboard to be visible when the dialog shows.
    win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    dialog.show();
    // A non-zero focusId must be an id present in the dialog window; 0 focuses the name field.
    if (focusId != 0) {
      dialog.findViewById(focusId).requestFocus();
    } else {
      layout.getChildAt(0).requestFocus();
    }
  }

  /**
   * Resend message.
   */
  static void resendMessage(Message resend) {
    // Sends only a message whose getWhen() is still 0; otherwise it does nothing. An
    // AndroidRuntimeException from sendToTarget is swallowed.
    if (resend.getWhen() == 0) {
      // resend could throw AndroidRuntimeException
      try {
        resend.sendToTarget();
      } catch (AndroidRuntimeException ex) {
      }
    }
  }

  /**
   * show next error dialog in queue
   */
  private void showNextError() {
    // Removes the head entry, drops the queue once it is empty, or otherwise shows the new head.
    if (errorQueue != null) {
      errorQueue.removeFirst();
      if (errorQueue.isEmpty()) {
        errorQueue = null;
      } else {
        showErrorDialog(errorQueue.getFirst());
      }
    }
  }

  /**
   * Same queueing as onReceivedError but without its code filter: one entry per code, title chosen
   * by code, shown only when it becomes the sole entry.
   */
  private void enqueueError(int errorCode, String description) {
    if (errorQueue == null) {
      errorQueue = new LinkedList<ErrorInfo>();
    }// 이전 실패시 에러를 큐에 담기

    for (ErrorInfo errorInfo : errorQueue) {
      if (errorInfo.code == errorCode) { // 재요청 로딩 실패 시(이미 큐에 담겼으므로 담지 않도록)
        return;
      }
    }

    String title;
    switch (errorCode) {
      case ERROR_FILE_NOT_FOUND:
        title = "파일 문제 발생";
        break;
      default:
        title = "데이터 연결에 문제 발생";
        break;
    }

    ErrorInfo errorInfo = new ErrorInfo(title, description, errorCode);
    errorQueue.addLast(errorInfo);
    if (errorQueue.size() == 1) {
      if (browserView.isForeground()) {
        showErrorDialog(errorInfo);
      }
    }
  }

  /**
   * show error dialog
   */
  private void showErrorDialog(ErrorInfo errorInfo) {
    // Background calls show nothing and leave the entry queued.
    if (browserView.isForeground()) {
      try {
        Context parentContext = browserView.getContext();
        // Only an Activity context gets a dialog; any other context leaves the entry queued
        // without showing it.
        if (parentContext instanceof Activity) {
          // A finishing Activity can't host a dialog, so nothing is shown and the entry stays at
          // the head.
          if (((Activity) parentContext).isFinishing())
            return;

          AlertDialog dialog =
              new AlertDialog.Builder(browserView.getContext()).setTitle(errorInfo.title).setMessage(errorInfo.message).setPositiveButton(android.R.string.ok, null)// null
              // listener
              .create();
          dialog.setOnDismissListener(dismissListener);
          dialog.show();
        }
      } catch (Exception e) {
        // If building or showing the dialog throws, that head entry is dropped and the next queued
        // error is tried.
        showNextError();
      }
    }
  }

}
