/*
 * Callbacks for a download's lifecycle: a start with the total size, progress with the bytes so
 * far, then an end, a stop or a failure with a reason code.
 */
package net.daum.android.solmail.service.download;

public interface DownloadListener {
	public void startDownload(String key, long filesize);
	public void stopDownload(long filesize, String path);
	public void progressDownload(String key, long size, long filesize, boolean isCopy);
	public void endDownload(String key, String filename);
	public void failDownload(int reason, String key, String filename, String messageKey);
}
