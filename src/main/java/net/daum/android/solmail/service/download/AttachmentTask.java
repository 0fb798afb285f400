/*
 * Shared base for attachment download tasks. It fetches an attachment either over HTTP (download)
 * or through a sync manager (downloadImap), writes it under the account's attachment directory and
 * records the saved path, then can copy it to the public download directory (copy). Progress flows
 * from the byte loop or the sync manager into the anonymous read listener, which checks for a user
 * stop and feeds progressDownload. The download methods finish through endDownload, failDownload
 * or stopDownload, and each of these updates a notification when useNotification is set and sends
 * an action bundle through sendMessage. The timeout is refreshed per chunk and removed in finally
 * blocks, and the interrupt flag is cleared when a download method exits.
 */
package net.daum.android.solmail.service.download;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.attachlist.AttachDownloadListener;
import net.daum.android.solmail.command.auth.DaumLogin;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.exception.DiskErrorException;
import net.daum.android.solmail.exception.NoMessageException;
import net.daum.android.solmail.factory.SyncManagerFactory;
import net.daum.android.solmail.http.HttpClientFactory;
import net.daum.android.solmail.http.HttpHeaders;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.notification.item.DownloadCompleteNotificationItem;
import net.daum.android.solmail.notification.item.DownloadFailNotificationItem;
import net.daum.android.solmail.notification.item.DownloadForgroundNotificationItem;
import net.daum.android.solmail.notification.item.DownloadPrepareNotificationItem;
import net.daum.android.solmail.notification.item.DownloadProgressCopyNotificationItem;
import net.daum.android.solmail.notification.item.DownloadProgressNotificationItem;
import net.daum.android.solmail.sync.imap.DaumIMAPSyncManager;
import net.daum.android.solmail.sync.imap.SyncManager;
import net.daum.android.solmail.util.FileUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MessageUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.util.UrlUtils;
import net.daum.android.solmail.widget.MailSnackbar;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * attachment down, save, synccopy async task
 */
public abstract class AttachmentTask extends DownloadTask implements DownloadListener {

    protected static final String TAG = AttachmentTask.class.getSimpleName();

    /**
     * Set when a download attempt fails. download checks it right after checkVirusRedirect, and
     * while it is set the read listener does not throw on interrupt.
     */
    protected boolean mHasException = false;
    protected DAttachment mAttachment;
    /**
     * Expected size used for the free-space check; it stays 0 until setFileSize is called.
     */
    protected long mFileSize = 0;
    /**
     * Held only while downloadImap is fetching, so that abortOnTimeout can reach it; that method's
     * finally block sets it back to null.
     */
    private SyncManager syncManager = null;
    /**
     * Time of the last progress update sent, in milliseconds; starting at 0 lets the first update
     * through.
     */
    long lastProgressTime = 0;

    /**
     * Built once per task with the attachment's name and size, so its running count covers the
     * whole transfer.
     */
    private AttachmentReadListener readListener;


    public AttachmentTask(Context context, DAttachment attachment, Handler handler, Messenger messenger, AttachDownloadListener listener) {
        super(generateKey(attachment), context, handler, messenger, listener);
        mAttachment = attachment;
        // This listener is the single route from byte counts to progress: the HTTP read loop calls
        // it, and downloadImap hands it to the sync manager.
        readListener = new AttachmentReadListener(this, mAttachment.getFilename(), mAttachment.getSize()) {

            @Override
            public final void afterRead(String fileName, long total, long current) {
                // Throwing here aborts the transfer from inside the reader, and downloadImap
                // unwraps the InterruptedException cause. The mHasException check keeps reads that
                // arrive after a recorded failure from throwing again.
                if (task.mInterrupt && !mHasException) {
                    throw new RuntimeException("interrupted", new InterruptedException("stop by user"));
                }
                // Each chunk pushes the timeout back, so only a transfer with no data arriving
                // times out.
                refreshTimeout();
                progressDownload(fileName, total, current, false);
            }
        };
    }

    /**
     * Joins the account, message and attachment ids. For example, account 3, message 42 and
     * attachment 7 give id_3-42-7, so the same attachment always yields the same task key.
     */
    public static String generateKey(DAttachment aAttachment) {
        return "id_" + aAttachment.getAccountId() + "-" +aAttachment.getMessageId() + "-" + aAttachment.getId();
    }

