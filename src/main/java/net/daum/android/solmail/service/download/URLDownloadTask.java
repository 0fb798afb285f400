/*
 * Downloads one file from an HTTP URL into the configured download directory and reports each
 * stage through status and progress bundles, notifications and snackbars. run drives everything:
 * it checks free disk space, opens the connection, works out the content length and file name, and
 * streams the body in 16 KB chunks into the file. Along the way it calls startDownload,
 * progressDownload and endDownload, or failDownload on any failure, and these send their bundles
 * through sendStatusMessage and sendProgressMessage. The shared mInterrupt flag is checked before
 * connecting and on every read, then reset in the finally block. The timeout is started by
 * refreshTimeout, renewed only by progress updates, and removed when run ends.
 */
package net.daum.android.solmail.service.download;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.attachlist.AttachDownloadListener;
import net.daum.android.solmail.db.BigAttachmentDAO;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.exception.DiskErrorException;
import net.daum.android.solmail.http.HttpHeaders;
import net.daum.android.solmail.notification.item.DownloadCompleteNotificationItem;
import net.daum.android.solmail.notification.item.DownloadFailNotificationItem;
import net.daum.android.solmail.notification.item.DownloadForgroundNotificationItem;
import net.daum.android.solmail.notification.item.DownloadPrepareNotificationItem;
import net.daum.android.solmail.notification.item.DownloadProgressNotificationItem;
import net.daum.android.solmail.util.FileUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.util.UrlUtils;
import net.daum.android.solmail.widget.MailSnackbar;
import net.daum.mf.common.BuildSettings;

import org.apache.commons.lang.ArrayUtils;

/**
 * 파일다운로드
 *
 */
public class URLDownloadTask extends DownloadTask implements DownloadListener {
	/**
	 * Stored with the large-attachment record written to the database after a successful download,
	 * and carried in the cancel intent.
	 */
	private final long messageId;
	/**
	 * Serves both as the address to fetch and, through generateKey, as this task's key.
	 */
	private final String url;
	/**
	 * Not final because run replaces it with a name guessed from the response headers when no
	 * usable name was given.
	 */
	private String fileName;

	/**
	 * Longest file name kept on disk; longer names are shortened in run, keeping the extension
	 * where possible.
	 */
	private static int MAX_FILE_NAME_LENGTH = 127;

	/**
	 * Expected size set through setFileSize, used only for the free-space check before connecting;
	 * it stays 0 if never set.
	 */
	protected long mFileSize;
	/**
	 * Time of the last progress update that got through, used by progressDownload to throttle;
	 * starting at 0 lets the first update pass.
	 */
	long lastProgressTime = 0;

	public URLDownloadTask(Context context, long messageId, final String url,
						   final String fileName, Handler mainThreadHandler, Messenger messenger, AttachDownloadListener listener) {
		// The key is the raw URL, so two tasks for the same URL share one key.
		super(generateKey(url), context, mainThreadHandler, messenger, listener);
		this.messageId = messageId;
		this.url = url;
		this.fileName = fileName;
		LogUtils.i(TAG, "[read][attachment] URLDownloadTask " + fileName + " url:"
				+ url);
	}

	/**
	 * Identity mapping: the key used to track a task is exactly its URL.
	 */
	public static String generateKey(String url) {
		return url;
	}

	/**
	 * Returns the declared body length, -1 when it is unknown or cannot be parsed, or -2 for a
	 * chunked body. getContentLength gives -1 both for a missing header and for values over
	 * Integer.MAX_VALUE, so the headers are then scanned by hand and parsed as a long. For
	 * example, a 3 GB file still yields its real size.
	 */
	private static long resolveContentLength(URLConnection con) {
		long contentLength = con.getContentLength();
		if (contentLength == -1) {

			if (con.getHeaderFields() != null) {
				Set<Map.Entry<String, List<String>>> SEs = con.getHeaderFields().entrySet();

				for (Map.Entry<String, List<String>> se : SEs) {
					// The status-line entry of the header map can carry a null key, so it falls
					// back to an empty string and matches nothing.
					String key = "";
					if (null != se.getKey()) {
						key = se.getKey().trim();
					}

					if (HttpHeaders.CONTENT_LENGTH.equalsIgnoreCase(key)) {
						// Only the first value of a repeated Content-Length header is used.
						String value = se.getValue().get(0);
						LogUtils.v(TAG, "value:" + value);
						try {
							String trimValue = value;
							contentLength = Long.parseLong(trimValue);
						} catch (Exception e) {
							LogUtils.exception(e);
							contentLength = -1;
							break;
						}

					}

					else if (HttpHeaders.TRANSFER_ENCODING.equalsIgnoreCase(key)
							&& null != se.getValue()
							&& se.getValue().get(0).equals("chunked")) {
						// is chunked body
						contentLength = -2;
						// A chunked body has no length; -2 lets run continue, and progressDownload
						// accepts it as an unknown total.
						break;
					}
				}
			} else {
				LogUtils.makeCrashReport("header fields is null and content length is -1 url:" + con.getURL(), new Exception("cannot find content length" + con.getURL()));
			}
		}
		return contentLength;
	}

