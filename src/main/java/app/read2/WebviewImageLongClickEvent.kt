/*
 * Read event of type EVENT_WEBVIEW_IMAGE_LONG_CLICK carrying a url string.
 */
package app.read2

class WebviewImageLongClickEvent(val url: String) : ReadEvent(EventType.EVENT_WEBVIEW_IMAGE_LONG_CLICK)