    /**
     * Packs the task key, attachment and message ids, file name and notification flag together
     * with the given action code for whoever receives the messages.
     */
    public void sendMessage(int aAction) {
        Bundle bundle = new Bundle();
        bundle.putString("downloadTaskKey", getKey());
        bundle.putLong("attachmentId", mAttachment.getId());
        bundle.putLong("messageId", mAttachment.getMessageId());
        bundle.putString("filename", mAttachment.getFilename());
        bundle.putBoolean("useNotification", useNotification);
        sendMessage(aAction, bundle);
    }

    /**
     * Progress goes out with action code 4 and carries the expected byte count and the received
     * byte count.
     */
    private void sendProgressMessage(long aFileSize, long downloadSize) {
        Bundle bundle = new Bundle();
        bundle.putString("downloadTaskKey", getKey());
        bundle.putLong("attachmentId", mAttachment.getId());
        bundle.putLong("messageId", mAttachment.getMessageId());
        bundle.putLong("fileSize", aFileSize);
        bundle.putLong("downloadSize", downloadSize);
        sendMessage(4, bundle);
    }
    
    /**
     * Tells the sync manager about the timeout if a server fetch is in progress, then stops the
     * task.
     */
    @Override
    final void abortOnTimeout() {
        LogUtils.e(TAG, "Download fail Timeout");

        if (syncManager != null) {
            syncManager.timeout();
        }
        stop();
    }

    /**
     * old imap download
     */
    protected void downloadImap() {
        try {
            // Reset at the start so that a failure from an earlier attempt does not stop the read
            // listener from throwing on interrupt.
            mHasException = false;
            if (mInterrupt) {
                throw new InterruptedException("stop by user");
            }
            startDownload(mAttachment.getFilename(), mAttachment.getSize());
            SMessage message = MessageDAO.getInstance().getMessage(mContext, mAttachment.getMessageId());
            SFolder folder = FolderDAO.getInstance().getFolder(mContext, message.getFolderId());
            Account account = AccountManager.getInstance().getAccount(message.getAccountId());

            // The stored download record for this attachment's sequence is cleared before any data
            // is fetched.
            MessageDAO.getInstance().clearAttachmentDownloaded(mContext, message, mAttachment.getSeq());
            // The space check uses mFileSize, which is 0 unless setFileSize was called first.
            if (!(checkDiskAvailable(MessageUtils.getAttachBaseDir(mContext, message.getAccountId()), mFileSize))) {
                throw new DiskErrorException();
            }
            // Accounts flagged as Cinnamon still get a Daum IMAP sync manager here, after a crash
            // report is filed.
            if (account.isIncomingCinnamon()) {
                LogUtils.makeCrashReport(TAG,"[attachment] cinnamon account but imap download",  new RuntimeException("CinnamonAttachmentExceptionFail"));
                syncManager = new DaumIMAPSyncManager(mContext, account, null, false);
            } else {
                syncManager = SyncManagerFactory.create(mContext, account);
            }
            // The timeout starts just before the fetch, and the inner finally removes it whatever
            // the fetch's outcome.
            refreshTimeout();
            try {
                LogUtils.i(TAG, "[attachment/dnImap] start");
                syncManager.downloadAttachments(mContext, folder, message, mAttachment.getSeq(), readListener);
                // POP3 accounts record the account base directory as the saved path; all other
                // accounts record the attachment directory.
                if (account.isIncomingPop3()) {
                    mAttachment.setSavedPath(MessageUtils.getBaseDir(mContext, message.getAccountId()));
                } else {
                    mAttachment.setSavedPath(MessageUtils.getAttachBaseDir(mContext, message.getAccountId()));
                }

            } catch (RuntimeException e) {
                // An interrupt raised by the read listener arrives wrapped in a RuntimeException.
                // Rethrowing its InterruptedException cause hands the original exception to the
                // outer handler, while other runtime exceptions pass through unchanged.
                if (e.getCause() != null) {
                    if (e.getCause().getClass() == InterruptedException.class) {
                        throw e.getCause();
                    }
                }
                throw e;
            } finally {
                removeTimeout();
                // Errors from destroy are ignored so that they cannot replace the fetch's own
                // result.
                try {
                    syncManager.destroy();
                } catch (Exception e) {
                }
                syncManager = null;
            }
            // With copySdcard set, the copy step calls endDownload itself with the copied file's
            // name and path.
            if (copySdcard) {
                copy();
            } else {
                endDownload(mAttachment.getFilename(), null);
            }
        } catch (Throwable e) {
            LogUtils.exception(TAG, "[attachment/dnImap] fail", e);
            mHasException = true;
            // Failures are classified in this order: missing message, disk space, user stop, then
            // everything else.
            if (e instanceof NoMessageException) {
                LogUtils.w(TAG, "[attachment/dnImap] NoMessageException");
                final String message = mContext.getString(R.string.read_fail_nomessage);
                failDownload(2, mAttachment.getFilename(), null, message);
            } else if (e instanceof DiskErrorException) {
                LogUtils.makeCrashReport(TAG, "[attachment/dnImap] Fail to imap download with DiskErrorException", e);
                String message = SStringUtils.getTemplateMessage(mContext, R.string.download_fail_space_template, mAttachment.getFilename()).toString();
                failDownload(3, mAttachment.getFilename(), null, message);
            } else if (mInterrupt && !isTimeout) {
                LogUtils.w(TAG, "[attachment/dnImap] Fail to download imap with userstop");
                stopDownload(mAttachment.getId(), null);
                sendMessage(6);
            } else {
                LogUtils.makeCrashReport(TAG, "[attachment/dnImap] Fail to download url", e);
                // An IOException carrying the device's out-of-space message is reported like a
                // DiskErrorException, with code 3.
                if (e instanceof IOException && e.getMessage() != null && e.getMessage().contains("No space left on device")) {
                    String message = SStringUtils.getTemplateMessage(mContext, R.string.download_fail_space_template, mAttachment.getFilename()).toString();
                    failDownload(3, mAttachment.getFilename(), null, message);
                } else {
                    final String message = mContext.getString(R.string.download_fail);
                    failDownload(2, mAttachment.getFilename(), null, message);
                }
            }
        } finally {
            // Clearing the flag here means a later call on this task does not start out
            // interrupted.
            mInterrupt = false;
            removeTimeout();
        }
    }


