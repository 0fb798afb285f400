package app.webview3

/**
 * What listens to a mail web view's loading progress (the WebViewProgressProxy); the chrome
 * client hands each progress change to it.
 */
interface WebViewListener
