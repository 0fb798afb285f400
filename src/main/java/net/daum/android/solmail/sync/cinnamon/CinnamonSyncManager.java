/*
 * Synchronizes one account against a web mail API, not IMAP, storing folders, message rows, bodies
 * and attachment rows in the local SQLite stores. A message sync pages through the server list
 * with apiManager.list and merges each page against stored rows in diffAndCollectInserts. That
 * merge applies updates, deletes and flag clears in one transaction and returns the new rows,
 * which insertCinnamonMessages then writes. Bodies are fetched by MessageDownloadWork tasks on
 * MailThreadPool; each task trims the body, turns nested attached mails into HTML, rewrites inline
 * image URLs to cid references and saves a gzip file, encrypted when a cipher is given. Pending
 * local changes are replayed through CinnamonSyncHistory with one retry pass. Progress is reported
 * through perform* calls with numeric codes, and some operations (uid lookup, part downloads,
 * push, append) just throw MessagingException.
 */
package net.daum.android.solmail.sync.cinnamon;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import com.sun.mail.imap.IMAPFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.mail.AuthenticationFailedException;
import javax.mail.MessageRemovedException;
import javax.mail.MessagingException;
import javax.mail.event.ReadListener;
import javax.mail.internet.MimeUtility;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.activity.read.attachment.AttachmentDownloader;
import net.daum.android.solmail.api.CinnamonAPIManager;
import net.daum.android.solmail.api.model.CinnamonAddress;
import net.daum.android.solmail.api.model.CinnamonAttachment;
import net.daum.android.solmail.api.model.CinnamonMessageCommon;
import net.daum.android.solmail.api.model.CinnamonMessageHeaderItem;
import net.daum.android.solmail.api.response.FoldersRspType;
import net.daum.android.solmail.api.response.ListRspType;
import net.daum.android.solmail.api.response.MessageRsp;
import net.daum.android.solmail.attachlist.AttachDownloadListener;
import net.daum.android.solmail.cryto.CipherManager;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.db.HistoryDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.db.WhereModel;
import net.daum.android.solmail.exception.CinnamonException;
import net.daum.android.solmail.exception.HistoryException;
import net.daum.android.solmail.factory.SFolderFactory;
import net.daum.android.solmail.factory.SyncManagerFactory;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.model.SHistory;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.ImportantFolder;
import net.daum.android.solmail.model.folder.UnreadFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumAllFolder;
import net.daum.android.solmail.model.folder.daum.DaumAttachFolder;
import net.daum.android.solmail.model.folder.daum.DaumImportantFolder;
import net.daum.android.solmail.model.folder.daum.DaumSentFolder;
import net.daum.android.solmail.model.folder.daum.DaumUnreadFolder;
import net.daum.android.solmail.service.download.AttachmentURLDownloadTask;
import net.daum.android.solmail.sync.AbstractSyncManager;
import net.daum.android.solmail.sync.IHistoryCallback;
import net.daum.android.solmail.sync.imap.AppMessage;
import net.daum.android.solmail.sync.imap.imapPool.CinnamonPoolItem;
import net.daum.android.solmail.sync.thread.IdleAbortThreadHelper;
import net.daum.android.solmail.uiSync.SyncHandlerParam;
import net.daum.android.solmail.util.CommonUtils;
import net.daum.android.solmail.util.DateUtils;
import net.daum.android.solmail.util.IMAPUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;
import net.daum.android.solmail.util.MessageUtils;
import net.daum.android.solmail.util.NetworkUtils;
import net.daum.android.solmail.util.SFolderUtils;
import net.daum.android.solmail.widget.StarType;

import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * One instance serves one account: apiManager and poolItem are shared by every call, and download
 * tasks on pool threads synchronize on this instance while they touch files and the message
 * database.
 */
public class CinnamonSyncManager extends AbstractSyncManager {
    private static final String TAG = CinnamonSyncManager.class.getSimpleName();

    /**
     * Character cap on a body kept by a full download, 2,097,152; it applies to String length, so
     * it counts chars, not bytes.
     */
    public static final int MAX_CONTENTS_SIZE = 2 * 1024 * 1024;
    public static final int MAX_SHOW_CONTENTS_SIZE = 1024 * 1024;
    /**
     * Character cap on a first-time partial download, 524,288; longer bodies are cut to this
     * length and the row stays marked not full.
     */
    public static final int SIMPLE_DOWNLOAD_SIZE = 512 * 1024;

    /**
     * Process-wide API client taken from CinnamonAPIManager.getInstance(); every server request
     * here goes through it.
     */
    CinnamonAPIManager apiManager;
    /**
     * Built from the same account and apiManager and handed to CinnamonSyncHistory when history
     * rows are replayed.
     */
    CinnamonPoolItem poolItem;

    boolean forceSync = false;

