/*
 * WebChromeClient for a BrowserView that handles full-screen video, the built-in loading bar,
 * pop-up windows, storage quota, file pickers, geolocation prompts, console logging and a
 * JavaScript prompt bridge. Several callbacks first check browser.isForeground() and back out when
 * the view is in the background. Full-screen video works as a pair. onShowCustomView puts the
 * video in a FullscreenHolder on the activity's decor view and hides the WebView, and
 * onHideCustomView undoes this, with customView, fullscreenContainer and customViewCallback
 * carrying the state between them. File choosing is also a pair: a chooser starts an activity with
 * request code 4, and the host activity must pass its result to onActivityResult, which answers
 * the page and clears both upload fields. Prompts whose default value starts with "daumglue:" and
 * whose message is "getDaumGlueMeta" are parsed as JSON into a map for the view client and a
 * subclass hook.
 */
package net.daum.mf.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;

import net.daum.mf.browser.impl.UploadHandler;
import net.daum.mf.common.graphics.DipUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * browser is package-visible and is non-null once construction succeeds; every other field starts
 * null and is filled by the callbacks that need it.
 */
public class BaseWebChromeClient extends WebChromeClient {
    private static final String TAG = "BaseWebChromeClient";

    /**
     * value callback object for file chooser
     */
    private ValueCallback<Uri> fileUploadCallback;
    
    /**
     * upload handler object
     */
    private UploadHandler uploadHandler;
    
    /**
     * full screen container for video 
     */
    private FullscreenHolder fullscreenContainer;
    
    /**
     * custom video view
     */
    private View customView;
    
    /**
     * custom video view callback
     */
    private CustomViewCallback customViewCallback;
    
    /**
     * Dialog for prompt ..
     */
    private AlertDialog promptDialog;
    
    /**
     * browser view 
     */
    BrowserView browser;
    
    /**
     * 
     * @param browser BrowserView
     */
    public BaseWebChromeClient(BrowserView browser) {
        this.browser = browser;
        // Rejecting null here lets the callbacks below use browser without checking it first.
        if (browser == null) {
            throw new IllegalArgumentException("browser is null");
        }
    }
    
    @Override
    public Bitmap getDefaultVideoPoster() {
        Log.d(TAG, "getDefaultVideoPoster");
        
        int id = BrowserSettingsManager.getInstance().getVideoPoster();
        // A resource id of zero or less means no poster is configured, so the platform default is
        // returned.
        if (id <= 0) {
            return super.getDefaultVideoPoster();
        } else {
            // Decodes the resource on every call; BitmapFactory returns null when the resource is
            // not a decodable image.
            Bitmap poster = BitmapFactory.decodeResource(browser.getResources(), id);
            return poster;
        }
    }
    