	@Override
	public void run() {
		super.run();
		long downloadSize = 0;
		File file = null;
		long contentLength = 0;
		boolean isError = false;
		FileOutputStream os = null;
		String realFileName = null;
		HttpURLConnection con = null;
		String savePath = null;
		// Sanitised copy of the given name; the original stays in fileName for notifications and
		// the cancel intent.
		String safeFileName = FileUtils.makeSafeFilename(fileName); // util에서 불필요한 문자 replace처리
		try {
			// Add timeout logic
			sendStatusMessage(5, safeFileName, null);
			// Starts the timeout that triggers abortOnTimeout unless progressDownload keeps
			// refreshing it.
			refreshTimeout();

			if (mInterrupt) {
				throw new InterruptedException("stop by user");
			}
			String downloadPath = EnvManager.getInstance().getDownloadPath();

			// disk 남아있는 용량 체크
			if (checkDiskAvailable(downloadPath, mFileSize)) {
				// This local shadows the url field, hence the qualified reference to the field.
				URL url = new URL(URLDownloadTask.this.url);
				con = (HttpURLConnection) url.openConnection();
				con.setReadTimeout(30000);
				con.setConnectTimeout(10000);
				// Reading the length makes the connection fetch the response headers, so the name
				// guess below can use them.
				contentLength = resolveContentLength(con);
				// An empty name or the placeholder NONAME is replaced by one guessed from
				// Content-Disposition, Content-Type and the URL. fileName is also updated so that
				// timeout and cancel messages use the new name.
				if (TextUtils.isEmpty(safeFileName) || safeFileName.equals("NONAME")) {
					String contentDisposition = con.getHeaderField(HttpHeaders.CONTENT_DISPOSITION);
					String contentType = con.getContentType();
					String guessFileName = UrlUtils.guessFileName(URLDownloadTask.this.url, contentDisposition, contentType);
					safeFileName = FileUtils.makeSafeFilename(guessFileName);
					fileName = guessFileName;
				}
				LogUtils.i(TAG, "[attachment] contentLength:" + contentLength);

				// Only an unknown length aborts here; a chunked body (-2) is still downloaded.
				if (contentLength == -1) {
					failDownload(2,
							abortOnTimeoutName(safeFileName),
							abortOnTimeoutName(safeFileName),
							mContext.getString(R.string.download_fail));
					return;
				}

				// Example: a 140-character name ending in ".pdf" has its dot at index 136, so 123
				// characters plus ".pdf" are kept, giving 127. With no dot, or an extension that
				// is too long, the name is simply cut to 127.
				if (safeFileName.length() > MAX_FILE_NAME_LENGTH) {
					int idx = safeFileName.lastIndexOf(".");
					if(idx > 0 && safeFileName.length() - idx < MAX_FILE_NAME_LENGTH) {
						safeFileName = safeFileName.substring(0, MAX_FILE_NAME_LENGTH - (safeFileName.length() - idx)) + safeFileName.substring(idx);
					} else {
						safeFileName = safeFileName.substring(0, MAX_FILE_NAME_LENGTH);
					}

				}

				// The name actually written comes from FileUtils for this directory and may differ
				// from safeFileName; it is used from here on in every message.
				realFileName = FileUtils.findDownloadFilename(downloadPath, safeFileName);
				savePath = downloadPath + File.separator + realFileName;
				LogUtils.i(TAG, "[attachment] save path:" + savePath);
				// Start is announced before the response code is checked, so a non-2xx reply still
				// sends a start and then a failure.
				startDownload(realFileName, contentLength);
				// Use stream
				byte[] bs = new byte[16384];
				int len;
				file = new File(savePath);
				try {
					// A failure here is only reported; opening the FileOutputStream later also
					// creates the file.
					file.createNewFile();
				} catch (IOException e) {
					LogUtils.makeCrashReport("", e);
				}
				int responseCode = con.getResponseCode();
				String contentType = con.getHeaderField("Content-Type");
				String contentLengthHeaderString = con.getHeaderField("Content-Length");
				// Parsed only for the log line below; the length used for progress comes from
				// resolveContentLength.
				long rspContentLength = 0;
				if (!TextUtils.isEmpty(contentLengthHeaderString)) {
					try {
						rspContentLength = Long.parseLong(contentLengthHeaderString);
					} catch (NumberFormatException e) {
						// cannot parse integer content-length
					}
				}

				LogUtils.i(TAG, "[attachment] responseCode: " + responseCode + " Content-Type:" + contentType + " rspContentLength:" + rspContentLength);
				// Only 2xx responses are saved; any other code deletes the empty file and fails.
				if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
					dnIsStream = con.getInputStream();
					os = new FileOutputStream(file);
					long tempSize = 0;
					long tempPreviousWriteSize = 0;
					long startTime = System.currentTimeMillis();
					boolean shouldShowMessageById = false;
					// read returns -1 at end of stream, so the loop also runs on a zero-length
					// read, which writes nothing.
					while ((len = dnIsStream.read(bs)) >= 0) {
						if (mInterrupt || Thread.currentThread().isInterrupted()) {
							throw new InterruptedException(mInterrupt ? "stop by user" : "Thread interrupted");
						}
						if (len > 0) {
							os.write(bs, 0, len);
							downloadSize += len;
							progressDownload(realFileName, contentLength, downloadSize, true);
						}
						// Debug-only throughput log, about every 10 MB; the +1 ms keeps the
						// elapsed time from being zero.
						if (BuildSettings.getInstance().isDebug() && downloadSize - tempPreviousWriteSize > 10 * 1024 * 1024) {
							long endTime = System.currentTimeMillis() + 1;
							tempSize = downloadSize;
							double bps = tempSize / ((endTime - startTime) / 1000.0) ;
							double kbps = bps / 1024.0;
							LogUtils.v(TAG, "downloadSize:" + downloadSize +" bps:" + bps + " kbps:" + kbps);
							tempPreviousWriteSize = downloadSize;
						}
						// a small text/html response may carry a server alert message instead of the file
						if( downloadSize <= 2048 && !shouldShowMessageById) {
							if(!TextUtils.isEmpty(contentType) && contentType.toLowerCase().startsWith("text/html") ){
								int index = contentType.indexOf("charset=");
								if(index == -1) {
									continue;
								}
								// Everything after "charset=" (8 characters) is taken as the
								// charset name; an unknown charset makes the decoding throw, and
								// the catch block handles it as a general failure.
								String charset = contentType.substring(index + 8);

								// Decodes the whole 16 KB buffer, not just the len bytes just
								// read.
								String message = new String(ArrayUtils.clone(bs), charset);
								LogUtils.i(TAG, "[attachment] charset: " + charset + " message:" + message);
								index = message.indexOf("alert(\"");
								if(index == -1) {
									continue;
								}
								message = message.substring(index + 7);
								index = message.indexOf("\")");
								if(index == -1) {
									continue;
								}
								message = message.substring(0, index);
								isShowToast = true;
								failDownload(8, abortOnTimeoutName(realFileName), message, message);
								file.delete();
								return;
							} else {
								shouldShowMessageById = true;
							}
						}
					}
					// The database record is written after completion is reported; a failure to
					// save it is only logged and does not turn the download into a failure.
					endDownload(realFileName, savePath);
					try {
						// save to db
						BigAttachmentDAO.getInstance().insertBigAttachment(mContext, -1L, messageId, realFileName, "", downloadSize, savePath);
					} catch(Exception e) {
						LogUtils.exception(e);
					}
				} else {
					file.delete();
					// A 307 with the malware header is shown as an infected-file message naming
					// the virus from that header.
					if (responseCode == 307
							&& !TextUtils.isEmpty(con.getHeaderField("X-Twg-Malware"))) {
						String virusName = con.getHeaderField("X-Twg-Malware");
						isShowToast = true;
						failDownload(2,
								abortOnTimeoutName(realFileName),
								abortOnTimeoutName(realFileName),
								String.format(mContext.getString(R.string.error_attach_virus_infected), virusName));
					} else {
						failDownload(2,
								abortOnTimeoutName(realFileName),
								abortOnTimeoutName(realFileName),
								mContext.getString(R.string.download_fail));
					}
				}

			} else {
				// Computed only so the low-space message can name the file; the DiskErrorException
				// goes to the catch block below.
				realFileName = FileUtils.findDownloadFilename(downloadPath, safeFileName);
				throw new DiskErrorException();
			}

		} catch (Throwable e) {
			// A read timeout after all declared bytes have arrived counts as success. For example,
			// with 5000 of 5000 bytes read it completes, but with 4000 it fails. A chunked body
			// (-2) never matches.
			if ((e instanceof SocketTimeoutException) && (contentLength == downloadSize)) {
				// Don't alert this exception
				endDownload(realFileName, savePath);
				isError = false;
			} else if (e instanceof DiskErrorException) {
				isError = true;
				LogUtils.makeCrashReport(TAG, "[attachment] Fail to copy with DiskErrorException", e);
				failDownload(3,
						abortOnTimeoutName(realFileName),
						abortOnTimeoutName(realFileName),
						SStringUtils.getTemplateMessage(mContext, R.string.download_fail_space_template, abortOnTimeoutName(realFileName)).toString());
			} else {
				isError = true;
				// mInterrupt is still set here because it is only cleared in finally, which
				// separates a user stop (status 6, notification removed) from a real failure.
				if(!mInterrupt) {
					LogUtils.makeCrashReport(TAG, "[attachment] Fail to download", e);
					// Running out of space during the write shows the same low-space message as
					// the check made before connecting.
					if(e instanceof IOException && e.getMessage() != null && e.getMessage().contains("No space left on device")) {
						failDownload(3,
								abortOnTimeoutName(realFileName),
								abortOnTimeoutName(realFileName),
								SStringUtils.getTemplateMessage(mContext, R.string.download_fail_space_template, realFileName).toString());
					} else {
						failDownload(2,
								abortOnTimeoutName(realFileName),
								abortOnTimeoutName(realFileName),
								mContext.getString(R.string.download_fail));
					}
				} else {
					LogUtils.exception("[attachment] fail to download by user stop", e);
					stopDownload(0, url);
					sendStatusMessage(6,
							abortOnTimeoutName(realFileName), null);
				}
			}
			// Partial files are removed only on error; the earlier HTML alert and non-2xx paths
			// have already deleted theirs.
			if (isError && file != null && file.exists()) {
				// The partial file is deleted right away.
				file.delete();
			}
		} finally {
			// First, stop the interruptions.
			mInterrupt = false;
			if (con != null) {
				con.disconnect();
			}

			if (os != null) {
				try {
					os.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			// Cancels the timeout so abortOnTimeout cannot fire after run has finished.
			removeTimeout();
			// Force close everything.
			forceStopInputStream();
		}
	}

	/**
	 * Failures before a name is known would otherwise show an empty name, so the URL is shown
	 * instead.
	 */
	private String abortOnTimeoutName(String name) {
		if(TextUtils.isEmpty(name)) {
			return url;
		}
		return name;
	}

	@Override
	final void abortOnTimeout() {
		LogUtils.e(TAG, "Download fail Timeout");
		stop();
		failDownload(2,
				abortOnTimeoutName(fileName),
				abortOnTimeoutName(fileName),
				mContext.getString(R.string.download_fail));
	}

	@Override
	public void startDownload(String name, long filesize) {
		LogUtils.i(TAG, "[attachment] startDownload:" + name  + " filesize:" + filesize);
		if(useNotification) {
			DownloadPrepareNotificationItem item = new DownloadPrepareNotificationItem(mContext, mNotiId, name, filesize, 0, true);
			notifyNotification(mNotiId, item, true);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notifyNotification(9998, new DownloadForgroundNotificationItem(mContext, 9998), true);
		}
		sendProgressMessage(filesize, 0);
	}

	/**
	 * Cancel request to DownloadService, command 2, carrying the same url, filename and messageId
	 * that identify this task.
	 */
	private Intent buildCancelIntent() {
		Intent ItCancel = new Intent(mContext, DownloadService.class);
		ItCancel.putExtra("command", 2);
		ItCancel.putExtra("url", url);
		ItCancel.putExtra("filename", fileName);
		ItCancel.putExtra("messageId", messageId);
		return ItCancel;
	}

	@Override
	public void progressDownload(final String name, long totalSize,
			long downloadSize, boolean shouldShowNotification) {
		long currTime = System.currentTimeMillis();
		int timeWait = 1500;

		// At most one update every 1500 ms; throttled calls also skip refreshTimeout, so the
		// timeout is renewed at that rate at most.
		if (lastProgressTime + timeWait > currTime) {
			return;
		}
		// Updates only for a chunked total (-2) or while the received size is within the declared
		// total.
		if (totalSize == -2 || totalSize >= downloadSize) {

			lastProgressTime = currTime;
			LogUtils.v(TAG, "[attachment] progressDownload:" + name + " (" + downloadSize + "/" + totalSize + ")");
			if (useNotification) {
				DownloadProgressNotificationItem downloadItem = new DownloadProgressNotificationItem(
						mContext, mNotiId, name, totalSize, downloadSize,
						true);
				Intent ItCancel = buildCancelIntent();
				PendingIntent piCancel;
				// Android versions above O start the cancel target as a foreground service; others
				// use a plain service intent.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
					piCancel = PendingIntent.getForegroundService(mContext, 0, ItCancel, PendingIntent.FLAG_UPDATE_CURRENT);
				} else {
					piCancel = PendingIntent.getService(mContext, 0, ItCancel, PendingIntent.FLAG_UPDATE_CURRENT);
				}
				downloadItem.addDownloadCancelBtn(piCancel);
				notifyNotification(mNotiId, downloadItem, true);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				notifyNotification(9998, new DownloadForgroundNotificationItem(mContext, 9998), true);
			}
			refreshTimeout();
			sendProgressMessage(totalSize, downloadSize);
		}
	}