    /**
     * Stores the caller's context, account, handler parameters and force flag; poolItem is created
     * from this.account after the field is set, so it wraps the same Account object.
     */
    public CinnamonSyncManager(Context context, Account account, SyncHandlerParam mParam, boolean force) throws MessagingException {
        this.context = context;
        this.account = account;
        this.mParam = mParam;
        this.forceSync = force;
        this.apiManager = CinnamonAPIManager.getInstance();
        poolItem = new CinnamonPoolItem(this.account, this.apiManager);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sync() throws MessagingException {
        // Posts a start notification before any network work; unlike the other operations there is
        // no matching end code in the finally block.
        perform(AppMessage.obtain(1));
        LogUtils.i(TAG, "[cinnamon sync] ={ sync all() " + logAccount(account));
        try {
            SFolder allFolder = SFolderFactory.getNewFolderInstance(DaumAllFolder.class);
            // When the all-mail folder is enabled in the account settings, only that folder (40
            // newest) and the sent folder (20 newest) are synced; otherwise each stored folder is
            // checked one by one.
            if (account.getSettings().useSyncFolder(allFolder)) {
                syncAndDownloadMessages(allFolder, 0, 40);
                // The sent folder is read from the database, and syncAndDownloadMessages does
                // nothing when it gets null, so an account without a stored sent folder only syncs
                // the all-mail folder.
                allFolder = FolderDAO.getInstance().getFolder(context, account.getId(), DaumSentFolder.class);
                syncAndDownloadMessages(allFolder, 0, 20);
            } else {
                List<SFolder> folders = FolderDAO.getInstance().getFolders(context, account);
                for (int i = 0; i < folders.size(); i++) {
                    SFolder folder = folders.get(i);
                    boolean process = false;
                    // The type list is fetched again and gets the sent class appended on every
                    // pass; matching uses exact class equality, so a subclass of a listed type
                    // does not match.
                    List<Class> sFolderClasses = WhereModel.getAllFolderTypeClass();
                    sFolderClasses.add(DaumSentFolder.class);

                    for (Class folderClass : sFolderClasses) {
                        if (folder.getClass() == folderClass && account.getSettings().useSyncFolder(folder)) {
                            syncAndDownloadMessages(folder, 0, 20);
                            process = true;
                            break;
                        }
                    }
                    // A folder whose class is not listed, or whose sync is switched off, is only
                    // logged and never requested.
                    if (!process) {
                        LogUtils.i(TAG, "[cinnamon sync] skip folder" + logFolder(folder));
                    }
                }
            }
        } finally {
            LogUtils.i(TAG, "[cinnamon sync] sync all() }=");
        }
    }

    @Override
    public void syncHistory(final ReentrantReadWriteLock lock) throws HistoryException, MessagingException {
        LogUtils.i(TAG, "[cinnamon sync] ={ syncHistory " + logAccount(account));
        // History notifications 301 and 302 bracket the run; 302 sits in the finally block, so it
        // is posted even after the early return or an exception.
        performHistoryChange(301);
        try {
            if (NetworkUtils.checkInternetConnection(context)) {
                // An account with more than 3 recorded authentication failures (4 or more) skips
                // history replay entirely and leaves its history rows in place.
                if (account.getSettings().getAuthFailCount() > 3) {
                    LogUtils.i(TAG, "[cinnamon sync] auth failed account:" + LogUtils.getMaskedEmail(account.getEmail()));
                    return;
                }

                // The writable history database is opened outside the lock, and only the replay
                // itself runs under it through CommonUtils.lockPrcess.
                final SQLiteDatabase db = HistoryDAO.getInstance().getWritableDatabase(CinnamonSyncManager.this.context);
                CommonUtils.lockPrcess(lock, () -> syncHistoryWithDatabase(db));
            } else {
                LogUtils.w(TAG, "[cinnamon sync] no network for history" + LogUtils.getMaskedEmail(account.getEmail()));
            }
        } finally {
            LogUtils.i(TAG, "[cinnamon sync] syncHistory }=");
            performHistoryChange(302);
        }
    }

    /**
     * Reads the account's pending history rows, replays them, and if some failed with retries
     * left, waits one second and replays just those with isRetry true, where a failure deletes the
     * row and rethrows; returns null only to fit the lambda passed to lockPrcess.
     */
    private Object syncHistoryWithDatabase(SQLiteDatabase db) throws HistoryException, MessagingException {
        List<SHistory> historyList = HistoryDAO.getInstance().getHistory(db, account.getId(), 0);
        LogUtils.i(TAG, "[cinnamon sync] syncHistory historyCount:" + historyList.size());
        List<SHistory> retryHistoryList = processHistoryList(db, historyList, false);
        if (retryHistoryList.size() > 0) {
            try {
                // An interrupt is only printed; the retry pass still runs.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            processHistoryList(db, retryHistoryList, true);
        }
        return null;
    }

    @Override
    public void syncFolder(final Account account, ReentrantReadWriteLock accoutLock) throws MessagingException {
        LogUtils.i(TAG, "[cinnamon sync] ={ syncFolder account:" + logAccount(account));
        perform(AppMessage.obtain(101));
        try {
            // Folder sync runs under the account lock; a HistoryException is logged and swallowed,
            // while MessagingException reaches the caller after the finally block posts 105.
            CommonUtils.lockPrcess(accoutLock, () -> syncFolders(account));
        } catch (HistoryException e) {
            LogUtils.exception(e);
        } finally {
            LogUtils.i(TAG, "[cinnamon sync] syncFolder }=");
            perform(AppMessage.obtain(105));
        }
    }

    /**
     * Starts the ALL and UNREAD count requests on the pool, fetches and stores the folder list
     * meanwhile, then waits up to 3 seconds for both counts. Each helper counts the latch down in
     * its finally block, so a failed or skipped request still releases the wait. The await result
     * is ignored, so a slow count can finish after this returns.
     */
    private Object syncFolders(Account account) throws HistoryException, MessagingException {
        CountDownLatch counter = new CountDownLatch(2);
        MailThreadPool.getPool().execute(() -> fetchAllCount(account, counter));
        MailThreadPool.getPool().execute(() -> fetchUnreadCount(account, counter));

        FoldersRspType[] cinnamonFolders = apiManager.folders(account);
        // A null conversion result leaves local folders untouched; otherwise the same converted
        // list is used both to save folders and to drop local ones.
        List<SFolder> newFolders = IMAPUtils.convertCinnamonFoldersToSFolderList(account, cinnamonFolders);
        if(newFolders != null) {
            insertOrUpdateFolder(newFolders, true);
            deleteNotExistsFolder(newFolders);
        }else
            LogUtils.i(TAG, "[cinnamon sync] no server folder skip");

        try {

            counter.await(3, TimeUnit.SECONDS);
        } catch ( Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Asks for one ALL item starting at 0 just to read the server total and stores it as the
     * special-folder count. Sync type 12 or no connection skips the request, any exception is only
     * logged, and the long total is cast to int.
     */
    private void fetchAllCount(Account account, CountDownLatch counter) {
        try {
            if (mParam.getModel().getSyncType() != 12 && NetworkUtils.checkInternetConnection(MailApplication.getInstance().getApplicationContext())) {
                ListRspType rsp = apiManager.list(account, "ALL", 0, 1);
                account.getSettings().setSpecialFolderTotalCount("ALL", (int)rsp.getTotal());
            }
        } catch (Exception e) {
            LogUtils.exception(e);
        } finally {
            counter.countDown();
        }
    }

    /**
     * Same as fetchAllCount for the UNREAD view: one item is requested only to read the total
     * stored under "UNREAD".
     */
    private void fetchUnreadCount(Account account, CountDownLatch counter) {
        try {
            if (mParam.getModel().getSyncType() != 12 && NetworkUtils.checkInternetConnection(MailApplication.getInstance().getApplicationContext())) {
                ListRspType rsp = apiManager.list(account, "UNREAD", 0, 1);
                account.getSettings().setSpecialFolderTotalCount("UNREAD", (int)rsp.getTotal());
            }
        } catch (Exception e) {
            LogUtils.exception(e);
        } finally {
            counter.countDown();
        }
    }

    @Override
    public void syncMessages(SFolder folder, int start, int syncCount) throws MessagingException {
        LogUtils.i(TAG, "[cinnamon sync] ={ syncMessages account:" + logAccount(account) + " folder:" + logFolder(folder) + " from:" + start
                + " count:" + syncCount);
        // Codes 201 and 205 bracket the sync; the finally block reads the folder variable after
        // simpleSyncFolder may have swapped it, so the end event uses the refreshed folder's id
        // and type.
        performFolderChange(201, folder.getId(), SFolderFactory.getFolderType(folder));
        try {
            // An invalid folder gets only the start and end notifications.
            boolean isValidFolder = SFolderUtils.isValid(folder);
            if (isValidFolder) {
                ListRspType response = null;

                // Folder metadata is refreshed first, so the total count that
                // diffAndCollectInserts uses to decide whether a next page exists is current.
                folder = simpleSyncFolder(folder, null);
                // The request is cut so the window never passes the server cap. Example: start 30,
                // syncCount 20, cap 40 gives requestCount 10; start 40 gives 0, so the stored rows
                // are diffed against an empty list (using syncCount) and no request is made.
                int maxCount = getMaxServerSyncCount(account, folder);
                int requestCount = syncCount;

                if (start + syncCount > maxCount) {
                    requestCount = maxCount - start;
                    if (requestCount <= 0) {
                        diffAndCollectInserts(folder, new ArrayList<>(), start, syncCount);
                        return;
                    }
                }

                // A null response falls through both branches below, so nothing is merged or
                // deleted.
                response = apiManager.list(account, folder.getFolderId(), start, requestCount);

                // This branch needs a positive total and a mail list; a zero total or a missing or
                // empty list goes to the next branch, which diffs against an empty list so stored
                // rows in the window can be deleted or have flags cleared.
                if (response != null && response.getTotal() > 0 && response.getMails() != null) {
                    // Only for the all-mail folder, the ids of the received page are logged in
                    // order with a timestamp.
                    if (folder instanceof DaumAllFolder) {
                        StringBuilder mailIdString = new StringBuilder();
                        mailIdString.append("[cinnamon sync] date:" + SimpleDateFormat.getInstance().format(new Date()) + " response mailIDs [");

                        for (CinnamonMessageCommon common : response.getMails()) {
                            mailIdString.append(common.getMailId() + ",");
                        }
                        mailIdString.append("]");
                        LogUtils.i(TAG, mailIdString.toString());
                    }

                    // For virtual views the server total is stored in the settings and sent with
                    // code 221 and an unread count of 0.
                    if (CinnamonAPIManager.isVirtualFolder(folder.getFolderId())) {
                        account.getSettings().setSpecialFolderTotalCount(folder.getFolderId(), (int)response.getTotal());

                        performFolderChange(221, folder.getId(), SFolderFactory.getFolderType(folder),
                                (int)response.getTotal(), 0);
                    }
                    LogUtils.i(TAG, "[cinnamon sync] ={ syncMessages account:" + logAccount(account) + " folder:" + logFolder(folder)
                            + ", response.getMails() : " + response.getMails().size() + " from:" + start + " count:" + requestCount);

                    // The merge returns only the server messages with no matching stored row, or
                    // null after cancellation, which skips the insert step.
                    List<SMessage> serverMessageList = diffAndCollectInserts(folder, response.getMails(), start, requestCount);
                    if (serverMessageList != null && serverMessageList.size() > 0) {
                        insertCinnamonMessages(folder, serverMessageList);
                    }
                } else if (response != null && (response.getTotal() == 0 || response.getMails() == null || response.getMails().size() == 0)) {
                    diffAndCollectInserts(folder, new ArrayList<>(), start, requestCount);
                    if (CinnamonAPIManager.isVirtualFolder(folder.getFolderId())) {
                        account.getSettings().setSpecialFolderTotalCount(folder.getFolderId(), 0);

                        performFolderChange(221, folder.getId(), SFolderFactory.getFolderType(folder), 0, 0);
                    }
                }
            }
        } finally {
            LogUtils.i(TAG, "[cinnamon sync] syncMessages }=");
            performFolderChange(205, folder.getId(), SFolderFactory.getFolderType(folder));
        }
    }

    @Override
    public SMessage syncMessage(SFolder folder, long uid) throws MessagingException {
        throw new MessagingException("not support method");
    }

    @Override
    public SMessage syncMessage(SFolder folder, String messageId) throws MessagingException {
        LogUtils.i(TAG, "[cinnamon sync] ={ syncMessage account:" + logAccount(account) + " folder:" + logFolder(folder) + " mid:" + messageId);
        SMessage serverMessage = null;
        try {
            MessageRsp msg = apiManager.getMessage(account, messageId, CinnamonMessageHeaderItem.getSupportHeaders());
            List rspList = new ArrayList<>();
            rspList.add(msg);
            // convertToSMessages takes a list, so the single response is wrapped and the first
            // converted element is read back.
            List<SMessage> messageList = convertToSMessages(folder, rspList);

            serverMessage = messageList.get(0);
            serverMessage.setAccountId(account.getId());
            try {
                serverMessage.setInReplyTo(msg.getHeader("In-Reply-To"));
            } catch (Exception e) {
                LogUtils.makeCrashReport(TAG, "[SYNC_FAIL] in-reply-to", e);
            }

            try {
                serverMessage.setReferences(msg.getHeader("References"));
            } catch (Exception e) {
                LogUtils.makeCrashReport(TAG, "[SYNC_FAIL] reference", e);
            }

            try {
                serverMessage.setMsgId(msg.getHeader("Message-Id"));
            } catch (Exception e) {
                LogUtils.makeCrashReport(TAG, "[SYNC_FAIL] message id", e);
            }

            try {
                serverMessage.setReceivedSpf(msg.getHeader("Received-SPF"));
            } catch (Exception e) {
                LogUtils.makeCrashReport(TAG, "[SYNC_FAIL] spf", e);
            }

            try {
                String value = msg.getHeader("Date");
                if (!TextUtils.isEmpty(value)) {
                    serverMessage.setReceivedDateFromHeader(DateUtils.convertStringToTimeWithMimeHeader(value));
                }
            } catch (Exception e) {
                // A Date header that fails to parse stores 0 as the header date.
                serverMessage.setReceivedDateFromHeader(0);
                LogUtils.makeCrashReport(TAG, "[SYNC_FAIL] received_Date", e);
            }

            insertMessageToDB(context, account, serverMessage);
        } catch (SQLiteConstraintException ec) {
            SMessage tempMessage = MessageDAO.getInstance().getMessageByUID(context, serverMessage.getAccountId(),
                    serverMessage.getFolderId(), serverMessage.getUid());
            if (tempMessage != null) {
                serverMessage.setId(tempMessage.getId());
            } else {
                throw ec;
            }
        } finally {
            LogUtils.i(TAG, "[cinnamon sync] }= syncMessage");
        }
        return serverMessage;
    }

    @Override
    public void downloadMessage(Context context, SFolder folder, SMessage message) throws Throwable {
        if (message == null)
            return;
        LogUtils.i(TAG, "[cinnamon sync] ={ downloadMessage account:" + logAccount(account) + " folder:" + logFolder(folder) + " dMessage:"
                + message.getMailId());

        Cipher cipher = CipherManager.getInstance().getCipher(Cipher.ENCRYPT_MODE);
        Callable<SMessage> task = new MessageDownloadWork(context, cipher, message, null, null);
        Future<SMessage> future = MailThreadPool.getPool().submit(task);
        try {
            SMessage downloaded = future.get(30L, TimeUnit.SECONDS);
            if( downloaded != null )
                performMessageChange(204, downloaded.getFolderId(), downloaded.getId());
        } catch (ExecutionException e) {
            throw new MessagingException("fail message download", e);
        } catch (TimeoutException e) {
            future.cancel(true);
            throw new MessagingException("fail message download", e);
        } finally {
            LogUtils.i(TAG, "[cinnamon sync] }= downloadMessage");
        }
    }

    @Override
    public void syncAndDownloadMessages(SFolder folder, int start, int syncCount) throws MessagingException {
        LogUtils.i(TAG, "[cinnamon sync] ={ syncAndDownloadMessages account:" + logAccount(account) + " folder:" + logFolder(folder) + " startIndex:"
                + start + " syncCount:" + syncCount);

        try {
            if (folder != null) {
                if (!isCanceled()) { // 새로운 리스트 가져옴
                    syncMessages(folder, start, syncCount);
                }

                List<SMessage> needDownloadList = getNotDownloadedMessages(folder, start, syncCount);
                downloadMessages(context, folder, needDownloadList);
            }
        } finally {
            LogUtils.i(TAG, "[cinnamon sync] }= syncAndDownloadMessages ");
        }
    }

    @Override
    public void downloadAttachments(Context context, SFolder folder, SMessage message, int partId, ReadListener listener) throws Exception {
        throw new MessagingException("not supported");
    }

    @Override
    public void downloadAttachments(Context context, SFolder folder, SMessage message, List<DAttachment> attachments) throws Exception {
        throw new MessagingException("not supported");
    }

    @Override
    public void downloadAllInlineImageAttachments(Context context, SFolder folder, SMessage message) throws Exception {
        List<DAttachment> attachments = MessageDAO.getInstance().getAttachments(context, message);
        if (!MessageUtils.hasNotDownloadedInlineAttachment(context, attachments)) {
            return;
        }
        LogUtils.d(TAG, "[cinnamon sync] ={ downloadAllInlineImageAttachments account:" + logAccount(account) + " folder:" + logFolder(folder)
                + " message:" + logMessage(message));
        List tasks = new ArrayList<>();
        for (DAttachment attachment : attachments) {
            if (attachment.isInline()) {
                String inlineImageUrl = DAttachment.getCinnamonInlineUrl(context, account, message, attachment);
                LogUtils.d(TAG, "downloadAllInlineImageAttachments download:" + inlineImageUrl);
                AttachmentURLDownloadTask task = new AttachmentURLDownloadTask(context, attachment, inlineImageUrl, null, null, new AttachDownloadListener() {
                    @Override
                    public void preProcess(long msgId) {
                    }

                    @Override
                    public void onFail(AttachmentDownloader.PreDownloadErrorCode errorCode) {
                    }

                    @Override
                    public void onEvent(Message msg) {
                    }

                });
                // Silent error mode is set because failures are gathered from the futures below
                // rather than reported by each task.
                task.setSilentError(true);
                tasks.add(task);
            }
        }

        if (tasks.size() > 0) {
            Exception e = null;
            List<Future<Boolean>> futures = MailThreadPool.getPool().invokeAll(tasks);
            for (Future<Boolean> future : futures) {
                try {
                    // The futures are already done after invokeAll, so the 120-second timeout does
                    // not add waiting here.
                    Boolean result = future.get(120L, TimeUnit.SECONDS);
                    if (!result) {
                        e = new RuntimeException("inline-download-fail");
                    }
                } catch (Exception e1) {
                    e = e1;
                    LogUtils.exception(e1);
                }
            }

            if (e != null) {
                throw e;
            }
        }
        LogUtils.d(TAG, "[cinnamon sync]  downloadAllInlineImageAttachments }== account:");
    }

    @Override
    public void syncPush(ReentrantReadWriteLock lock, IdleAbortThreadHelper idleAbortHelper) throws MessagingException {
        throw new MessagingException("not supported");
    }

    @Override
    public javax.mail.Message[] append(javax.mail.Message mimeMsg, SFolder folder) throws Exception {
        throw new MessagingException("not supported");
    }

    /**
     * 폴더 정보만 가져옴.
     *
     * @param localFolder
     * @param folder
     *            : 사용하지 않음
     * @return
     * @throws MessagingException
     */
    public SFolder simpleSyncFolder(SFolder localFolder, IMAPFolder folder) throws MessagingException {
        LogUtils.i(TAG, "[cinnamon sync] simpleSyncFolder folder:" + logFolder(localFolder));
        if ((localFolder.isSpecial() || TextUtils.isEmpty(localFolder.getFolderId()))) {
            String folderId = FoldersRspType.getFolderIDByClass(localFolder);
            if (!TextUtils.isEmpty(folderId)) {
                try {
                    // A failed count request is only logged; the folder list is still fetched.
                    ListRspType rsp = CinnamonAPIManager.getInstance().list(account, folderId, 0, 1);
                    if (rsp != null) {
                        account.getSettings().setSpecialFolderTotalCount(folderId, (int)rsp.getTotal());
                        localFolder.setTotalCount((int)rsp.getTotal());
                    }
                } catch (Exception e) {
                    LogUtils.exception(e);
                }
            }

            FoldersRspType[] folders = apiManager.folders(account);
            List<SFolder> list = IMAPUtils.convertCinnamonFoldersToSFolderList(account, folders);

            for (SFolder sFolder : list) {
                // Server folders with a null id are skipped; the name comparison is exact and
                // case-sensitive.
                if (sFolder.getFolderId() != null && sFolder.getName().equals(localFolder.getName())) {
                    sFolder.setId(localFolder.getId());
                    FolderDAO.getInstance().updateFolder(context, sFolder);
                    localFolder = sFolder;
                    LogUtils.d(TAG, "[folder sync] folder:" + sFolder.getName() + " " + "info:" + sFolder.getUnreadCount() + "/" + sFolder.getTotalCount());
                    performFolderChange(221, sFolder.getId(), SFolderFactory.getFolderType(sFolder), sFolder.getTotalCount(),
                            sFolder.getUnreadCount());
                }
            }

        } else {
            // The server's folder record is merged onto the local one, saved, and announced with
            // code 221 carrying total and unread counts.
            localFolder = IMAPUtils.convertCinnamonFolderToSFolder(localFolder, apiManager.folder(account, localFolder.getFolderId()));
            FolderDAO.getInstance().updateFolder(context, localFolder);
            performFolderChange(221, localFolder.getId(), SFolderFactory.getFolderType(localFolder), localFolder.getTotalCount(),
                    localFolder.getUnreadCount());
        }
        return localFolder;
    }

    /**
     * Maps each API mail to a new SMessage with mail id, uid, seen, star, status, subject,
     * received date, sender, recipient and size. Threading fields start empty, and attachment
     * count is only a 0 or 1 marker until the body is downloaded. A mail whose local folder cannot
     * be resolved is dropped, and the result is sorted so the merge in diffAndCollectInserts can
     * walk it.
     */
    private List<SMessage> convertToSMessages(SFolder folder, List<CinnamonMessageCommon> mailList) {
        List<SMessage> messageList = new ArrayList<>();
        for (CinnamonMessageCommon mail : mailList) {
            SMessage newMessage = new SMessage();

            newMessage.setMailId(mail.getMailId());
            // A uid that is not a decimal number throws NumberFormatException, which is not caught
            // here.
            newMessage.setUid(Long.parseLong(mail.getUid()));
            newMessage.setSeen(mail.isSeen());
            newMessage.setFlag((mail.isStar() ? StarType.ON : StarType.OFF).toString());
            newMessage.setStatus(mail.reserveStatus());

            newMessage.setSubject(mail.getSubject());
            try {
                // A received date that fails to parse is printed and the field keeps its default.
                newMessage.setReceivedDate(mail.getRecvDate().getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (mail.getFrom() != null)
                newMessage.setFrom(mail.getFrom().toString());
            if (mail.getTo() != null)
                newMessage.setTo(mail.getTo().toString());
            newMessage.setAttachmentCount(mail.hasAttachment()?1:0);
            newMessage.setMsgId("");
            newMessage.setInReplyTo("");
            newMessage.setReferences("");

            newMessage.setOriginCode(mail.getOriginCode());
            newMessage.setWhySpam(mail.getWhySpam());

            newMessage.setSize(mail.getSize());

            // IMAPUtils resolves which stored folder the row belongs to; the message takes that
            // folder's id and object, not necessarily those of the folder being synced.
            SFolder currentFolder = IMAPUtils.getOrgFolder(context, account, folder, mail);

            if (currentFolder != null) {
                newMessage.setFolderId(currentFolder.getId());
                newMessage.setFolder(currentFolder);

                messageList.add(newMessage);
            }
        }

        return sortMessageList(folder, messageList);
    }

    @Override
    public List<SMessage> sortMessageList(SFolder folder, List<SMessage> messageList) {
        MessageUtils.sortMessageListByReceivedDateAndMailId(messageList);
        return messageList;
    }

    /**
     * Fixed mail ids checked by getMessageKey together with a year test on the received date.
     */
    private static final String[] LEGACY_MAIL_KEY = {"0000000000002dh", "0000000000002di", "0000000000002dj"};

    /**
     * Decides whether a matched row takes the legacy partial update. It returns true when the
     * account email is set and lacks "undefined@" while any address or References field of the
     * stored message contains it, when the mail id equals one of LEGACY_MAIL_KEY and the received
     * year (device default time zone) equals the year in the check, or when the stored size is 0.
     * Example: a stored row with size 0 and clean addresses returns true.
     */
    private boolean getMessageKey(SMessage message) {
        if (account != null
                && account.getEmail() != null
                && !account.getEmail().contains("undefined@")
                && ((message.getTo() != null && message.getTo().contains("undefined@"))
                    || (message.getFrom() != null && message.getFrom().contains("undefined@"))
                || (message.getCc() != null && message.getCc().contains("undefined@"))
                    || (message.getBcc() != null && message.getBcc().contains("undefined@"))
                || (message.getReferences() != null && message.getReferences().contains("undefined@"))
                    || (message.getReplyTo() != null && message.getReplyTo().contains("undefined@")))) {
            return true;
        }

        for (String key : LEGACY_MAIL_KEY) {
            if (message.getMailId() != null && message.getMailId().equals(key)) {
                Calendar c = Calendar.getInstance();
                c.setTime(new Date(message.getReceivedDate()));
                if (c.get(Calendar.YEAR) == 2014) {
                    return true;
                }
            }
        }
        return message.getSize() == 0;
    }

    /*
     * 서버 메시지와 디비 메시지를 비교하여 insert / update / delete / flag 대상을 분류한다.
     * update, delete, flag 대상은 여기서 디비에 반영하고 insert 대상 메일을 return 한다.
     */
    private List<SMessage> diffAndCollectInserts(SFolder folder, List<CinnamonMessageCommon> responseList, int start, int count) throws MessagingException {
        LogUtils.d(TAG, "[cinnamon sync] updateOrDeleteAndReturnInsertMessageList account:" + logAccount(account) + " folder:" + logFolder(folder)
                + " startIndex:" + start + " syncCount:" + count);
        if (isCanceled()) {
            return null;
        }

        List<SMessage> serverMessages = convertToSMessages(folder, responseList);
        // The client window uses the client sync cap rather than the requested count, so rows
        // beyond this page stay in the comparison.
        int maxCount = AbstractSyncManager.getMaxClientSyncCount(account, folder);
        List<SMessage> clientMessages = getClientMessages(folder, start, maxCount);

        List<SMessage> inserts = new ArrayList<SMessage>();
        List<SMessage> updates = new ArrayList<SMessage>();
        List<SMessage> legacyUpdates = new ArrayList<SMessage>();
        List<SMessage> deletes = new ArrayList<SMessage>();
        List<SMessage> flags = new ArrayList<SMessage>();

        int serverIndex = 0;
        int clientDBIndex = 0;
        while (serverIndex < serverMessages.size() || clientDBIndex < clientMessages.size()) {
            // The server list is used up; each leftover stored row is handled here one at a time.
            if (serverIndex >= serverMessages.size()) {
                // Leftover client rows are removed only when the server has no more messages past
                // this page. For total 50, start 0 and count 20, 50 > 20 holds, so they stay. For
                // total 15 they are removed. For total 20, 20 > 20 does not hold, so a page that
                // ends exactly at the total counts as the last one.
                boolean hasNextMessages = (folder.getTotalCount() > start + count);
                if (!hasNextMessages) {
                    // On the last page, real folders delete the leftover row, unread and important
                    // views only clear its flag, and any other virtual view keeps it.
                    if (IMAPUtils.isRealFolder(SFolderFactory.getFolderType(folder))) {
                        syncLog(serverMessages, clientMessages, serverIndex, clientDBIndex, "Delete");
                        deletes.add(clientMessages.get(clientDBIndex));
                    } else if (folder instanceof DaumUnreadFolder || folder instanceof UnreadFolder) {
                        syncLog(serverMessages, clientMessages, serverIndex, clientDBIndex, "Flag");
                        flags.add(clientMessages.get(clientDBIndex));
                    } else if (folder instanceof DaumImportantFolder || folder instanceof ImportantFolder) {
                        syncLog(serverMessages, clientMessages, serverIndex, clientDBIndex, "Flag");
                        flags.add(clientMessages.get(clientDBIndex));
                    }
                }
                // Separately from paging, a real folder deletes any stored row at an index at or
                // past the server cap; with a cap of 40 the row at index 40 goes even when a next
                // page exists.
                if (IMAPUtils.isRealFolder(SFolderFactory.getFolderType(folder))
                        && clientDBIndex >= AbstractSyncManager.getMaxServerSyncCount(account, folder)) {
                    deletes.add(clientMessages.get(clientDBIndex));
                }
                clientDBIndex++;
            } else if (clientDBIndex >= clientMessages.size()) {
                syncLog(serverMessages, clientMessages, serverIndex, clientDBIndex, "Insert");
                inserts.add(serverMessages.get(serverIndex));
                serverIndex++;
            } else {
                SMessage serverMessage = serverMessages.get(serverIndex);
                SMessage clientDBMessage = clientMessages.get(clientDBIndex);

                // Date Compare
                long sdc = 0;
                // Received dates are compared first; on a tie the mail ids decide by string order,
                // or the uid difference when either id is missing.
                sdc = Long.valueOf(serverMessage.getReceivedDate()).compareTo(Long.valueOf(clientDBMessage.getReceivedDate()));
                if (sdc == 0 ) {
                    String serverMailID = serverMessage.getMailId();
                    String clientMailID = clientDBMessage.getMailId();
                    if( serverMailID != null && clientMailID != null )
                        sdc = serverMailID.compareTo(clientMailID);
                    else
                        sdc = serverMessage.getUid() -clientDBMessage.getUid();
                }

                // The server row sorts before the stored row, so the stored row is absent from the
                // server page: unread and important views clear its flag, other folders delete it,
                // and only the client index moves on.
                if (sdc < 0) {
                    if ((folder instanceof UnreadFolder) || (folder instanceof ImportantFolder) || (folder instanceof DaumUnreadFolder)
                            || (folder instanceof DaumImportantFolder)) {
                        syncLog(serverMessages, clientMessages, serverIndex, clientDBIndex, "Flag");
                        flags.add(clientMessages.get(clientDBIndex));
                    } else {
                        syncLog(serverMessages, clientMessages, serverIndex, clientDBIndex, "Delete");
                        deletes.add(clientMessages.get(clientDBIndex));
                    }
                    clientDBIndex++;
                    continue;
                } else if (sdc > 0) {
                    syncLog(serverMessages, clientMessages, serverIndex, clientDBIndex, "Insert");
                    inserts.add(serverMessages.get(serverIndex));
                    serverIndex++;
                } else {
                    SMessage clientMessage = clientMessages.get(clientDBIndex);
					SMessage serverMessageForUpdate = serverMessages.get(serverIndex);
					serverMessageForUpdate.setId(clientMessage.getId());

                    if (getMessageKey(clientMessage)) {
                        syncLog(serverMessages, clientMessages, serverIndex, clientDBIndex, "Legacy-Update");
                        legacyUpdates.add(serverMessageForUpdate);
                    } else {
                        syncLog(serverMessages, clientMessages, serverIndex, clientDBIndex, "Update");
                        updates.add(serverMessageForUpdate);
                    }

                    serverIndex++;
                    clientDBIndex++;
                }
            }
        }

        // A transaction is opened only when something besides inserts changed; inserts are
        // returned and written later by the caller.
        if (updates.size() > 0 || deletes.size() > 0 || flags.size() > 0 || legacyUpdates.size() > 0) {
            SQLiteDatabase updateDatabase = MessageDAO.getInstance().getWritableDatabase(context);
            // Holding the shared lock monitor makes this transaction run alone with respect to
            // other code that synchronizes on the same object.
            synchronized (lock) {
                try {
                    // Writes run in a fixed order: legacy updates, updates, deletes, then flag
                    // clears; the 203 and 204 notifications are posted inside the transaction,
                    // before the commit.
                    updateDatabase.beginTransaction();

                    for (SMessage s : legacyUpdates) {
                        LogUtils.i(TAG, "[cinnamon sync] legacy update message:" + s.getMailId() + " s:" + logMessage(s) + " seen:" + s.isSeen()
                                + " reserve:" + s.getStatus());
                        MessageDAO.getInstance().updatePartialUpdateWhenSyncForLegacy(updateDatabase, s);
                    }

                    for (SMessage s : updates) {
                        LogUtils.v(TAG, "[cinnamon sync] update message:" + s.getMailId() + " s:" + logMessage(s) + " seen:" + s.isSeen() + " reserve:"
                                + s.getStatus());
                        MessageDAO.getInstance().updatePartialUpdateWhenSync(updateDatabase, s);
                    }

                    for (SMessage s : deletes) {
                        LogUtils.i(TAG, "[cinnamon sync] delete message:" + s.getMailId() + " s:" + logMessage(s));
                        MessageDAO.getInstance().delete(context, updateDatabase, s);
                    }

                    for (SMessage s : flags) {
                        LogUtils.v(TAG, "[cinnamon sync] flag message:" + s.getMailId() + " s:" + logMessage(s) + " flag:" + s.getFlag() + " reserve:"
                                + s.getStatus());

                        // Leaving an unread view means the message is read, and leaving an
                        // important view means it is unstarred; updateFlagSeen then writes both
                        // fields.
                        if ((folder instanceof UnreadFolder) || (folder instanceof DaumUnreadFolder)) {
                            s.setSeen(true);
                        } else if ((folder instanceof ImportantFolder) || (folder instanceof DaumImportantFolder)) {
                            s.setFlag(StarType.OFF.toString());
                        }
                        MessageDAO.getInstance().updateFlagSeen(updateDatabase, s);
                    }

                    if (deletes.size() > 0) {
                        performMessageChange(203, folder.getId(), -1);
                    }

                    if (legacyUpdates.size() > 0 || updates.size() > 0 || flags.size() > 0) {
                        performMessageChange(204, folder.getId(), -1);
                    }

                    // Any exception before this point leaves the transaction unmarked, so
                    // endTransaction rolls back every write of this batch; an error from
                    // endTransaction itself is only logged.
                    updateDatabase.setTransactionSuccessful();
                } finally {
                    if (updateDatabase != null) {
                        try {
                            updateDatabase.endTransaction();
                        } catch (SQLiteException e) {
                            LogUtils.exception(TAG, "", e);
                        }
                    }
                }
            }
        }

        return inserts;
    }

    /**
     * Writes each new server message unless the sync was canceled, looking up an existing row by
     * mail id in the message's resolved folder. With no row, the message is inserted with a
     * placeholder Received-SPF of "receiving", and in the attachment folder with a count of 1. An
     * existing row keeps its stored headers, dates and addresses while taking the server's flags
     * and status. A failure on one message is logged and reported, and the loop goes on; the 202
     * notification carries the full list size.
     */
    private void insertCinnamonMessages(SFolder folder, List<SMessage> insertMessageList) {
        SQLiteDatabase updateDatabase = MessageDAO.getInstance().getWritableDatabase(context);

        if (insertMessageList != null)
            LogUtils.i(TAG, "[cinnamon sync] ={ insertCinnamonMessages insertMessageList:" + insertMessageList.size());

        for (SMessage serverMessage : insertMessageList) {
            if (!isCanceled()) {
                try {
                    LogUtils.i(TAG, "[cinnamon sync] ={ insertCinnamonMessages    serverMessage:" + serverMessage.getMailId() + " folder:"
                            + serverMessage.getFolder());
                    serverMessage.setAccountId(account.getId());
                    SMessage oldMessage = MessageDAO.getInstance().getMessageByMID(context, account.getId(), serverMessage.getFolder().getId(),
                            serverMessage.getMailId());
                    if (oldMessage == null) {
                        if (folder instanceof DaumAttachFolder) {
                            serverMessage.setAttachmentCount(1);
                        }
                        // The placeholder stays until a body download reads the real Received-SPF
                        // header.
                        serverMessage.setReceivedSpf("receiving");
                        insertMessageToDB(updateDatabase, account, serverMessage);

                        LogUtils.v(TAG, "[cinnamon sync] insert message:" + serverMessage.getMailId() + " s:" + logMessage(serverMessage));
                    } else {
                        // Example: a stored count of 0 in the attachment folder becomes 1, a
                        // stored count of 3 stays 3, and a stored 0 in any other folder stays 0.
                        if (oldMessage.getAttachmentCount() == 0 && folder instanceof DaumAttachFolder) {
                            serverMessage.setAttachmentCount(1);
                        } else {
                            serverMessage.setAttachmentCount(oldMessage.getAttachmentCount());
                        }

                        serverMessage.setId(oldMessage.getId());
                        serverMessage.setSubject(oldMessage.getSubject());
                        serverMessage.setSentDate(oldMessage.getSentDate());
                        serverMessage.setFrom(oldMessage.getFrom());
                        serverMessage.setReceivedDate(oldMessage.getReceivedDate());
                        serverMessage.setTo(oldMessage.getTo());
                        serverMessage.setCc(oldMessage.getCc());
                        serverMessage.setBcc(oldMessage.getBcc());
                        serverMessage.setInReplyTo(oldMessage.getInReplyTo());
                        serverMessage.setReferences(oldMessage.getReferences());
                        serverMessage.setMsgId(oldMessage.getMsgId());
                        serverMessage.setReceivedSpf(oldMessage.getReceivedSpf());
                        serverMessage.setReceivedDateFromHeader(oldMessage.getReceivedDateFromHeader());
                        MessageDAO.getInstance().update(updateDatabase, serverMessage);

                        LogUtils.v(TAG, "[cinnamon sync] insert->update message:" + serverMessage.getMailId() + " s:" + logMessage(serverMessage));
                    }

                } catch (Exception e) {
                    LogUtils.exception(TAG, "[cinnamon sync] cinnamon insertMessages", e);
                    LogUtils.makeCrashReport(TAG, "[cinnamon sync] cinnamon insertMessages", e);
                }
            }
        }

        performMessageInsert(202, folder.getId(), SFolderFactory.getFolderType(folder), insertMessageList.size());
    }

    /**
     * String.valueOf turns null into the text "null" before TextUtils.htmlEncode escapes markup
     * characters for the nested-mail header.
     */
    private static String escapeHtml(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Called with the downloaded message, posted on the application handler after a download task
     * ends without an exception.
     */
    interface CinnamonDownloadMessageDone {
        void onSuccess(SMessage downloadMessage);
    }

    /**
     * Downloads and saves one message body, holding the context through a WeakReference. The
     * optional counter goes up in the constructor, not when the task starts, so queued tasks count
     * too, and it goes down in the finally block of downloadAndSave; downloadMessages uses it to
     * throttle. The optional callback is posted only after success.
     */
    final class MessageDownloadWork implements Callable<SMessage> {
        private WeakReference<Context> contextRef;
        private Cipher cipher;
        private SMessage message;
        private CinnamonDownloadMessageDone callback;
        private AtomicInteger counter;

        public MessageDownloadWork(Context context, Cipher cipher, SMessage msg, CinnamonDownloadMessageDone callback, AtomicInteger counter) {
            this.cipher = cipher;
            this.message = msg;
            this.contextRef = new WeakReference<Context>(context);
            this.callback = callback;
            this.counter = counter;
            if (this.counter != null) {
                this.counter.incrementAndGet();
            }
        }

        @Override
        public SMessage call() throws Exception {
            return downloadAndSave();
        }

        /**
         * MIME-decodes the filename; an empty name becomes "NONAME" and a decoding failure keeps
         * the raw name. The path is baseDir, a separator, then prefix and name joined with nothing
         * between.
         */
        private static String buildFilePath(String baseDir, String filePrefix, String filename) {
            try {
                filename = StringUtils.isEmpty(filename) ? "NONAME" : MimeUtility.decodeText(filename);
            } catch (Exception e) {
                // keep the undecoded filename
            }
            String filePath = baseDir + File.separatorChar + filePrefix + filename;
            return filePath;
        }

        /**
         * Creates the directory when needed, or throws an IOException with no message if mkdirs
         * fails. Output is named .gz, or .gz.enc when a cipher is given. Data is gzip-compressed
         * first and then encrypted, because the GZIPOutputStream wraps the CipherOutputStream, so
         * readers must decrypt and then gunzip. Closing the outer stream writes the gzip trailer
         * and finishes the cipher; the input stream is left for the caller to close.
         */
        private static void saveStream(String baseDir, String filePrefix, String filename, InputStream in, Cipher cipher) throws IOException {
            String filePath;
            OutputStream os = null;

            try {
                File folder = new File(baseDir);
                if (!folder.exists()) {
                    if (!folder.mkdirs()) {
                        throw new IOException();
                    }
                }

                filePath = buildFilePath(baseDir, filePrefix, filename);

                if (cipher == null) {
                    filePath += ".gz";
                    File file = new File(filePath);
                    file.createNewFile();
                    os = new GZIPOutputStream(new FileOutputStream(file));
                } else {
                    filePath += ".gz.enc";
                    File file = new File(filePath);
                    file.createNewFile();
                    os = new GZIPOutputStream(new CipherOutputStream(new FileOutputStream(file), cipher));
                }

                byte[] buffer = new byte[1024];
                int len;
                // read returns -1 at the end, and a zero-length read writes nothing, so the loop
                // copies the input exactly.
                while ((len = in.read(buffer)) >= 0) {
                    os.write(buffer, 0, len);
                }

                LogUtils.v(TAG, "[cinnamon sync] saveFile for cinnamon baseDir:" + baseDir + " prefix:" + filePrefix + " filename:" + filename + " path:"
                        + filePath + " saved");
            } catch (IOException e) {
                throw e;
            } finally {
                if (os != null) {
                    os.close();
                }
            }
        }

        /**
         * Builds the HTML header block for one attached mail from From, To (falling back to the
         * first To-list entry), Date and Subject, all escaped, and then appends the mail's
         * contents unescaped because they are already HTML. A Date parse failure is printed and
         * the Date line is left out.
         */
        private static String buildOriginalHeader(MessageRsp rsp){
            StringBuilder header = new StringBuilder();
            header.append ("<div class='dm__nested_header'>--------- Original Message ---------<br>");

            if (rsp.getFrom() != null)
                header.append ("<b>From</b>: " + (TextUtils.isEmpty(rsp.getFrom().getName()) ? "" : escapeHtml(rsp.getFrom().getName()) + " ")
                        + "&lt;" + escapeHtml(rsp.getFrom().getAddr()) + "&gt;<br>");

            CinnamonAddress to = rsp.getTo();

            if( to == null ){
                if (rsp.getToList() != null && rsp.getToList().size() > 0 ) {
                    to = (CinnamonAddress) rsp.getToList().get(0);
                }
            }

            if( to != null ) {
                header.append("<b>To</b>: " + (TextUtils.isEmpty(to.getName()) ? "" : escapeHtml(to.getName()) + " ")
                        + "&lt;" + escapeHtml(to.getAddr()) + "&gt;<br>");
            }
            try {
                if (rsp.getSentDateForAttachedMail() != null)
                    header.append("<b>Date</b>: " + escapeHtml(rsp.getSentDateForAttachedMail())  + "<br>");
            }catch(ParseException e){
                e.printStackTrace();
            }

            header.append ("<b>Subject</b>: " + escapeHtml(rsp.getSubject()) + "<br></div>" );
            header.append(rsp.getContents());

            return header.toString();
        }

        /**
         * Wraps a list of attached mails in one nested div and recurses into each mail's own
         * attached mails, so the divs nest as deeply as the mails do. Attachments from every level
         * are added to acuArray in pre-order: a parent's attachments come before its children's.
         */
        private String buildNestedContent(List<MessageRsp> rspList, List<CinnamonAttachment> acuArray){
            StringBuilder builder = new StringBuilder();
            builder.append("<div class='dm__nested'>");

            for( MessageRsp rsp : rspList ) {
                builder.append(buildOriginalHeader(rsp));
                acuArray.addAll(rsp.getAttachments());

                if( rsp.getAttachedMails() != null && rsp.getAttachedMails().size() > 0 ){
                    builder.append(buildNestedContent(rsp.getAttachedMails(), acuArray));
                }
            }
            builder.append("</div>");

            return builder.toString();
        }

        /**
         * Fetches the full message, trims the body, refreshes header fields, appends nested mails,
         * builds attachment rows, rewrites inline image URLs, then replaces the stored file and
         * attachment rows and records the download. A 404 from the API deletes the local row,
         * other API errors propagate, and an OutOfMemoryError still marks the row downloaded.
         */
        private SMessage downloadAndSave() throws Exception {

            LogUtils.v(TAG, "[cinnamon sync] ={ CinnamonMessageDownloadWork start " + logMessage(message));

            try {
                String baseDir = MessageUtils.getBaseDir(contextRef.get(), message.getAccountId());
                String attachBaseDir = MessageUtils.getAttachBaseDir(contextRef.get(), message.getAccountId());
                String filePrefix = message.getDownloadFilePrefix();
                MessageRsp rsp = apiManager.getMessage(account, message.getMailId(), CinnamonMessageHeaderItem.getSupportHeaders());

                // Example: a first-time download of a 600,000-char body keeps the first 524,288
                // chars and stays not full; a later download of an already downloaded row keeps
                // all 600,000 (below the 2,097,152 cap) and is marked full. The cut counts chars
                // of the HTML string and can fall inside a tag.
                if (!message.isDownloaded() && !message.isFullDownloaded() && rsp.getContents().length() > SIMPLE_DOWNLOAD_SIZE) {
                    rsp.setContents(rsp.getContents().substring(0, SIMPLE_DOWNLOAD_SIZE));
                    message.setFullDownloaded(false);
                    LogUtils.v(TAG, "[cinnamon sync] = partial download");
                } else {
                    if (rsp.getContents().length() > MAX_CONTENTS_SIZE) {
                        rsp.setContents(rsp.getContents().substring(0, MAX_CONTENTS_SIZE));
                    }

                    message.setFullDownloaded(true);
                    LogUtils.v(TAG, "[cinnamon sync] = full download");
                }

                // The server subject replaces the stored one when the stored one is empty, equals
                // the fixed placeholder literal, or differs in length by more than 3 chars.
                // Example: 10 against 15 is replaced, 10 against 12 is kept.
                if (TextUtils.isEmpty(message.getSubject()) ||
                        message.getSubject().equals("\uc81c\ubaa9\uc5c6\uc74c") ||
                        (rsp.getSubject() != null && Math.abs(message.getSubject().length() - rsp.getSubject().length()) > 3)) {
                    message.setSubject(rsp.getSubject());
                }
                message.setFrom(rsp.getFrom().toString());
                try {
                    // If the sent date cannot be read, the received date is used in its place.
                    message.setSentDate(rsp.getSentDate().getTime());
                }catch(Exception e ) {
                    LogUtils.exception(e);
                    message.setSentDate(rsp.getRecvDate().getTime());
                }
                try {
                    message.setReceivedDate(rsp.getRecvDate().getTime());
                }catch(Exception e ) {
                    LogUtils.exception(e);
                }
                message.setTo(rsp.getToListStr());
                message.setCc(rsp.getCcListStr());
                message.setBcc(rsp.getBccListStr());

                try {
                    message.setInReplyTo(rsp.getHeader("In-Reply-To"));
                } catch (Exception e) {
                    LogUtils.makeCrashReport(TAG, "[SYNC_FAIL_new] inReplyTo", e);
                }
                try {
                    message.setReferences(rsp.getHeader("References"));
                } catch (Exception e) {
                    LogUtils.makeCrashReport(TAG, "[SYNC_FAIL_new] reference", e);
                }

                try {
                    message.setMsgId(rsp.getHeader("Message-Id"));
                } catch (Exception e) {
                    LogUtils.makeCrashReport(TAG, "[SYNC_FAIL_new] messageID", e);
                }

                try {
                    message.setReceivedSpf(rsp.getHeader("Received-SPF"));
                } catch (Exception e) {
                    LogUtils.makeCrashReport(TAG, "[SYNC_FAIL_new] spf", e);
                }

                try {
                    String value = rsp.getHeader("Date");
                    // Without a Date header the header date falls back to the received date set
                    // just above; a parse failure only sends a crash report.
                    if( !TextUtils.isEmpty(value))
                        message.setReceivedDateFromHeader(DateUtils.convertStringToTimeWithMimeHeader(value));
                    else
                        message.setReceivedDateFromHeader(message.getReceivedDate());
                } catch (Exception e) {
                    LogUtils.makeCrashReport(TAG, "[SYNC_FAIL_new] date", e);
                }

                message.setSize(rsp.getSize());
                // The preview comes from the possibly trimmed top-level body, before nested mails
                // are appended.
                message.setPreviewText(MessageUtils.makePreviewText(rsp.getContents()));
                message.setDownloaded(true);


                List<MessageRsp> nestedMails = rsp.getAttachedMails();

                List<CinnamonAttachment> acuAttachments = new ArrayList<>();

                // Top-level attachments come first, then buildNestedContent adds those of nested
                // mails, so seq numbers follow that order.
                acuAttachments.addAll(rsp.getAttachments());

                if (nestedMails != null && nestedMails.size() > 0){
                    String nestedContent = buildNestedContent(nestedMails, acuAttachments);
                    rsp.setContents(rsp.getContents() + nestedContent);
                }

                List<DAttachment> attachments = new ArrayList<DAttachment>();
                HashSet<String> addedCidSet = new HashSet<String>();
                if ( acuAttachments != null && acuAttachments.size() > 0) {
                    // Each file attachment gets seq equal to its list position, an empty content
                    // id, disposition attachment, the server attachment id as section id, and the
                    // attachment folder as its save path.
                    for (CinnamonAttachment t : acuAttachments) {
                        DAttachment dAttachment = new DAttachment();
                        dAttachment.setSeq(attachments.size());
                        dAttachment.setFilename(t.getName());
                        dAttachment.setSize((int)t.getSize());
                        dAttachment.setContentType(t.getMimeType());
                        dAttachment.setContentId("");
                        dAttachment.setDisposition("attachment");
                        dAttachment.setSectionId(t.getAid());
                        dAttachment.setDownloaded(false);
                        dAttachment.setSavedPath(attachBaseDir);
                        attachments.add(dAttachment);
                    }

                }


                // The DOM is parsed only when the body contains one of the two API image path
                // markers; other bodies are saved as they are.
                if (rsp.getContents().contains("cmail.daum.net/v2/mails/") || rsp.getContents().contains("cmail.dev.daum.net/v2/mails/")) {
                    LogUtils.v(TAG, "[cinnamon sync] start dom parsing");
                    Document doc = Jsoup.parse(rsp.getContents());
                    Elements inputs = doc.select("img");
                    if (inputs.size() > 0) {
                        boolean isModified = false;
                        for (Element input : inputs) {
                            String src = input.attr("src");
                            if (!TextUtils.isEmpty(src) && (src.contains("cmail.daum.net/v2/mails/") || src.contains("cmail.dev.daum.net/v2/mails/"))) {
                                Uri uri = Uri.parse(src);

                                try {
                                    // Path segment 1 should be "mails" and segment 2 the owning
                                    // mail id; an image owned by another mail gets the cid
                                    // "invalid_image". A path too short for these segments throws,
                                    // which is printed, and the image is then handled as its own.
                                    String mails = uri.getPathSegments().get(1);
                                    String mailId = uri.getPathSegments().get(2);
                                    // 다른 메일의 이미지를 참조하는 경우 표시하지 않는다.
                                    if (mails.equalsIgnoreCase("mails") && !message.getMailId().equals(mailId)) {
                                        isModified = true;
                                        input.attr("src", "cid:" + "invalid_image");
                                        continue;
                                    }
                                } catch (Exception e) {
                                    // 제대로된 url 패턴이 아닌 경우.
                                    // do not handle as exception
                                    e.printStackTrace();
                                }
                                String contentType = uri.getQueryParameter("inlineContentType");
                                String size = uri.getQueryParameter("inlineFileSize");
                                String inlineId = uri.getQueryParameter("inlineId");
                                String filename = uri.getLastPathSegment();

                                // Only images with an inlineId get a new cid that is unique within
                                // this message, a cid: src, and an inline attachment row whose
                                // size comes from inlineFileSize, or -1 when missing or not a
                                // number; other matching images keep their URL.
                                if (!TextUtils.isEmpty(inlineId)) {
                                    String cid = MessageUtils.generateCid();
                                    while (addedCidSet.contains(cid)) {
                                        cid = MessageUtils.generateCid();
                                    }
                                    addedCidSet.add(cid);
                                    input.attr("src", "cid:" + cid);

                                    LogUtils.v(TAG, "[cinnamon sync] " + "inlineContentType:" + contentType + " inlineFileSize:" + size + " inlineId:"
                                            + inlineId + " filename:" + filename + " cid:" + cid);

                                    DAttachment dAttachment = new DAttachment();
                                    dAttachment.setSeq(attachments.size());
                                    dAttachment.setFilename(filename);
                                    try {
                                        dAttachment.setSize(Integer.parseInt(size));
                                    } catch (NumberFormatException e1) {
                                        dAttachment.setSize(-1);
                                        e1.printStackTrace();
                                    }
                                    dAttachment.setContentType(contentType);
                                    dAttachment.setContentId(cid);
                                    dAttachment.setDisposition("inline");
                                    dAttachment.setSectionId(inlineId); // check for downloading
                                    dAttachment.setDownloaded(false);
                                    dAttachment.setSavedPath(attachBaseDir);
                                    attachments.add(dAttachment);
                                    isModified = true;
                                }
                            }
                        }
                        // doc.html() serializes the whole parsed document, so the saved body
                        // becomes a full HTML document and not the original fragment.
                        if (isModified) {
                            rsp.setContents(doc.html());
                            if (AbstractSyncManager.SYNC_DEBUG_LOG)
                                LogUtils.v(TAG, doc.html());
                        }
                    }
                    LogUtils.v(TAG, "[cinnamon sync] end dom parsing");
                }

                // With any attachment rows the count comes from MessageUtils.getAttachmentCount;
                // with none, a stored count of 0 or less becomes 1 only when the server says the
                // mail has attachments.
                if (attachments.size() > 0) {
                    int attachmentCount = MessageUtils.getAttachmentCount(attachments);
                    message.setAttachmentCount(attachmentCount);
                } else if (message.getAttachmentCount() <= 0) {
                    // inline image 가 없으면서 첨부파일 true 인 case
                    if (rsp.hasAttachment())
                        message.setAttachmentCount(1);
                }

                // Old body file and attachment rows are removed under the manager's monitor, so
                // these steps do not interleave with the same steps of other download tasks.
                synchronized (CinnamonSyncManager.this) {
                    SQLiteDatabase db = MessageDAO.getInstance().getWritableDatabase(contextRef.get());
                    MessageDAO.getInstance().deleteFile(context, message);
                    MessageDAO.getInstance().deleteAttachment(db, message.getId());
                }
                // The body is saved as UTF-8 bytes.
                InputStream is = new ByteArrayInputStream(rsp.getContents().getBytes(Charset.forName("UTF-8")));
                try {
                    synchronized (CinnamonSyncManager.this) {
                        saveStream(baseDir, filePrefix, "message", is, cipher);
                    }
                } catch (IOException e) {
                    // A save failure is printed and the message is marked not downloaded, so the
                    // database update below lets it be fetched again.
                    e.printStackTrace();
                    message.setDownloaded(false);
                } finally {
                    is.close();
                }
                // The download state is written before the attachment rows; after a failed save it
                // records the message as not downloaded.
                synchronized (CinnamonSyncManager.this) {
                    SQLiteDatabase db = MessageDAO.getInstance().getWritableDatabase(contextRef.get());
                    MessageDAO.getInstance().updateDownload(db, message);
                    MessageDAO.getInstance().insertOrUpdateAttachments(db, message, attachments);
                }

                LogUtils.v(TAG, "[cinnamon sync] CinnamonMessageDownloadWork done }= s:" + logMessage(message));
            }catch (OutOfMemoryError e) {
                LogUtils.exception(TAG, "out of memory on saving ", e);
                message.setDownloaded(true);
                SQLiteDatabase db = MessageDAO.getInstance().getWritableDatabase(contextRef.get());
                MessageDAO.getInstance().updateDownload(db, message);
            } catch (CinnamonException e) {
                // Only a 404 deletes the local row; every other API error code is rethrown to the
                // caller or the future.
                if( e.getErrorCode() == 404){
                    synchronized ( CinnamonSyncManager.this ) {
                        SQLiteDatabase db = MessageDAO.getInstance().getWritableDatabase(contextRef.get());
                        MessageDAO.getInstance().delete(contextRef.get(), db, message);
                    }
                }else{
                    throw e;
                }
            }
            finally {
                // The counter goes down on every outcome, rethrown errors included, so the wait
                // loops in downloadMessages see each task finish.
                if (counter != null) {
                    counter.decrementAndGet();
                }
            }

            // Reached only when no exception escaped, so the callback means the download returned,
            // even after the 404 delete.
            if (callback != null) {
                MailApplication.getInstance().getApplicationHandler().post(() -> notifySuccess());
            }
            return message;
        }

        private void notifySuccess() {
            callback.onSuccess(message);
        }
    }

    /**
     * Posts 211 with (0, total) and 213 with (total, total) around the batch whatever the outcome.
     * One task is submitted per message with a shared counter and a callback that posts 204.
     * Futures are not kept, so task errors are not seen here, and callbacks may still fire after
     * this method returns.
     */
    private void downloadMessages(Context context, SFolder folder, List<SMessage> needDownloadList) throws MessagingException {
        int origin = needDownloadList.size();
        int total = origin;

        performMessageDownload(211, folder.getId(), SFolderFactory.getFolderType(folder), 0, total);

        Cipher cipher = CipherManager.getInstance().getCipher(Cipher.ENCRYPT_MODE);

        if (needDownloadList != null && needDownloadList.size() > 0) {
            AtomicInteger counter = new AtomicInteger(0);
            for (SMessage msg : needDownloadList) {
                MessageDownloadWork work = new MessageDownloadWork(context, cipher, msg, new CinnamonDownloadMessageDone() {
                    public void onSuccess(SMessage downloadMessage) {
                        onMessageDownloaded(downloadMessage);
                    }
                }, counter);
                // After each submit the loop sleeps in 100 ms steps while 5 or more tasks are
                // counted, so at most 5 are outstanding when the next one is created.
                MailThreadPool.getPool().submit(work);

                // 동시에 진행되는 다운로드가 5개 미만이 될 때까지 기다린다.
                while( counter.get() >= 5 ) {
                    try {
                        Thread.currentThread().sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // 남은 다운로드를 최대 100 * 100ms 동안 기다린다.
            int counting = 100;

            // After 100 steps of 100 ms (10 seconds) the method returns even if tasks are still
            // running.
            while( counter.get() > 0 && counting > 0) {
                try {
                    Thread.currentThread().sleep( 100 );
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                counting--;
            }
        }
        performMessageDownload(213, folder.getId(), SFolderFactory.getFolderType(folder), total, total);
    }

    /**
     * Runs on the application handler; null is only logged as a failure.
     */
    private void onMessageDownloaded(SMessage msg) {
        if (msg != null) {
            LogUtils.i(TAG, "[cinnamon sync] future work success s:" + logMessage(msg));
            performMessageChange(204, msg.getFolderId(), msg.getId());
        } else {
            LogUtils.e(TAG, "[cinnamon sync] future work fail");
        }
    }

    /**
     * Replays each history row and collects folders reported for refresh. Success deletes the row,
     * and a MessageRemovedException cause counts as success. An AuthenticationFailedException
     * cause is rethrown at once and leaves the remaining rows. Other failures with a retry count
     * under 3 keep the row for a retry on the first pass, and on the retry pass delete it and
     * rethrow; at 3 or more the row is deleted. Example: a row with count 0 fails, is kept, fails
     * again on retry, and is deleted and thrown.
     */
    private List<SHistory> processHistoryList(SQLiteDatabase db, List<SHistory> historyList, boolean isRetry) throws MessagingException,
            HistoryException {
        List<SHistory> retryHistoryList = new ArrayList<SHistory>();
        final List<SFolder> updatedFolders = new ArrayList<SFolder>();

        for (SHistory history : historyList) {
            try {
                LogUtils.i(TAG, "[cinnamon sync][history] " + logAccount(account) + " sync start throwException:" + isRetry + " history: "
                        + history.toString());

                CinnamonSyncHistory.getInstance().processHistory(poolItem, context, history, new IHistoryCallback() {
                    @Override
                    public void updateFolder(Context context, Account account, SFolder localFolder, IMAPFolder imapFolder) {
                        updatedFolders.add(localFolder);
                    }

                    @Override
                    public void syncFolder(Context context, Account account) {
                        try {
                            // A folder-list sync requested by a history row runs in place; its
                            // MessagingException is only printed.
                            CinnamonSyncManager.this.syncFolder(account, null);
                        } catch (MessagingException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                // Only the cause is checked, so an authentication failure thrown directly takes
                // the generic path.
                if (e.getCause() != null && e.getCause() instanceof AuthenticationFailedException) {
                    throw (AuthenticationFailedException)e.getCause();
                } else if (e.getCause() != null && e.getCause() instanceof MessageRemovedException) {
                    LogUtils.w(TAG, "[cinnamon sync][history][" + logAccount(account) + "] Sync history Message Removed Exception");
                } else {
                    if (history.getRetryCount() < 3) {
                        retryHistoryList.add(history);
                        if (isRetry) {
                            // retry 에서 실패면 History 남겨두지 않는다.
                            HistoryDAO.getInstance().delete(db, history.getId());
                            LogUtils.exception("[cinnamon sync][history][" + logAccount(account) + "] history fail:" + e.getMessage(), e);
                            throw e;
                        } else {
                            LogUtils.w(TAG, "[cinnamon sync][history][" + logAccount(account) + "] Sync history fail and collect failed history "
                                    + e.getMessage());
                        }
                        continue;
                    } else {
                        LogUtils.w(TAG, "[cinnamon sync][history][" + logAccount(account) + "] Sync history retry max");
                    }
                }
            }
            LogUtils.i(TAG, "[cinnamon sync][history][" + logAccount(account) + "] Sync history success. and delete history: " + history.toString());
            HistoryDAO.getInstance().delete(db, history.getId());
        }

        // Folders are refreshed after all rows are replayed; a folder reported several times is
        // refreshed once per report.
        if (updatedFolders.size() > 0) {
            for (SFolder folder : updatedFolders) {
                simpleSyncFolder(folder, null);
                LogUtils.d(TAG, "[cinnamon sync][History] " + account.getEmail() + " folder:" + logFolder(folder) + " is updated " + " total:"
                        + folder.getTotalCount() + " unread:" + folder.getUnreadCount());
            }
        }
        return retryHistoryList;
    }

    /**
     * Creates a manager through SyncManagerFactory with sync type 15 and force off and downloads
     * the message with no folder. On success the caller's object is marked fully downloaded and
     * true is returned; any Throwable is logged and gives false.
     */
    public static boolean updateMessage(Context context, Account account, SMessage msg) {
        try {
            SyncManagerFactory.create(context, account, 15, false).downloadMessage(context, null, msg);
            msg.setFullDownloaded(true);
            return true;
        } catch (Throwable e) {
            LogUtils.exception(e);
            return false;
        }
    }

    @Override
    public String getOrderField() {
        return "received_date";
    }
}
