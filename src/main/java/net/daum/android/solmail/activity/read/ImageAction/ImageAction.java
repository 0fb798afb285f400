/*
 * Declares the five actions an image menu can trigger, each taking the image URL.
 */
package net.daum.android.solmail.activity.read.ImageAction;

public interface ImageAction {
	public void openUrlNewWindow(String url);
	public void copyClipboard(String url);
	public void downloadImage(String url);
	public void downloadImageAndView(String url);
	public void openApp(String url);
}