	@Override
	public void endDownload(String name, String location) {
		LogUtils.i(TAG, "[attachment] endDownload:" + name + " useNotification:" + useNotification);
		FileUtils.refreshSDCard(location);
		if(useNotification) {
			DownloadCompleteNotificationItem item = new DownloadCompleteNotificationItem(mContext, mNotiId, name, location, "url_attachment_:" + String.valueOf(messageId));
			notifyNotification(mNotiId, item, false);
		}
		if (isShowToast) {
			MailApplication.getInstance().getApplicationHandler().post(() -> {
				MailSnackbar.getInstance().snackbar(null,
						SStringUtils.getTemplateMessage(mContext,
								R.string.download_success_template,
								"\"" + FileUtils.makeSafeFilename(name) + "\"").toString(),
						null,
						0,
						null);
			});

		}
		sendStatusMessage(1, name, location);
	}

	@Override
	public void failDownload(int errorCode, String url, String data, String message) {
		LogUtils.e(TAG, "[attachment] failDownload:" + errorCode  + " data:" +data + " message:" + message + " useNotification:" + useNotification);
		if(useNotification) {
			DownloadFailNotificationItem item = new DownloadFailNotificationItem(mContext, mNotiId, url, messageId);
			notifyNotification(mNotiId, item, false);
		}
		if(!this.isSilentError) {
			// Posted to the application handler because the snackbar must be shown from that
			// thread, not from the download thread.
			MailApplication.getInstance().getApplicationHandler().post(() -> showToast(message));
		}
		sendStatusMessage(errorCode, data, null);
	}

