/*
 * Hooks a web view host implements for progress adjustment, page finish, URL override, progress
 * visibility and timeout.
 */
package app.webview3;

public abstract interface WebViewCallback {
    public abstract int adjustProgress(int nProgress);

    public abstract void onPageFinished();

    public abstract boolean shouldOverrideUrl(String sUrl);

    public abstract void showProgress(boolean show);

    public abstract void onTimeout();
}