    @Override
    public void run() {
        super.run();
    }


    /**
     * check attachment url is virus infected
     * @param r response
     */
    private void checkVirusRedirect(Response r) {
        // checking for virus
        if (r != null && r.isSuccessful()) {
            // Walks back through the chain of earlier responses that led to this one. A 301, 302
            // or 307 whose Location carries a non-empty virus query parameter marks the download
            // as failed, with the code shown in the message. Only a successful final response is
            // checked.
            Response priorResponse = r;

            do {
                int responseCode = priorResponse.code();
                if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                        || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                        || responseCode == 307) {

                    // The Location value is URL-decoded before its query parameter is read.
                    String redirectUrl = URLDecoder.decode(priorResponse.header("Location"));
                    String virusCode = Uri.parse(redirectUrl).getQueryParameter("virus");
                    if (!TextUtils.isEmpty(virusCode)) {
                        LogUtils.w(TAG, "[attachment] fail to download by virus " + virusCode);
                        // The method returns nothing, so mHasException is the signal that tells
                        // download to stop after this check.
                        isShowToast = true;
                        mHasException = true;
                        final String message = String.format(mContext.getString(R.string.error_attach_virus_infected), virusCode);
                        failDownload(2, mAttachment.getFilename(), null, message);

                        return;
                    }
                }
                priorResponse = priorResponse.priorResponse();

            } while (priorResponse != null);
        }
    }

    /**
     * download attachment file from url
     *
     * @param url
     *            http://download url
     * @return
     *         true is success. false is fail
     */
    protected boolean download(String url) {
        Response r = null;
        File destFile = null;

        try {
            // The timeout runs from before the request until the outer finally removes it.
            refreshTimeout();
            mHasException = false;
            long readCount = 0; // file size of the byte read
            startDownload(mAttachment.getFilename(), mAttachment.getSize());

            // The stop check comes after startDownload, so a task that was already stopped still
            // sends its start messages before reaching the stop branch.
            if (mInterrupt) {
                throw new InterruptedException("stop by user");
            }

            SMessage message = MessageDAO.getInstance().getMessage(mContext, mAttachment.getMessageId());
            // 다운받을 디렉토리 확보
            final String baseDir = MessageUtils.getAttachBaseDir(mContext, message.getAccountId());
            // The file name is the message's download prefix followed by the attachment sequence
            // number.
            final String destPath = baseDir + File.separator + message.getDownloadFilePrefixWithRowId() + mAttachment.getSeq();
            LogUtils.i(TAG, "[attachment] attachment download destPath:" + destPath);
            if (!(checkDiskAvailable(baseDir, mFileSize))) {
                throw new DiskErrorException();
            }

            MessageDAO.getInstance().clearAttachmentDownloaded(mContext, message, mAttachment.getSeq());
            OkHttpClient client = HttpClientFactory.createOkHttp(true, false);

            Request request = null;
            // A null url leaves request null and fails with code 2. So does a matching mail API
            // url whose account can no longer be found.
            if (url != null) {
                Request.Builder builder = new Request.Builder().url(url);
                // Requests to the mail API path get the app's user agent in place of the default,
                // a keep-alive header and, for Daum accounts, the login cookie.
                if (url.contains("cmail.example/v2/mails")) {
                    Account account = AccountManager.getInstance().getAccount(mAttachment.getAccountId());
                    if (account == null) {
                        request = null;
                    } else {
                        builder.removeHeader(HttpHeaders.USER_AGENT)
                                .addHeader(HttpHeaders.USER_AGENT, MailApplication.getInstance().getUserAgent());

                        builder.addHeader("Connection", "keep-alive");
                        if (account != null && account.isDaum()) {
                            builder.addHeader("Cookie", DaumLogin.getCookie(account));
                        }
                        request = builder.build();
                    }
                } else {
                    request = builder.build();
                }
            }

            if (request == null) {
                LogUtils.i(TAG, "[attachment] make fail request");
                failDownload(2, mAttachment.getFilename(), null, mContext.getString(R.string.download_fail));
                return false;
            }

            r = client.newCall(request).execute();
            // If the virus check has already reported a failure, the response is closed and no
            // second failure is sent.
            checkVirusRedirect(r);
            if (mHasException) {
                r.close();
                return false;
            }

            // A non-success status fails with code 2 and files a crash report with the expected
            // size, the bytes read (still 0 at this point), the status code, the url and the
            // account email.
            if (r == null || r.isSuccessful() == false) {
                LogUtils.w(TAG, "[attachment] make fail download size or unknown readCount:" + readCount);
                failDownload(2, mAttachment.getFilename(), null, mContext.getString(R.string.download_fail));

                Account account = AccountManager.getInstance().getAccount(message.getAccountId());
                    LogUtils.makeCrashReport("size:" + mAttachment.getSize() + " total:" +
                                    readCount + " code:" + (r != null ? r.code() : null) + " path:" + url + " account:" + (account != null ? account.getEmail() : ""),
                            new RuntimeException("DownloadFail"));

                return false;

            }

            // 저장
            String fp = destPath;
            FileOutputStream fos = null;
            try {
                // The directory is created before the file because createNewFile needs the parent
                // directory to exist.
                makeDirs(baseDir);

                dnIsStream = r.body().byteStream();
                destFile = new File(fp);
                destFile.createNewFile();
                fos = new FileOutputStream(destFile);
                // Copies in 16 KB chunks. Before each chunk is written it is checked for a user
                // stop or a thread interrupt; after writing, it is reported to the read listener
                // and pushes the timeout back.
                byte[] bytes = new byte[16384];
                int count = 0;
                // The loop ends only when read returns -1; a read of 0 bytes just loops again.
                while ((count = dnIsStream.read(bytes)) >= 0) {
                    if (mInterrupt || Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException(mInterrupt ? "stop by user" : "Thread interrupted");
                    }
                    fos.write(bytes, 0, count);
                    if (readListener != null) {
                        readListener.read(count);
                    }
                    readCount += count;
                    refreshTimeout();
                }
                fos.close();
            } finally {
                // Cleanup runs on success and failure alike: the input stream is force-stopped,
                // the file is closed, the timeout is removed and the response is closed.
                forceStopInputStream();
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
                removeTimeout();
                if (r != null) {
                    r.close();
                }
            }
            LogUtils.d(TAG, "download size:" + readCount + " reader:" + mAttachment.getSize());
            // The attachment and the message record get the base directory as the saved location
            // only after the whole body has been written.
            mAttachment.setSavedPath(baseDir);
            MessageDAO.getInstance().updateDownloadAttachment(mContext, message, mAttachment.getSeq(), baseDir);

            {
                if (copySdcard) {
                    copy();
                } else {
                    endDownload(mAttachment.getFilename(), null);
                }
                return true;
            }
        } catch (Throwable e) {
            mHasException = true;
            // Same classification as in downloadImap, without the missing-message case.
            if (e instanceof DiskErrorException) {
                LogUtils.makeCrashReport(TAG, "[attachment/url] Fail to url download with DiskErrorException", e);
                String message = SStringUtils.getTemplateMessage(mContext, R.string.download_fail_space_template, mAttachment.getFilename()).toString();
                failDownload(3, mAttachment.getFilename(), null, message);
            } else if (mInterrupt && !isTimeout) {
                LogUtils.exception("[attachment/url] fail to download by user stop", e);
                stopDownload(mAttachment.getId(), url);
                sendMessage(6);
            } else {
                LogUtils.makeCrashReport(TAG, "[attachment/url] Fail to download url", e);
                if (e instanceof IOException && e.getMessage() != null && e.getMessage().contains("No space left on device")) {
                    String message = SStringUtils.getTemplateMessage(mContext, R.string.download_fail_space_template, mAttachment.getFilename()).toString();
                    failDownload(3, mAttachment.getFilename(), null, message);
                } else {
                    final String message = mContext.getString(R.string.download_fail);
                    failDownload(2, mAttachment.getFilename(), null, message);
                }
            }
            // A partly written file is scheduled for deletion when the virtual machine exits, not
            // removed immediately.
            if (destFile != null && destFile.exists()) {
                destFile.deleteOnExit();
            }
            return false;
        } finally {
            mInterrupt = false;
            removeTimeout();
        }
    }

    /**
     * 처리 끝난 다운로드를 유형에 따라 복사하여 같은 파일명이 있으면 파일명에 인덱스를 붙인다.
     *
     */
    protected void copy() throws Throwable {
        // Stops before touching the disk if a stop was requested.
        if (mInterrupt) {
            throw new InterruptedException("stop by user");
        }
        // The output name gets an extension derived from the content type and is made safe for the
        // file system. findDownloadFilename then picks a name that is free in the download
        // directory.
        String fn = FileUtils.makeSafeFilename(UrlUtils.makeExtension(mAttachment.getFilename(), mAttachment.getContentType()));
        String filepath = mAttachment.getPath(mContext);
        String destDir = EnvManager.getInstance().getDownloadPath();
        // Free space is checked against the length of the stored source file, not against the
        // attachment's reported size.
        if (!(checkDiskAvailable(destDir, new File(filepath).length()))) {
            throw new DiskErrorException();
        }
        String outName = FileUtils.findDownloadFilename(destDir, fn);
        String outFilePath = destDir + File.separator + outName;
        LogUtils.i(TAG, "[attachment] attachment copy destPath:" + outFilePath);
        // Without notifications, Android O and later still post a foreground notification under
        // the fixed id 9998.
        if(useNotification) {
            DownloadProgressCopyNotificationItem noti = new DownloadProgressCopyNotificationItem(mContext, mNotiId, outName, outFilePath);
            notifyNotification(mNotiId, noti, true);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DownloadForgroundNotificationItem noti = new DownloadForgroundNotificationItem(mContext, 9998);
            notifyNotification(9998, noti, true);
        }
        // The copy itself reports no progress; this single message, with size 100 and 0 received,
        // is sent before it starts.
        sendProgressMessage(100, 0);
        FileUtils.copy(filepath, outFilePath);

        // Completion reports the name and path of the copy, not of the stored file.
        endDownload(outName, outFilePath);
    }


    /**
     * Posts the prepare notification, or on Android O and later without notifications the fixed-id
     * foreground one. It then sends action 5 followed by a progress message with 0 received.
     */
    @Override
    public void startDownload(String filename, long filesize) {
        if(useNotification) {
            DownloadPrepareNotificationItem noti =  new DownloadPrepareNotificationItem(mContext, mNotiId, filename, filesize, 0);
            notifyNotification(mNotiId, noti, true);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DownloadForgroundNotificationItem noti = new DownloadForgroundNotificationItem(mContext, 9998);
            notifyNotification(9998, noti, true);
        }
        LogUtils.i(TAG, "[attachment] startDownload:" + filename + " filesize:" + filesize);
        sendMessage(5);
        sendProgressMessage(filesize, 0);
    }

    /**
     * For AttachmentURLDownloadTask the received count is scaled by 1.25 before use. For example,
     * with 1000 expected, 800 received becomes 1000 and is shown, while 801 becomes 1001 and is
     * dropped by the size check.
     */
    @Override
    public void progressDownload(String filename, long filesize, long downloadsize, boolean indeterminate) {
        long correctedSize = this instanceof AttachmentURLDownloadTask ? Math.round(downloadsize * 1.25) : downloadsize;  //  mime용량 보정
        long currentTime = System.currentTimeMillis();
        // Updates are throttled to one per 1000 ms, and a corrected count above the expected size
        // is dropped. Because lastProgressTime starts at 0, the first update passes.
        if(lastProgressTime + 1000 > currentTime || filesize < correctedSize) {
            return;
        }
        lastProgressTime = currentTime;
        LogUtils.v(TAG, "[attachment] progressDownload:" + filename + " (" + correctedSize + "/" + filesize + ")");
        if (useNotification) {
            DownloadProgressNotificationItem noti = new DownloadProgressNotificationItem(mContext, mNotiId, filename, filesize, correctedSize, indeterminate);
            notifyNotification(mNotiId, noti, true);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DownloadForgroundNotificationItem noti = new DownloadForgroundNotificationItem(mContext, 9998);
            notifyNotification(9998, noti, true);
        }
        sendProgressMessage(filesize, correctedSize);
    }

    @Override
    public void endDownload(String filename, String path) {
        LogUtils.i(TAG, "[attachment] endDownload:" + filename + " useNotification:" + useNotification);
        // The media refresh runs only in copy mode, where path is the copied file; in the other
        // case path is null.
        if(copySdcard) {
            FileUtils.refreshSDCard(path);
        }

        if (useNotification) {
            // The completion notification carries the file name, the path and a tag built from the
            // message id.
            DownloadCompleteNotificationItem noti = new DownloadCompleteNotificationItem(mContext, mNotiId, filename, path, "attachment_"+String.valueOf(mAttachment.getMessageId()));
            notifyNotification(mNotiId, noti, false);
        }

        if(isShowToast) {
            // The success toast is posted to the application handler and not shown directly from
            // here.
            MailApplication.getInstance().getApplicationHandler().post(() -> showSuccessToast(filename));
        }
        sendMessage(1);
    }

    private void showSuccessToast(String filename) {
        MailSnackbar.getInstance().snackbar(null, SStringUtils.getTemplateMessage(mContext, R.string.download_success_template, FileUtils.makeSafeFilename(filename) + " ").toString(), null, 0, null);
    }

    /**
     * The fail type is also the action code sent to the messenger; this class passes 3 for
     * disk-space failures and 2 for all others.
     */
    @Override
    public void failDownload(int failType, String filename, String path, String msg) {
        LogUtils.e(TAG, "[attachment] failDownload:" + failType + " data:" + filename + " message:" + msg + " useNotification:" + useNotification);
        if (useNotification) {
            DownloadFailNotificationItem noti = new DownloadFailNotificationItem(mContext, mNotiId, filename, mAttachment);
            notifyNotification(mNotiId, noti, false);
        }
        // The toast is skipped when isSilentError is set, and showToast also shows nothing for an
        // empty message.
        if(!isSilentError) {
            MailApplication.getInstance().getApplicationHandler().post(() -> showToast(msg));
        }

        sendMessage(failType);
    }

    private static void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            MailSnackbar.getInstance().snackbar(null, msg, null, 1, null);
        }
    }

    /**
     * Only the notification is removed; callers send the stop message themselves with action 6.
     */
    @Override
    public void stopDownload(long attachmentId, String url) {
        stopNotification(mNotiId);
    }

    /**
     * Must be called before a download for the free-space checks in downloadImap and download to
     * use a real size.
     */
    @Override
    public void setFileSize(long totalFileSize) {
        mFileSize = totalFileSize;
    }
}