	private static void showToast(String message) {
		if(!TextUtils.isEmpty(message)) {
			MailSnackbar.getInstance().snackbar(null, message, null, 1, null);
		}
	}

	@Override
	public void stopDownload(long l, String s) {
		stopNotification(mNotiId);
	}

	/**
	 * The key chooses the status type (for example 1 for done, 6 for user stop); downloadPath is
	 * added only when given, which only the completion status does.
	 */
	private void sendStatusMessage(int key, String filename, String downloadPath){
		Bundle data = new Bundle();
		data.putString("downloadTaskKey", getKey());
		data.putString("url", url);
		data.putString("filename", filename);
		data.putBoolean("useNotification", useNotification);
		if(downloadPath != null) {
			data.putString("downloadPath", downloadPath);
		}
		sendMessage(key, data);
	}

	/**
	 * Progress is always sent under key 4; a fileSize of -2 means a chunked body of unknown
	 * length.
	 */
	private void sendProgressMessage(long totalSize, long downloadSize){
		Bundle data = new Bundle();
		data.putString("downloadTaskKey", getKey());
		data.putString("url", url);
		data.putLong("fileSize", totalSize);
		data.putLong("downloadSize", downloadSize);
		sendMessage(4, data);
	}

	@Override
	public void setFileSize(long fileSize) {
		this.mFileSize = fileSize;
	}
}