    @Override
    public View getVideoLoadingProgressView() {
        Log.d(TAG, "getVideoLoadingProgressView");
        
        // In the background no loading view is supplied at all.
        if (!browser.isForeground()) return null;
        
        /**
         * Linear layout로 grouping 
         */
        Context context = browser.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setGravity(Gravity.CENTER);
        
        /**
         * create ProgressBar
         */
        ProgressBar bar = new ProgressBar(context);
        // The standard progress id lets callers find the bar inside the returned layout with
        // findViewById.
        bar.setId(android.R.id.progress);
        layout.addView(bar, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        
        /**
         * create TextView
         */
        TextView text = new TextView(context);
        text.setPadding(0, DipUtils.fromHighDensityPixel(8), 0, 0);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setText("동영상 로드 중...");
        text.setTextColor(Color.WHITE);
        layout.addView(text, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        
        return layout;
    }

    /**
     * 비디오 보기
     * @param view -- video가 보여져야할 view
     * @param callback -- video ended 되었을 때 호출되어져야하는 event에 대한 callback
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        Log.d(TAG, "onShowCustomView");
        
        // Assumes the BrowserView was built with an Activity context, and passes that activity's
        // current requested orientation on to the three-argument variant.
        Activity activity = (Activity)browser.getContext();
        if (activity != null) {
            onShowCustomView(view, activity.getRequestedOrientation(), callback);
        }
    }
    
    /**
     * 비디오 보기
     * @param view --  video가 보여져야할 view
     * @param requestedOrientation --   orientation. 기기의 방향과 관계 없이 App에서 화면 방향을 고정하고 싶을 때 설정할 수 있는 값. It should be one of the SCREEN_ORIENTATION values.
     * @param callback -- video ended 되었을 때 호출되어져야하는 event에 대한 callback
     */
    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        Log.d(TAG, "onShowCustomView-API(14)");
        
        // In the background the request is dropped, and the callback is neither kept nor told to
        // hide.
        if (!browser.isForeground()) return;
        
        // A second show while a custom view is already visible is refused: the new callback is
        // told to hide at once, and the current video stays in place.
        if (customView != null && browser.isVisibleCustomView()) {
            callback.onCustomViewHidden();
            return;
        }

        Activity activity = (Activity)browser.getContext();
        Window window = activity.getWindow();
        // The decor view is cast to FrameLayout so the holder can be layered over the whole
        // window, above the app's content.
        FrameLayout decorView = (FrameLayout) window.getDecorView();
        
        fullscreenContainer = new FullscreenHolder(activity);
        fullscreenContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
                FrameLayout.LayoutParams.MATCH_PARENT));
        decorView.addView(fullscreenContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
                FrameLayout.LayoutParams.MATCH_PARENT));

        // These fields are what onHideCustomView reads to remove the holder and answer the
        // callback.
        customView = view;
        setFullscreen(window, true);
        // The WebView is only made invisible, not removed, so hiding the custom view just makes it
        // visible again.
        browser.getWebView().setVisibility(View.INVISIBLE);
        customViewCallback = callback;
    }
    
    /**
     * custom view이 보여지고 있는지 여부
     * @return whether to be showing custom view
     */
    public boolean isCustomViewShowing() {
        // Follows customView alone, so it stays true from a show until the matching hide, whatever
        // browser.isVisibleCustomView reports.
        return customView != null;
    }

    @Override
    public void onHideCustomView() {
        Log.i(TAG, "onHideCustomView");
        
        // Runs before the null check, so a hide with no custom view still restores the WebView.
        browser.getWebView().setVisibility(View.VISIBLE);
        if (customView != null) {
            try {
                Activity activity = (Activity)browser.getContext();
                Window window = activity.getWindow();
                
                // Runs while customView is still set, so setFullscreen resets system UI on the
                // video view rather than on the content view.
                setFullscreen(window, false);
                FrameLayout decorView = (FrameLayout) window.getDecorView();
                decorView.removeView(fullscreenContainer);
                fullscreenContainer = null;
                customView = null;
                
                // API 19 이상에서는 callback을 호출하지 않고 버린다
                if (Build.VERSION.SDK_INT >= 19) {
                    customViewCallback = null;
                } else {
                    // If no callback was saved, the NullPointerException handler below logs it,
                    // after the view state has already been cleared.
                    customViewCallback.onCustomViewHidden();
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, null, e);
            } catch (NullPointerException e) {
                Log.e(TAG, null, e);
            }
        }
    }
    
    /**
     * Adds or clears FLAG_FULLSCREEN and FLAG_KEEP_SCREEN_ON together; the change takes effect
     * only through setAttributes at the end.
     */
    protected void setFullscreen(Window window, boolean fullscreen) {
        WindowManager.LayoutParams params = window.getAttributes();
        if (fullscreen) {
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        } else {
            // The and-not clears just these two bits and leaves every other window flag as it was.
            params.flags &=~(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // On API 14 and later, system UI visibility is reset on the custom view if there is
            // one, and otherwise on the content view found through the browser.
            if (Build.VERSION.SDK_INT >= 14) {
                if (customView != null) {
                    customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                } else {
                    View decorView = (View)browser.findViewById(android.R.id.content);
                    if (decorView != null) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            }
        }
        window.setAttributes(params);
    }
    
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // built-in progressbar 갱신
        if (browser.isBuiltInLoadingControl()) {
            ProgressBar progressBar = browser.getBuiltInLoadingControl();
            if (progressBar != null) {
                // At 100 the bar is hidden. Below 100 it is shown again only while in the
                // foreground, yet its value is updated either way.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (browser.isForeground() 
                        && progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }
        }
        
        /**
         * sync cookies once the page has finished loading
         */
        if (newProgress == 100) {
            CookieSyncManager.getInstance().sync();
        }
        
        /**
         * KitKat 이상에서 titlebar가 고정되지 않았으면 1초 뒤 titlebar 처리
         */
        if (Build.VERSION.SDK_INT >= 19) {
            if (newProgress == 100) {
                if (!BrowserSettingsManager.getInstance().isFixedTitleBar()) {
                    if (view instanceof KitKatWebView) {
                        // The runnable gets this client and the WebView, and runs through the
                        // browser view's message queue after the delay.
                        browser.postDelayed(new KitKatTitleBarRunnable(this, view), 1000L);
                    }
                }
            }
        }
    }
    
    /**
     * Repeats the KitKat branch of onProgressChanged, with the WebView and the progress passed in
     * as arguments.
     */
    private void postTitleBarFix(WebView webView, int newProgress) {
        if (Build.VERSION.SDK_INT >= 19) {
            if (newProgress == 100) {
                if (!BrowserSettingsManager.getInstance().isFixedTitleBar()) {
                    if (webView instanceof KitKatWebView) {
                        browser.postDelayed(new KitKatTitleBarRunnable(this, webView), 1000L);
                    }
                }
            }
        }
    }
    
    @SuppressWarnings("unused")
    private void updateBuiltInLoadingProgress(int progress) {
        ProgressBar progressBar = browser.getBuiltInLoadingControl();
        if (progressBar != null) {
            if (progress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (browser.isForeground() && progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(progress);
            }
            
        }
    }
    
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        Log.d(TAG, "onCreateWindow");
        
        // Returning false in the background tells WebView that no window was created.
        if (!browser.isForeground()) return false;
        
        // A pop-up without a user gesture still returns true, but resultMsg is never sent, so no
        // new window opens.
        if (isUserGesture) {
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            
            BrowserViewClient client = browser.getBrowserViewClient();
            if (client != null) {
                // The client builds the BrowserView for the new window; null ends with false
                // before the transport is filled.
                BrowserView newBrowserView = client.onCreateBrowserView(view, transport);
                if (newBrowserView == null) return false;
                
                // The client may hand back this same browser; only a different view is registered
                // as a child.
                if (!newBrowserView.equals(browser)) {
                    browser.addChildBrowser(newBrowserView);
                }
                
                // The transport carries the new WebView back to WebView once resultMsg is sent
                // below.
                transport.setWebView(newBrowserView.getWebView());
            }
            
            // Sent even when there is no BrowserViewClient, in which case the transport holds no
            // WebView.
            resultMsg.sendToTarget();
        }
        
        return true;
    }
    
    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, 
            long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // The quota decision is left to the shared web storage size manager, which gets the
        // browser's context and the updater.
        BrowserSettingsManager.getInstance().getWebStorageSizeManager()
            .onExceededDatabaseQuota(browser.getContext(), url, databaseIdentifier, 
                    currentQuota, estimatedSize, totalUsedQuota, quotaUpdater);
    }
    
    @Override
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        BrowserSettingsManager.getInstance().getWebStorageSizeManager()
            .onReachedMaxAppCacheSize(browser.getContext(), requiredStorage, quota, quotaUpdater);
    }
    
    /**
     * Stores uploadMsg and opens a picker for any content type with request code 4. While an
     * earlier callback is still waiting, a new call does nothing, and its uploadMsg never gets an
     * answer.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        Log.d(TAG, "openFileChooser");
        
        if (!browser.isForeground()) {
            // Answering null in the background still completes the page's pending request, with no
            // file.
            uploadMsg.onReceiveValue(null);
            return;
        }
        
        if(fileUploadCallback == null) {
            fileUploadCallback = uploadMsg;
            
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            Intent intentResult = Intent.createChooser(intent, "업로드할 파일 선택");
            ((Activity) browser.getContext()).startActivityForResult(intentResult, 4);
        }
    }
    
    /**
     * openFileChooser with accept type
     * @param uploadMsg -- 이미 처리된 response data object
     * @param acceptType -- contents Type -- file contents accept type
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        Log.d(TAG, "openFileChooser for ICS");
        
        if (!browser.isForeground()) {
            uploadMsg.onReceiveValue(null);
            return;
        }
        
        // Each call builds a new UploadHandler and replaces any earlier one; onActivityResult
        // sends code 4 to it first.
        uploadHandler = new UploadHandler((Activity)browser.getContext());
        uploadHandler.openFileChooser(uploadMsg, acceptType);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        Log.d(TAG, "openFileChooser for jellybean");

        if (!browser.isForeground()) {
            uploadMsg.onReceiveValue(null);
            return;
        }
        
        uploadHandler = new UploadHandler((Activity)browser.getContext());
        // Same flow as the two-argument variant, with the capture hint passed on to the handler.
        uploadHandler.openFileChooser(uploadMsg, acceptType, capture);
    }

    /**
     *  file upload 처리 후, 호출되어짐. <Br>
     * @param requestCode -- request code
     * @param intent -- file data selected
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "onActivityResult");
        
        boolean result = false;
        // Only request code 4 is handled, and true means the result was consumed; other codes
        // return false and change nothing.
        switch(requestCode) {
            case 4: {
                // The UploadHandler takes priority over the single-argument callback when both are
                // set.
                if(uploadHandler != null) {
                    uploadHandler.onResult(resultCode, intent);
                    result = true;
                } else if (fileUploadCallback != null) {
                    // A missing intent or any result other than RESULT_OK gives null, so
                    // RESULT_CANCELED sends null to the page.
                    Uri result2 = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                    fileUploadCallback.onReceiveValue(result2);
                    result = true;
                }
                // Both fields are cleared after any code-4 result, so the next chooser call can
                // start fresh.
                fileUploadCallback = null;
                uploadHandler = null;
                break;
            }
        }
        return result;
    }
    
    @Override
    public void onGeolocationPermissionsHidePrompt() {
        Log.d(TAG, "onGeolocationPermissionsHidePrompt");
        if (promptDialog != null) {
            if (promptDialog.isShowing()) {
                promptDialog.dismiss();
            }
            promptDialog = null;
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        Log.d(TAG, "onGeolocationPermissionsShowPrompt");
        
        // An open prompt is dismissed and dropped before a new one is built, so at most one
        // geolocation dialog exists at a time.
        if (promptDialog != null) {
            if (promptDialog.isShowing()) {
                promptDialog.dismiss();
            }
            promptDialog = null;
        }
        
        Context context = browser.getContext();
        Uri uri = Uri.parse(origin);
        String scheme = uri.getScheme();
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(String.format("%s(이)가 현재 위치 정보를 사용하고자 합니다.", 
                "http".equals(scheme) ? origin.substring(7) : origin));
        
        // One listener instance serves both buttons, and a back-press cancel goes to a separate
        // listener; both get this client, the callback and the origin.
        DialogInterface.OnClickListener okCallbackListener = new GeolocationPromptClickListener(this, callback, origin);
        builder.setNegativeButton("취소", okCallbackListener);
        builder.setPositiveButton("승인", okCallbackListener);
        builder.setOnCancelListener(new GeolocationPromptCancelListener(this, callback, origin));
        
        // The dialog is kept so a later hide or show can dismiss it.
        promptDialog = builder.create();
        promptDialog.show();
    }
    
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Joined as "Console: message source:line", for example "Console: oops a.js:12".
        String message = "Console: " + consoleMessage.message() + " " 
                            + consoleMessage.sourceId() + ":" 
                            + consoleMessage.lineNumber();
        // Each console level is logged at the matching Log level, and returning true marks the
        // message as handled.
        switch (consoleMessage.messageLevel()) {
            case TIP: {
                Log.v(TAG, message);
                break;
            }
            case LOG: {
                Log.i(TAG, message);
                break;
            }
            case WARNING: {
                Log.w(TAG, message);
                break;
            }
            case ERROR: {
                Log.e(TAG, message);
                break;
            }
            case DEBUG: {
                Log.d(TAG, message);
                break;
            }
        }
        return true;
    }
    
    @Override
    @Deprecated
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        // The legacy variant logs every message at debug level.
        Log.d(TAG, "Console: " + message + " " + sourceID +  ":" + lineNumber);
    }
    
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (browser == null) return super.onJsPrompt(view, url, message, defaultValue, result);
    
        // A PhoneGap chrome client, when set, takes over all prompts, daumglue ones included.
        WebChromeClient client = browser.getPhoneGapWebChromeClient();
        if (client != null) {
            return client.onJsPrompt(view, url, message, defaultValue, result);
        }
        
        /**
         * daumglue meta parsing
         */
        if (defaultValue != null && defaultValue.startsWith("daumglue:")) {
            if (message != null && message.equals("getDaumGlueMeta")) {
                // Drops the 9-character "daumglue:" prefix, so "daumglue:{"a":"1"}" leaves
                // {"a":"1"}.
                String json = defaultValue.substring(9);
                Log.d(TAG, "daumglue json : " + json);

                HashMap<String, String> map = new HashMap<String, String>();
                // A parse error is only logged, and the map keeps whatever keys were put before
                // the failure, possibly none.
                try {
                    JSONObject object = new JSONObject(json);
                    Iterator<String> iterator = object.keys();
                    while(iterator.hasNext()) {
                        String key = iterator.next();
                        // getString turns values that are not strings into text, so a number 3 is
                        // stored as "3".
                        String value = object.getString(key);
                        map.put(key, value);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "json error : " + e);
                } catch (ClassCastException e) {
                    Log.e(TAG, "casting error : " + e);
                } catch (Exception e) {
                    Log.e(TAG, "error : " + e);
                }

                BrowserViewClient viewClient = browser.getBrowserViewClient();
                if (viewClient != null) {
                    // An empty map reaches the view client as null, while the hook below always
                    // gets the map itself, empty or not.
                    if (map.size() > 0) {
                        viewClient.onDaumGlueMetaReceived(map);
                    } else {
                        viewClient.onDaumGlueMetaReceived(null);
                    }
                }

                onDaumGlueMetaReceived(map);

                // Cancelling answers the prompt, so the page's prompt() call returns null without
                // ever showing a dialog.
                result.cancel();
                return true;
            }
        }
            
        // Every other prompt gets the default WebChromeClient handling.
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }
    
    /**
     * Empty hook for subclasses, called after the view client with the parsed map, which is never
     * null.
     */
    public void onDaumGlueMetaReceived(HashMap<String, String> tags) {
    }
}
