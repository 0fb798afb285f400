package net.daum.android.solmail.imap;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.sun.mail.iap.BadCommandException;
import com.sun.mail.iap.CommandFailedException;
import com.sun.mail.iap.ConnectionException;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.mail.AuthenticationFailedException;
import javax.mail.Folder;
import javax.mail.FolderClosedException;
import javax.mail.Message;
import javax.mail.MessageRemovedException;
import javax.mail.MessagingException;
import javax.mail.StoreClosedException;
import javax.mail.event.ReadListener;
import javax.mail.internet.InternetAddress;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.account.GoogleAccountHelper;
import net.daum.android.solmail.address.RecentAddressItem;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.db.HistoryDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.exception.IgnoreHistoryException;
import net.daum.android.solmail.exception.NoFolderException;
import net.daum.android.solmail.exception.NoMessageException;
import net.daum.android.solmail.factory.IMAPClientFactory;
import net.daum.android.solmail.factory.SFolderFactory;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.model.SHistory;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.ArchiveFolder;
import net.daum.android.solmail.model.folder.ImportantFolder;
import net.daum.android.solmail.model.folder.InboxFolder;
import net.daum.android.solmail.model.folder.SentFolder;
import net.daum.android.solmail.model.folder.UnreadFolder;
import net.daum.android.solmail.model.folder.UserFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumAllFolder;
import net.daum.android.solmail.model.folder.daum.DaumAttachFolder;
import net.daum.android.solmail.model.folder.daum.DaumImportantFolder;
import net.daum.android.solmail.model.folder.daum.DaumUnreadFolder;
import net.daum.android.solmail.notification.MessageNotifier;
import net.daum.android.solmail.sync.AbstractSyncManager;
import net.daum.android.solmail.sync.thread.IMAPPushSyncThread;
import net.daum.android.solmail.sync.thread.SyncThread;
import net.daum.android.solmail.util.CipherManager;
import net.daum.android.solmail.util.FileLogUtil;
import net.daum.android.solmail.util.IMAPUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MessageUtils;
import net.daum.android.solmail.util.NetworkUtils;
import net.daum.android.solmail.util.SFolderUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.util.ThreadUtils;
import net.daum.android.solmail.widget.StarType;
import net.daum.mail.MailSecurity;
import net.daum.mf.common.BuildSettings;

public class IMAPSyncManager extends AbstractSyncManager{
    private static int failureCount=0;
    /**
     * Counts, per account id, push failures whose message says IDLE is unsupported; the entry is
     * removed whenever an IDLE call returns normally, so only failures with no successful IDLE
     * between them add up, and incrementPushFailureCount creates entries atomically.
     */
    private static final ConcurrentHashMap<Long, AtomicInteger> pushFailureCounts = new ConcurrentHashMap<Long, AtomicInteger>();
    /**
     * Source of the id shown in a pool item's debug string; every IMAPClientPoolItemInfo takes the
     * next value, whether it is pooled or one-shot.
     */
    static AtomicInteger poolIdCounter = new AtomicInteger(0);
    /**
     * Shared client cache keyed by account id, so at most one pooled client per account is stored
     * at a time; acquireClient fills and replaces entries, and the monitor thread, clearPool and
     * forceStop also remove them.
     */
    static ConcurrentHashMap<Long, IMAPClientPoolItemInfo> clientPool = new ConcurrentHashMap<Long, IMAPClientPoolItemInfo>();
     /**
      * Runs for the life of the process once the static initializer starts it on class load; the
      * outer catch swallows every Throwable, so an error in one pass cannot end the loop.
      */
     static Thread poolMonitorThread = new Thread(){
        @Override
        public final void run() {
            // 주기적으로 clientPool을 확인하여 만료되고 참조가 없는 Client는 해제한다
            while( true ){
                try{
                    try{
                        LogUtils.v("IMAP_CACHE", "[MNTR] mntr size:" + clientPool.size());
                        // Polls once a second while anything is cached and otherwise sleeps five
                        // minutes; acquireClient interrupts this sleep after adding an item, and
                        // the swallowed InterruptedException lets the scan start at once, after
                        // which the one-second cadence takes over.
                        if ( clientPool.size() > 0  ) Thread.sleep(1000);
                        else Thread.sleep( 300 * 1000 );
                    }catch( InterruptedException e ){
                    }catch (Throwable t ){
                    }
                    for( IMAPClientPoolItemInfo item : clientPool.values() ){
                        if( BuildSettings.getInstance().isDebug() ){
                            LogUtils.v("IMAP_CACHE", "====");
                            LogUtils.v("IMAP_CACHE", "[MNTR] client " + item);
                        }
                        // An item is closed only when it has gone unused for over 20 seconds (or
                        // was marked released) and no manager holds a reference; an expired item
                        // that is still referenced stays in the map until its holders let go.
                        // ConcurrentHashMap allows removing entries while its values are being
                        // iterated.
                        if( item.isExpired() && item.refCount.get() <= 0 ){
                            item.closeClient();
                            clientPool.remove( item.account.getId() );
                            LogUtils.w("IMAP_CACHE", "[MNTR] client [" + item + "] is released");
                        }
                    }
                }catch( Throwable t ){
                   t.printStackTrace();
                }
            }
        }
    };
    static{
        poolMonitorThread.start();
    }
    
    private static final String TAG = IMAPSyncManager.class.getSimpleName();
    
    /**
     * Drops the account's pooled client and closes it at once, without consulting refCount; the
     * constructor calls it after an authentication failure so the next acquireClient builds a
     * fresh connection. A null account or one with no entry is ignored.
     */
    public static void clearPool( Account account ){
        if( account != null && clientPool.containsKey(account.getId()) ){
            IMAPClientPoolItemInfo client = clientPool.remove( account.getId() );
            if( client != null )
                client.closeClient();
            LogUtils.i( TAG, "clearPool" );
        }
    }
    
    /**
     * Client item acquired once in the constructor and used by every server operation of this
     * manager; destroy hands its reference back.
     */
    protected IMAPClientPoolItemInfo client = null;
    /**
     * Passed to IMAPClientFactory when a client is built; a cached client is reused only if its
     * own limitDownload setting equals this value.
     */
    private boolean limitDownload = true;
    /**
     * Only a weak reference to the sync thread is kept; acquireClient reads it to decide whether
     * the shared pool may be used.
     */
    public IMAPSyncManager(Context context, Account account, Thread syncThread, boolean limitDownload) {
        this.context = context;
        this.account = account;
        this.limitDownload = limitDownload;
        this.weakSyncThread = new WeakReference<Thread>(syncThread);
        client = this.acquireClient().acquire();
        // acquireClient already tried to connect and only prints non-authentication errors, so
        // this is a second attempt on the same client. On an authentication failure the pooled
        // entry is cleared; for Gmail accounts signing in with OAuth2 the access token is
        // refreshed with the force flag set and a new client is acquired, otherwise the
        // authentication exception is rethrown unchecked. Any other connect error is only logged,
        // leaving a disconnected client for later calls.
        if( client.getClient().isConnected() == false ){
            try {
                client.getClient().connect( BuildSettings.getInstance().isDebug() );
            }catch ( AuthenticationFailedException e ){
                clearPool( account );
                if( account.getServiceProvider() == MailServiceProvider.GMAIL
                        && account.getIncomingSecurity().equals( MailSecurity.OAUTH2.getValue() ) ){
                    boolean ret = GoogleAccountHelper.refreshAccessToken( MailApplication.getInstance().getApplicationContext(), account, true );
                    if( ret == true ){
                        client = this.acquireClient().acquire();
                    }else{
                        throw IMAPSyncManager.<RuntimeException>sneakyThrow(e);
                    }
                }else{
                    throw IMAPSyncManager.<RuntimeException>sneakyThrow(e);
                }
            }
            catch (Exception e) {
                LogUtils.e( TAG, Log.getStackTraceString( e ) );
            }
        }
    }    
    
    /**
     * Wraps one SolIMAPClient with the bookkeeping the pool needs: a count of managers using it, a
     * released flag for one-shot clients, and the last time getClient was called. State changes go
     * through synchronized methods, while refCount and lastAccessTime are also touched directly by
     * the monitor thread and acquireClient.
     */
    public static class IMAPClientPoolItemInfo{
        AtomicInteger refCount = new AtomicInteger(0);
        SolIMAPClient imapClient;
        Account account;
        /**
         * Set by markReleased for clients created outside the pool; such an item counts as expired
         * at once, never gains references and always reports 0 from releaseRef, so destroy closes
         * it right away.
         */
        boolean released = false;
        int id = poolIdCounter.incrementAndGet();
        public IMAPClientPoolItemInfo( SolIMAPClient client, Account account ) {
            this.imapClient = client;
            this.account = account;
        }
        
       final synchronized void markReleased(){
            this.released = true;
        }
        
        /**
         * Refreshed by every getClient call and zeroed by closeClient and by acquireClient's Gmail
         * token case; isExpired measures from it.
         */
        long lastAccessTime = System.currentTimeMillis();
        
        final synchronized boolean isExpired(){
            if( released ) return true;
            
            // Example: a client last touched at t=0 ms is still live at t=20000 and expired at
            // t=20001; after closeClient the time is 0, so a closed item always reads as expired.
            boolean isExpire = System.currentTimeMillis() - this.lastAccessTime > 20 * 1000;// 20초 이상되면 만료
            return isExpire;
        }
        
      /**
       * Lets acquireClient reject a cached client that was built with a different download-limit
       * setting.
       */
      final synchronized boolean matchesLimitDownload(boolean limitDownload) {
        return imapClient.isLimitDownload() == limitDownload;
      }
       
        /**
         * Every access counts as use, pushing the item's expiry another 20 seconds out.
         */
        final synchronized SolIMAPClient getClient(){
            lastAccessTime = System.currentTimeMillis();
            return imapClient;
        }
        
        /**
         * Returns the same item so callers can chain acquireClient().acquire(); a released item is
         * handed back without counting the reference.
         */
        final synchronized IMAPClientPoolItemInfo acquire(){
            if( !released )
              refCount.incrementAndGet();// acquire된 상태임
            return this;
        }
        
        /**
         * Returns the count left after this release, and destroy treats 0 as no manager still
         * using the client; released items always return 0.
         */
        final synchronized int releaseRef(){
            if( !released )
              return refCount.decrementAndGet();
            return 0;
        }
        
        /**
         * Releases the underlying IMAP client but keeps the item; zeroing lastAccessTime makes
         * isExpired true, so the item is never treated as reusable afterwards.
         */
        final synchronized void closeClient(){
            if( imapClient != null ){
                imapClient.release();
            }
            lastAccessTime =0;
        }
       
        @Override
        public String toString(){
         // The detailed text with id, email, reference count and expiry is built only in debug
         // builds; release builds fall back to Object.toString, keeping the email out of logs.
         if( BuildSettings.getInstance().isDebug() ){            
             return "ID:"+id + " account:" + account.getEmail() +" mReferenceCount:" + refCount.get() + " isExpired:"+isExpired();         
         }else{     
            return super.toString();
         }
        }
        
    }
    
    /**
     * Builds a new client for this account and download limit. The mail.default.charset system
     * property is process-wide, so it is set to gb2312 for QQ Mail accounts and cleared for every
     * other account each time a client is created. In debug builds the client connects here and
     * any error is ignored; otherwise acquireClient connects it.
     */
    private IMAPClientPoolItemInfo createPoolItem(){
        IMAPClientPoolItemInfo item = new IMAPClientPoolItemInfo( IMAPClientFactory.create( account, this.limitDownload ), account );            
        if( account.isQQMail() ){
          System.setProperty("mail.default.charset", "gb2312");
        }else{
          System.clearProperty("mail.default.charset");
        }
        if( BuildSettings.getInstance().isDebug() ){
            try{
                item.getClient().connect( true );
            }catch( Throwable t ){
                
            }
        }
        return item;
    }
    /**
     * Chooses between a shared pooled client and a one-shot client. Pooling applies only when the
     * weakly held thread is a SyncThread that asks for the pool and the account is not a Nate
     * account. A cached client is discarded when expired, built with another download limit, or,
     * for a Gmail account, when refreshAccessToken returned true. The chosen item is connected if
     * needed; authentication failures are rethrown unchecked and other connect errors only
     * printed. Synchronized on this manager only.
     */
    private synchronized IMAPClientPoolItemInfo acquireClient(){
           
      boolean isPushProcess = false;
        boolean isGmailOATUH2Expired = false;
        if( account.getServiceProvider() == MailServiceProvider.GMAIL
                && account.getIncomingSecurity().equals( MailSecurity.OAUTH2.getValue() ) ){
            // Only Gmail accounts using OAuth2 call refreshAccessToken here; its boolean result
            // decides below whether the cached client for a Gmail account must be replaced.
            isGmailOATUH2Expired = GoogleAccountHelper.refreshAccessToken( context, account );
      }
        IMAPClientPoolItemInfo item = null;
        //SyncThread가 Client Pool 사용을 요청할 때만 CACHE 사용
        if( weakSyncThread.get() != null && weakSyncThread.get() instanceof SyncThread && account.isNate() == false ){
            isPushProcess = ((SyncThread)weakSyncThread.get()).isUsingImapClientPool();  
        }
        if( isPushProcess ){
            if( clientPool.containsKey(account.getId() )){
                item = clientPool.get(account.getId() );
                if( item.isExpired() || !item.matchesLimitDownload(this.limitDownload) ||
                        (account.isGmail() && isGmailOATUH2Expired ) ){
                    clientPool.remove(account.getId() );
                  
                    // A discarded client with no holders is closed now. One still in use is only
                    // dropped from the map so its holders keep working; in the Gmail token case
                    // its access time is zeroed so it reads as expired, and destroy of the last
                    // holder (count 0 and expired) then closes it.
                    if( item.refCount.get() <= 0 ){
                        LogUtils.d("IMAP_CACHE", "remove from cahce and release ID:" + item.id );
                      try{
                        item.closeClient();
                      }catch( Exception e ){
                        e.printStackTrace();
                      }
                    }else{
                      if (account.isGmail() && isGmailOATUH2Expired) {
                        item.lastAccessTime = 0;// 만료시켜 모니터가 해제하도록 함
                      }
                        LogUtils.d("IMAP_CACHE", "remove from cache ID:" + item.id + " ref count:" + item.refCount.get() );
                    }
                    item = null;
                }
            }                   
            if( item == null ){
                // Removes and closes anything still stored under the account id before the new
                // item is put, so no earlier client is left in the map unclosed.
                IMAPClientPoolItemInfo oldItem = clientPool.remove(account.getId());                    
                if( oldItem != null ){
                    oldItem.closeClient();
                }
                item = createPoolItem();
                clientPool.put(account.getId(), item);
                // Wakes the monitor from its five-minute sleep so it starts checking the now
                // non-empty pool every second.
                poolMonitorThread.interrupt();
                LogUtils.d("IMAP_CACHE", "create for cache ID:" + item.id + " size:" + clientPool.values().size() );                
            }else{
                LogUtils.d("IMAP_CACHE", "from cache ID:" + item.id + " size:" + clientPool.values().size() );
            }            
        }else{
            // A one-shot client is marked released at once: it never enters the map, acquire does
            // not count it, and destroy closes it because releaseRef returns 0 and isExpired is
            // true.
            item = createPoolItem();
            item.markReleased();// 1회성 사용으로 사용한 후에 해제됨. 
            LogUtils.d("IMAP_CACHE", "create no caching ID:" + item.id );
        }
        
        // getClient also refreshes lastAccessTime, so this connection check keeps a pooled item
        // from expiring while it is being handed out.
        if( item.getClient().isConnected() == false ){
            try {
                item.getClient().connect( BuildSettings.getInstance().isDebug() );
            }catch ( AuthenticationFailedException e){
                throw IMAPSyncManager.<RuntimeException>sneakyThrow(e);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return item;
    }
   
    /**
     * Gives this manager's reference back. Three outcomes: no holders left and expired (always so
     * for one-shot clients) closes the client; no holders left, not yet expired and
     * SyncThread.isInteractive false calls forceStop, which closes it and drops the pool entry;
     * otherwise the pooled client stays open for reuse until it expires and the monitor reaps it.
     * Errors here are logged, not thrown.
     */
    @Override
    public synchronized void destroy() {

        super.destroy();
       
         if( poolMonitorThread != null && poolMonitorThread.isAlive() == false ){
            LogUtils.e("IMAP_CACHE", "poolMonitorThread is DEAD", new RuntimeException("MNTRThreadDEAD") );
            FileLogUtil.writeToFile( "poolMonitorThread is DEAD");
            poolMonitorThread.start();
         }
        
        try{
            int count = client.releaseRef();
            if( count == 0 && client.isExpired() ){
                // 더 이상 사용하는 Thread가 없음으로 close시켜준다
                LogUtils.d("IMAP_CACHE", "release:" + client.id);
                client.closeClient(); 
            }else if( count == 0 && SyncThread.isInteractive() == false ){
              LogUtils.d("IMAP_CACHE", "release (not interactive):" + client.id);
              IMAPSyncManager.this.forceStop();
            }else{
                // 다른 Thread가 사용중이거나 expire되지 않았음. 
                LogUtils.d("IMAP_CACHE", "delayed ID:" + client.id + " ref_count:" + count + " isExpire:" + client.isExpired() );
            }
        }catch( Throwable t ){
            LogUtils.e("ERROR", "Imap client release fail", t);
        }
    }
    
    /**
     * After the base class's own stop handling, closes the client this manager holds and removes
     * the account's pool entry, whether or not other managers still hold references.
     */
    @Override
    public void forceStop(){
        super.forceStop();
        LogUtils.d( "IMAP_CACHE", " - force stop - " );
        client.closeClient();
        clientPool.remove( client.account.getId() );
    }
    
    /**
     * Brackets the run with AppMessage codes 1 and 2; code 2 is sent even when the run is canceled
     * before any folder is touched. With push enabled and IMAP push chosen only the inbox and sent
     * folders are synced; otherwise every stored folder of an allowed kind that the account
     * settings mark for sync is processed in list order.
     */
    @Override
    public void sync() throws MessagingException {
        perform(AppMessage.obtain(1));
        LogUtils.i("MESSAGE_SYNC","#IMAPSyncManager ## sync ## - account:"+account.getDisplayName() + ", useImap:" + account.getSettings().isUseImapPush() + " -------");
        
        if (!isCanceled()) {
            if(account.isPushEnabled() && account.getSettings().isUseImapPush()){
                SFolder folder = FolderDAO.getInstance().getFolder(context, account.getId(), InboxFolder.class);
                syncAndDownloadMessages(folder);
                
                SFolder sent = FolderDAO.getInstance().getFolder(context, account.getId(), SentFolder.class);
                syncAndDownloadMessages(sent);
            }else{
                List<SFolder> folders = FolderDAO.getInstance().getFolders(context, account);
                for (int j=0; j<folders.size(); j++) {
                    SFolder folder = folders.get(j);
                    // Only inbox, archive, sent and user folders are synced here; folders of any
                    // other class are logged as skipped.
                    if (folder instanceof InboxFolder || folder instanceof ArchiveFolder || folder instanceof SentFolder || folder instanceof UserFolder) {
                        if ( account.getSettings().useSyncFolder(folder) ) {
                            syncAndDownloadMessages(folder);
                        } else {
                            LogUtils.i("MESSAGE_SYNC","-  Skip sync: false "  + folder);
                        }
                    } else {
                        LogUtils.i("MESSAGE_SYNC","-  Skip sync: none  "  + folder);
                    }
                }
            }
        }
        perform(AppMessage.obtain(2));
    }
    
    /**
     * Default folder sync covers the newest 20 messages from offset 0. A null folder or one whose
     * id is 0 is skipped without a log of the skip.
     */
    protected void syncAndDownloadMessages(SFolder folder) throws MessagingException {
        LogUtils.i("MESSAGE_SYNC","-  syncAndDownloadMessages: " + folder + " account: "+ account.getDisplayName());
        
        if (folder != null && folder.getId() != 0) { 
            syncAndDownloadMessages(folder, 0, 20);
        } 
    }
    
    /**
     * Opens the server folder read-only and runs the sync-then-download steps over the window. If
     * the store or folder was closed underneath it, or an IllegalStateException came while the
     * folder is no longer open, the folder is looked up again, opened with the extra true flag,
     * and the whole range runs once more; a second failure propagates. Other exceptions are
     * rethrown unchanged. The finally block closes whichever folder object is current and requests
     * a garbage collection.
     */
    @Override
    public void syncAndDownloadMessages(SFolder folder, int startIndex, int syncCount) throws MessagingException {
        
        LogUtils.i("MESSAGE_SYNC","-  syncAndDownloadMessages: " + folder + " account: "+ account.getDisplayName());
        
      IMAPFolder imapFolder = this.client.getClient().getFolder(folder.getName());
        IMAPUtils.openImapFolder(imapFolder,  Folder.READ_ONLY);

        try {
            syncFolderRange(folder, imapFolder, startIndex, syncCount);
        } catch (Exception e) {
            if (e instanceof StoreClosedException
                    || e instanceof FolderClosedException
                    || (e instanceof IllegalStateException && !imapFolder.isOpen())) {
                FileLogUtil.writeToFile("MESSAGE_SYNC", " syncAndDownloadMessages retry start" + " e:" + e.getMessage());
                IMAPUtils.closeFolderSilently(imapFolder);
                imapFolder = this.client.getClient().getFolder(folder.getName());
                IMAPUtils.openImapFolder(imapFolder,  Folder.READ_ONLY, true);
                syncFolderRange(folder, imapFolder, startIndex, syncCount);
                FileLogUtil.writeToFile("MESSAGE_SYNC", " syncAndDownloadMessages retry end");
            } else {
                throw e;
            }
        } finally {
            IMAPUtils.closeFolderSilently(imapFolder);
            System.gc();
        }
    }
    

    /**
     * Order matters: the merge runs first so rows it creates in this window can be picked up by
     * getNotDownloadedMessages in the same pass. Each step is skipped once the manager is
     * canceled; when canceled before the download step, code 213 with zero counts is still sent so
     * listeners see the download phase end.
     */
    private void syncFolderRange(SFolder folder, IMAPFolder imapFolder, int startIndex, int syncCount) throws MessagingException {
        LogUtils.d(TAG, "syncAndDownloadMessages folder:" + folder + " startIndex:" + startIndex + " syncCount:" + syncCount);
        if (!isCanceled()) {
            // sync message
            performMessageSync(folder, imapFolder, startIndex, syncCount);
        }

        if (!isCanceled()) {
            // download message
            List<SMessage> unsyncedMessages = getNotDownloadedMessages(folder, startIndex, syncCount);
            LogUtils.i("MORE_SYNC", "[FOLDER_SYNC] syncAndDownloadMessage " +folder.getName() + " request startIndex:" + startIndex + " syncCount:" + syncCount + " but check not downloaded is " + unsyncedMessages.size() );
            downloadMessageBatch(context, folder, imapFolder, unsyncedMessages);
        } else {
            LogUtils.w("MORE_SYNC", "[FOLDER_SYNC] syncAndDownloadMessages  "+ folder.getName() + "  isCanceled true");
            this.performMessageDownload(213, folder.getId(), SFolderFactory.getFolderType(folder), 0, 0);
        }
    }
    
    
    /**
     * history 를 sync 해준다.
     */
    @Override
    public void syncHistory(Object lock) throws AuthenticationFailedException, IgnoreHistoryException{
        LogUtils.i(TAG, "syncHistory");
        
        // Codes 301 and 302 bracket the run; 302 and resetting the running flag sit in the finally
        // block, so observers are told the run ended even when an exception escapes.
        this.performHistoryChange(301);
        SyncHistory syncHistory = SyncHistory.getInstance();
        syncHistory.setRunning(true);
        
        SQLiteDatabase sdb = HistoryDAO.getInstance().getWritableDatabase(context);
        
        try{
            
            boolean silentRetry = false;
            // The whole loop runs while holding the caller's lock. Each pass reads a history entry
            // for the account and stops when there is none, the network is down, more than 5
            // authentication failures are recorded, or the entry is younger than 24 hours.
            synchronized( lock ){
                while (true) {
                    SHistory history = HistoryDAO.getInstance().getHistory(sdb, account.getId());

                    if (history == null || !NetworkUtils.checkInternetConnection(context)) {
                        LogUtils.i("HISTORY_SYNC", "no history account:" + account.getEmail());
                        break;
                    }
                    
                if( account.getSettings().getAuthFailCount() > 5 ){
                  LogUtils.i("HISTORY_SYNC", "no account auth:" + account.getEmail());
                  break;
                }

                    // Only entries created more than 24 hours (86,400,000 ms) ago are replayed;
                    // the first younger entry ends the loop through the break after the else
                    // branch.
                    if (System.currentTimeMillis() - history.getCreateAt() > 24 * 60 * 60 * 1000) {
                        
                        try{
                            LogUtils.i("HISTORY_SYNC", "Sync history start. history: " + history.toString() + " account:" + account.getEmail() );
                            // After an operation the callback copies the server folder's total and
                            // unread counts into the stored folder, saves it, refreshes the
                            // app-wide unread count and sends code 221 with the new total; a
                            // MessagingException there is only printed.
                            syncHistory.processHistory( client, context, history, new SyncHistory.IHistoryCallback(){                           
                                @Override
                                public final void updateFolder(Context context, Account account, SFolder sfolder, IMAPFolder imapFolder) {
                                    try {
                                        sfolder.setTotalCount(imapFolder.getMessageCount());
                                        sfolder.setUnreadCount(imapFolder.getUnreadMessageCount());
                                        FolderDAO.getInstance().updateFolder(context, sfolder);
                                        //unread count change notify
                                        MailApplication.getInstance().updateCount( account );
                                        IMAPSyncManager.this.performFolderChange(221, sfolder.getId(), SFolderFactory.getFolderType(sfolder),sfolder.getTotalCount());
                                    } catch (MessagingException e) {
                                        e.printStackTrace();
                                    }                                                                                                                                    
                                 }                              
                            });         
                             LogUtils.i("HISTORY_SYNC", "Sync history success. history: " + history.toString() + " account:" + account.getEmail() );
                             // A success clears silentRetry, so the next entry again gets one
                             // silent retry before a failure is counted.
                             silentRetry = false;
                        }catch( Exception e ){
                            // Traced for one entry with retryCount 0: the first failure sets
                            // silentRetry and loops again without touching the DB; a second
                            // consecutive failure raises retryCount to 1 and throws
                            // IgnoreHistoryException, ending this run. Once retryCount has reached
                            // 3, the next failure is logged and the entry deleted. An
                            // authentication cause is rethrown as is, and a
                            // MessageRemovedException cause deletes the entry at once.
                            if ( e.getCause() != null && e.getCause()instanceof AuthenticationFailedException) {
                              throw (AuthenticationFailedException) e.getCause();
                            }
                            if ( e.getCause() != null && e.getCause()instanceof MessageRemovedException) {
                              LogUtils.w("HISTORY_SYNC", "Message Removed Exception " + history.toString());
                              silentRetry = false;
                            }else{
                              if (history.getRetryCount() < 3) {
                                  if( silentRetry ){
                                     LogUtils.makeCrashReport("Sync history failed. retry history: " + history.toString() ,e);
                                    HistoryDAO.getInstance().updateRetryCount(sdb, history.getId(), history.getRetryCount() + 1);
                                    throw new IgnoreHistoryException();
                                  }else{
                                    LogUtils.w("HISTORY_SYNC", "silentRetry :" + Log.getStackTraceString(e) );
                                    silentRetry = true;
                                    continue;
                                  }
                              } else {
                                  LogUtils.e( "HISTORY_SYNC", "Sync history failed. retry history: " + history.toString(), e ) ;
                              }
                            }
                            LogUtils.i("HISTORY_SYNC", "remove history");                         
                            // Deleting the entry before continue keeps the next getHistory read
                            // from returning this same row.
                            HistoryDAO.getInstance().delete(sdb, history.getId());
                            continue;
                        }
                        
                        LogUtils.i("HISTORY_SYNC", "remove history");
                        HistoryDAO.getInstance().delete(sdb, history.getId());
                        continue;
                    } else {
                        LogUtils.e("HISTORY_SYNC", "time in not ready");
                    }
                                     
                    break;
                }
            }
          }finally{
             this.performHistoryChange(302);
             syncHistory.setRunning(false);
        }

    }

    @Override
    public void syncFolder(Account account) throws MessagingException {
        LogUtils.d(TAG, "syncFolder account:" + (account != null?account.getEmail():"null"));
        
        // Codes 101 and 105 bracket the folder sync. The server listing gets this manager as its
        // cancel check; a null result means the listing was canceled, and the local folder table
        // is then left untouched.
        this.perform(AppMessage.obtain(101));
        
        List<SFolder> folders = IMAPUtils.convertIMAPFoldersToDFolderList(account , client.getClient().getFolders(), this /* cancelable */);
        if( folders != null ){
            // insertOrUpdateFolders must run first: it already deletes and recreates folders whose
            // UIDVALIDITY changed, so when deleteNotExistsFolders compares again every server
            // folder matches its stored row and only folders missing from the server are removed.
            insertOrUpdateFolders(folders);        
            deleteNotExistsFolders(folders);
        }else{
            LogUtils.i(TAG, "syncFolder canceled" );
        }
        
        this.perform(AppMessage.obtain(105));
    }

    /**
     * Builds a name-to-row map of stored folders, strikes out each name the server still lists
     * with the same UIDVALIDITY, and deletes what remains: first the folder's messages, then the
     * folder row, then code 103. Example: stored {INBOX, Old} against server {INBOX} with equal
     * validity leaves only Old to delete. Names are matched as exact strings.
     */
    private void deleteNotExistsFolders( List<SFolder> newFolders ){
        LogUtils.d(TAG, "deleteNotExistsFolder" );
        List<SFolder> oldFolers = FolderDAO.getInstance().getFolders(context, account);
        
        Map<String, SFolder> oldFolderMap = new HashMap<String, SFolder>();
        
        for( SFolder folder : oldFolers ){
            oldFolderMap.put( folder.getName(), folder);                        
        }
        
        for( SFolder folder : newFolders ){
            SFolder localInfo = oldFolderMap.get( folder.getName() );
            if( localInfo != null && localInfo.getUidValidity() == folder.getUidValidity() ){
                oldFolderMap.remove( folder.getName() );
            }else{
                LogUtils.i(TAG, "[Folder Sync] folder:" + localInfo + " validity change :" + ( localInfo != null && localInfo.getUidValidity() == folder.getUidValidity() )  );
            }
        }
        
        List<SFolder> notExistsFolder = new ArrayList<SFolder>( oldFolderMap.values() );
        for (SFolder sFolder : notExistsFolder) {
            
            LogUtils.i(TAG, "[Folder Sync] notExistsFolder:" + sFolder.getName() + " account:" + account.getEmail());
            MessageDAO.getInstance().deleteAll(context, sFolder.getAccountId(), sFolder.getId());
            FolderDAO.getInstance().delete(context, sFolder.getId());
            this.performFolderChange(103,sFolder.getId(), SFolderFactory.getFolderType(sFolder));
        }
     }
    
    // insert new folder or  update old folder
    private void insertOrUpdateFolders( List<SFolder> newFolders ){
        
        // For each server folder: a name not stored yet is inserted under this account and
        // announced with code 102 and the new row id; a name whose UIDVALIDITY differs has its
        // messages and row deleted (code 103) and is inserted afresh (code 102), since stored UIDs
        // no longer match the server's; otherwise the stored id is copied onto the server copy,
        // which then overwrites the row (code 104).
        for( SFolder folder : newFolders ){
            SFolder localInfo = FolderDAO.getInstance().getFolder(context, account.getId(), folder.getName() );
            if( localInfo == null ){
                                
                LogUtils.i(TAG, "[Folder Sync] Insert Folder " +  folder.getName() + " account:" + account.getEmail());                
                folder.setAccountId( account.getId() );
                this.performFolderChange(102,FolderDAO.getInstance().insertFolder(context, folder), 
                        SFolderFactory.getFolderType( folder ) );
            }else{
                if ( localInfo.getUidValidity() != folder.getUidValidity() ){
                    
                    LogUtils.e(TAG, "[Folder Sync] insertOrUpdateFolder, UIDValidity is changed account:" + account.getEmail() + " folderName:" + localInfo.getName() + " server:" + folder.getUidValidity() + " client:" + localInfo.getUidValidity()  );
                    MessageDAO.getInstance().deleteAll(context, localInfo.getAccountId(), localInfo.getId());
                  FolderDAO.getInstance().delete(context, localInfo.getId());
                  this.performFolderChange(103,
                      localInfo.getId(), SFolderFactory.getFolderType(localInfo));
                    folder.setAccountId( account.getId() );
                    this.performFolderChange(102,FolderDAO.getInstance().insertFolder(context, folder), 
                            SFolderFactory.getFolderType( folder ) );
                }else{
                    LogUtils.i(TAG, "[Folder Sync] Update Folder " + folder.getName() + " account:" + account.getEmail() );            
                    folder.setId( localInfo.getId() );
                    // lastVisitedAt is carried over from the stored row so the update writes it
                    // back unchanged.
                    folder.setLastVisitedAt( localInfo.getLastVisitedAt() );
                    FolderDAO.getInstance().updateFolder(context, folder );
                    this.performFolderChange(104, localInfo.getId(), SFolderFactory.getFolderType( localInfo ));
                }            
            }
        }
    
    }

    @Override
    public SMessage syncMessage(SFolder sfolder, long uid) throws MessagingException {
        SMessage message = null;
        // Fetches one message by UID, stores it and returns it; null comes back when the folder is
        // null, the server folder lookup returns null, or no message has that UID. A closed store
        // or folder leads to one reopen and retry.
        if (sfolder != null) {
            IMAPFolder folder = this.client.getClient().getFolder(sfolder.getName());
            if( folder != null )
            {                               
                LogUtils.d(TAG , "syncMessages folder:" + sfolder + " uid:"+ uid );
                
              IMAPUtils.openImapFolder(folder, Folder.READ_ONLY);
                try{
                    Message imapMessage = this.client.getClient().getMessageByUID(folder, uid);
                    if( imapMessage != null ){
                        message = convertAndInsertMessage( sfolder, folder, imapMessage );
                    }
                }catch( Exception e ){
                    if( e instanceof StoreClosedException  
                              || e instanceof FolderClosedException
                              || ( e instanceof IllegalStateException && folder.isOpen() == false ) ){ 
                          FileLogUtil.writeToFile( TAG, " syncMessage retry start" + " e:" + e.getMessage() );
                          IMAPUtils.closeFolderSilently(folder);
                          folder = this.client.getClient().getFolder(sfolder.getName());
                          IMAPUtils.openImapFolder(folder, Folder.READ_ONLY, true );
                          Message imapMessage = this.client.getClient().getMessageByUID(folder, uid);
                          if( imapMessage != null ){
                              message = convertAndInsertMessage( sfolder, folder, imapMessage );
                              FileLogUtil.writeToFile( TAG, " syncMessage retry end" );
                          }                          
                    }
                    else throw e;
                  } finally {        
                    IMAPUtils.closeFolderSilently(folder);
                }
            }
        }
         // 해당 메시지가 Sync가 완료 되었는지를 알려준다
         return message;
    }    
    
    @Override
    public void syncMessages(SFolder folder) throws MessagingException {
        LogUtils.d(TAG, "syncMessages folder:" + folder);
            
        // Both shorter overloads end here, defaulting to offset 0 and, for this one, the newest 20
        // messages.
        syncMessages(folder,0,20);
    }

    //Sync
    @Override
    public void syncMessages(SFolder sfolder, final int syncCount) throws MessagingException {
        LogUtils.d(TAG, "syncMessages folder:" + sfolder + " syncCount:" + syncCount);
        syncMessages(sfolder, 0, syncCount);
    }

    @Override
    public void syncMessages(SFolder sfolder, int startIndex, final int syncCount) throws MessagingException {
        LogUtils.d(TAG, "syncMessages folder:" + sfolder + " startIndex:" + startIndex + " syncCount:" + syncCount);
        // Header and flag sync only: unlike syncAndDownloadMessages it downloads no bodies and has
        // no reconnect retry.
        IMAPFolder folder = this.client.getClient().getFolder(sfolder.getName());
      IMAPUtils.openImapFolder(folder,  Folder.READ_ONLY);
        try {
            performMessageSync(sfolder, folder, startIndex, syncCount);
        } finally {
            IMAPUtils.closeFolderSilently(folder);
        }
    }

    /**
     * Codes 201 and 205 bracket the merge, with 205 sent from the finally block even on failure.
     * Folders that SFolderUtils.isValid rejects are skipped, and only messages the merge reports
     * as new are fetched in full and inserted.
     */
    private void performMessageSync(SFolder sfolder, IMAPFolder folder, int startIndex, final int syncCount)
            throws MessagingException {
        LogUtils.d(TAG, "syncMessages folder:" + sfolder + " imapFolder startIndex:" + startIndex + " syncCount:" + syncCount);

        this.performFolderChange(201,sfolder.getId(), SFolderFactory.getFolderType( sfolder ));
        try {
            if (SFolderUtils.isValid(sfolder)) {
                List<SMessage> insertMessages = syncServerMessages(sfolder, folder, startIndex, syncCount);
                if (insertMessages != null && insertMessages.size() > 0) {
                    insertMessages(sfolder, folder, insertMessages);

                }
            }
        } finally {
            this.performFolderChange(205,sfolder.getId(), SFolderFactory.getFolderType( sfolder ));
        }
    }

    //Sync
    @Override
    public SMessage syncMessageByPosition(SFolder sfolder, int position) throws MessagingException {
        SMessage message = null;
        if (sfolder != null) {
            LogUtils.d(TAG, "syncMessageByPosition folder:" + sfolder + " position:" + position );
            IMAPFolder folder = this.client.getClient().getFolder(sfolder.getName());
            if( folder != null )
            {               
               // Positions count back from the newest message: sequence number = messageCount -
               // position. Example: with 50 messages, position 0 gives 50 and position 49 gives 1;
               // position 50 or more fails this check and null is returned. The count is read
               // before the folder is opened here.
               if (folder.getMessageCount() > position) {
					int imapPosition = folder.getMessageCount() - position;
					IMAPUtils.openImapFolder(folder, Folder.READ_ONLY);
					try {
						Message imapMessage = this.client.getClient().getMessage(folder, imapPosition);

						if (imapMessage != null) {
							message = convertAndInsertMessage(sfolder, folder, imapMessage);
						}
					} finally {
						IMAPUtils.closeFolderSilently(folder);
					}
				}
            }
        }
        return message;
    }

    /**
     * Fetches insert-level data for one message, converts it and stores it under the folder that
     * getOrgFolder resolves for it, which may differ from the folder passed in. A new row starts
     * as its own thread, with threadId equal to its id.
     */
    private SMessage convertAndInsertMessage(SFolder parameterFolder, IMAPFolder folder, Message imapMessage) throws MessagingException {
        LogUtils.d(IMAPSyncManager.TAG, "syncMessage folder:" + parameterFolder + " imapMessage:" + imapMessage);
        this.client.getClient().fetchForInsert( folder , new Message[]{imapMessage});
        SMessage messgage = IMAPUtils.convertIMAPMessageToDMessageForInsert(folder, (IMAPMessage) imapMessage);
        SFolder realFolder = IMAPUtils.getOrgFolder( context, account , parameterFolder, imapMessage);
        messgage.setAccountId(account.getId());
        messgage.setFolderId( realFolder.getId() );
        
        try{
            SQLiteDatabase sdb = MessageDAO.getInstance().getWritableDatabase(context);
            long id = MessageDAO.getInstance().insertMessage(sdb, messgage);
            messgage.setId(id);
            messgage.setThreadId(id);//default는 자신의 id와 동일
            MessageDAO.getInstance().updateThreadId( sdb , messgage );
        }catch( SQLiteConstraintException e ){
            // DB index 문제(account,folder,uid)로 인하여 DAO 에서 insert exception이 발생할 수 있다.             
            SMessage localMessage  = MessageDAO.getInstance().getMessageByUID(context, messgage.getAccountId(), messgage.getFolderId(), messgage.getUid());
            // When the insert collides with a stored row for the same account, folder and UID,
            // that row's id is reused and the message is returned instead of failing; if no such
            // row is found the constraint error is rethrown.
            if( localMessage != null ) messgage.setId( localMessage.getId() );
            else throw e;
        }
        return messgage;
    }
    
    /**
     * Compares a window of server messages with stored rows, applies flag updates and deletions,
     * and returns the server messages that have no stored row so the caller can insert them. It
     * returns null whenever cancellation is seen between steps, which performMessageSync treats as
     * nothing to insert. The folder's counts are refreshed first through simpleSyncFolder, and
     * that refreshed total drives the deletion guard below.
     */
    private List<SMessage> syncServerMessages(SFolder folder, IMAPFolder imapFolder, int startIndex, final int syncCount) throws MessagingException {
        LogUtils.d(TAG, "updateOrDeleteAndReturnInsertMessageList folder:" + folder + " startIndex:" + startIndex + " syncCount:" + syncCount);
        if (isCanceled()) return null;
        
        SFolder syncedbFolder = simpleSyncFolder(folder, imapFolder);
        if (isCanceled()) return null;
                    
        // Get server messages
        List<SMessage> serverMessages = null; 
                    LogUtils.d(TAG, "getServerMessages");
        // IMAP sequence numbers run from 1 (oldest) to totalCount (newest), so the window ends at
        // totalCount - startIndex and spans syncCount messages below it. Example: 100 messages,
        // startIndex 0, syncCount 20 gives 81..100; startIndex 90 gives endIndex 10 and a start of
        // -9, clamped to 1, so 1..10. A startIndex beyond the total gives an empty server list.
        int totalCount = imapFolder.getMessageCount();
        int endIndex = totalCount - startIndex;
        if( endIndex < 0 ){
            serverMessages  = new ArrayList<SMessage>(); 
        }else{
          int syncStartIndex = endIndex - syncCount + 1;
          if (syncStartIndex <= 0) {
              syncStartIndex = 1;
          }

            Message[] imapMessages = this.client.getClient().getMessages( imapFolder, syncStartIndex, endIndex );            
            this.client.getClient().fetchForSync( imapFolder ,imapMessages);
            serverMessages = IMAPUtils.convertIMAPMessagesToDMessageListForSync(imapFolder, 1, imapMessages); 
            MessageUtils.sortMessageListByUID(serverMessages);             
        }
                
        if (isCanceled())  return null;
            
        //Get local db message
        List<SMessage> localDownloadedMessages = null;
        
        // The local side reads up to 400 rows from the same offset, whatever syncCount is, sorted
        // the same way as the server list so the two can be walked in step.
        localDownloadedMessages = getLocalMessages(syncedbFolder, startIndex, 400);
        
        if (isCanceled())  return null;
                    
        List<SMessage> addMessage = new ArrayList<SMessage>();
                List<SMessage> updatedMessage = new ArrayList<SMessage>();
        List<SMessage> deleteMessage = new ArrayList<SMessage>();
                        List<SMessage> updateDeleteMessage = new ArrayList<SMessage>();
        
                        //Very Important. This code will do update and delete messages 
                        // 아래 while문은 Server의 메시지와, DB에 Sync & Download 된 정보를 비교 
        int sindex = 0;
        int dindex = 0;
        // Merge walk over the two UID-sorted lists, one index each. Equal UIDs pair a server
        // message with its row; a stored UID with no server partner is removed or, for unread and
        // important views, only re-flagged; a server UID with no stored partner goes to the insert
        // list. Each step advances at least one index, so the loop ends after at most server size
        // plus local size steps.
        while (sindex < serverMessages.size() || dindex < localDownloadedMessages.size()) {
            if (sindex >= serverMessages.size()) {
                // server의 데이터가 없음으로 db에 있는 데이터를 삭제 대상에 넣는다 단 현재 가져온 count 범위에 있는 데이터여야 한다
                  if ( ! (syncedbFolder.getTotalCount() > startIndex + syncCount - 1)) {
                      if (IMAPUtils.isRealFolder(SFolderFactory.getFolderType(syncedbFolder))) {
                          deleteMessage.add(localDownloadedMessages.get(dindex));
                      
                          // UnreadFolder, ImportantFolder, DaumUnreadFolder 는 삭제하지 않고 플래그만 갱신한다
                      }else if( syncedbFolder instanceof DaumUnreadFolder || syncedbFolder instanceof UnreadFolder || syncedbFolder instanceof ImportantFolder) {
                          updateDeleteMessage.add(localDownloadedMessages.get(dindex));
                      }
                  }
              dindex++;
            } else if (dindex >= localDownloadedMessages.size()) {
                //sever에만 있음. insert list에 추가 
                addMessage.add(serverMessages.get(sindex));
                sindex++;
            } else {
                // When suid < duid the stored row has no partner at this point and is treated as
                // gone from the server; here only UnreadFolder and ImportantFolder keep it for
                // re-flagging, without the DaumUnreadFolder case used for leftovers above. When
                // suid > duid the server message has no stored row yet.
                long suid = serverMessages.get(sindex).getUid();
                long duid = localDownloadedMessages.get(dindex).getUid();

                // 로컬의 메시지가 서버에 없는 경우 
                if (suid < duid) {
                if (syncedbFolder instanceof UnreadFolder
                        || syncedbFolder instanceof ImportantFolder) {
                  updateDeleteMessage.add(localDownloadedMessages
                      .get(dindex));
                } else {
                  deleteMessage.add(localDownloadedMessages.get(dindex));
                }
                dindex++;
                } else if (suid > duid) {
                    //db의 모든 메시지와 id가 겹치지 않는 메시지            
                    addMessage.add(serverMessages.get(sindex));
                    sindex++;
                } else {
                    //db에 동일한 uid가 존재 하는 경우는 로컬 id를 넣어 업데이트한다                 
                    long sid = localDownloadedMessages.get(dindex).getId();
                    SMessage serverMessage = serverMessages.get(sindex);
                    serverMessage.setId( sid );

                    updatedMessage.add( serverMessage );
                    sindex++;
                    dindex++;
                }
            }
        }

                        SQLiteDatabase sdb = MessageDAO.getInstance().getWritableDatabase(context);
                        // All updates and deletions run in one SQLite transaction while holding
                        // the shared lock; if an error escapes before setTransactionSuccessful,
                        // endTransaction rolls the whole batch back. Each row also sends a message
                        // event: 204 for updates, 203 for deletions.
                        synchronized( lock ){
                        	try{
                        		sdb.beginTransaction();
		                        for (SMessage message : updatedMessage ) {
		                            long id = message.getId();
		                            MessageDAO.getInstance().updateFlagSeen( sdb , message);
		                            this.performMessageChange(204, syncedbFolder.getId(), id);                            
		                        }
		                            
		                        for (SMessage message : deleteMessage) {
		                            long id = message.getId();
		                            MessageDAO.getInstance().delete(context, sdb, message);
		                        this.performMessageChange(203, syncedbFolder.getId(), id);
		                        }
		                        
		            for (SMessage message : updateDeleteMessage) {                   
		                long id = message.getId();                
		                // A message that dropped out of an unread view on the server is marked
		                // seen locally, and one that dropped out of the important view has its
		                // star turned off, instead of being deleted; updateFlagSeen then stores
		                // the change.
		                if ( (syncedbFolder instanceof UnreadFolder) || (syncedbFolder instanceof DaumUnreadFolder) ){
		                  message.setSeen(true);
		                } else if( (syncedbFolder instanceof ImportantFolder) ) {
		                  message.setFlag(StarType.OFF.toString());
		                }
		                MessageDAO.getInstance().updateFlagSeen( sdb , message);
		                this.performMessageChange(204, syncedbFolder.getId(), id);                            
		            }
                        		sdb.setTransactionSuccessful();
                        	}finally{
                        		if(sdb!=null && sdb.inTransaction()) {
                        			sdb.endTransaction();
                        		}
                        	}
                        }
            return addMessage;
        }

            /**
             * Fetches the full insert data for every new UID in one batch, converts it and stores
             * each message under the folder the conversion assigned to it. Each message is looked
             * up by UID first: a new one is inserted, becomes its own thread and is then matched
             * against existing threads by ThreadUtils.findThread; a stored one is overwritten
             * under its id. Code 202 follows each message, an exception skips only that message,
             * and cancellation stops the loop between messages.
             */
            private void insertMessages(SFolder folder, IMAPFolder imapFolder, List<SMessage> addMessage) throws MessagingException {

                LogUtils.d(IMAPSyncManager.TAG , "insertMessages");
                SQLiteDatabase sdb = MessageDAO.getInstance().getWritableDatabase(context);

                long ids[] = new long[ addMessage.size() ];
                for( int i = 0 ; i < addMessage.size(); i++ ){
                    ids[i] = addMessage.get(i).getUid();
                }
                Message[] imapMessages =  this.client.getClient().getMessagesByUID( imapFolder, ids );

                this.client.getClient().fetchForInsert(imapFolder, imapMessages);
                
                List<SMessage> messageList = IMAPUtils.convertIMAPMessagesToDMessageListForInsert( context , account, folder, imapFolder,imapMessages );

                for (SMessage messageVO : messageList) {
                    if (isCanceled()) {
                        break;
                    }

                    try {
                        
                messageVO.setAccountId(account.getId());
                            SMessage message = MessageDAO.getInstance().getMessageByUID(context, account.getId(), messageVO.getFolder().getId(), messageVO.getUid());
                if (message == null) {                                                     
                    // Messages in DaumAttachFolder get an attachment count of 1 when inserted, and
                    // also when an existing row they overwrite had a count of 0.
                    if (folder instanceof DaumAttachFolder) messageVO.setAttachmentCount(1);                
                    
                    long id = MessageDAO.getInstance().insertMessage(sdb, messageVO);
                    messageVO.setId(id);
                    
                    //default는 message  threadid와 message  id값은 동일.
                    messageVO.setThreadId(id);
                    MessageDAO.getInstance().updateThreadId(sdb, messageVO);

                    //Thread id를 찾아 주는 코드
                    ThreadUtils.findThread( context, account, messageVO );                                
                                                                                                    
                        } else {
                    if( message.getAttachmentCount() == 0 && folder instanceof DaumAttachFolder )
                        messageVO.setAttachmentCount(1);

                            messageVO.setId(message.getId() );
                            MessageDAO.getInstance().update( sdb, messageVO );
                        }

                        this.performMessageInsert(202, folder.getId(), SFolderFactory.getFolderType(folder),  messageVO.getId());

                    } catch (Exception e) {
                        LogUtils.e(IMAPSyncManager.TAG , "Cannot insert :" , e  );
                    }
                }
            }    
    
    /**
     * Parses the To, Cc and Bcc header strings of a message into RecentAddressItem entries of
     * display name and address, skipping empty fields. Any parse error is swallowed, with a stack
     * trace printed only in debug builds.
     */
    private static void updateRecentAddresses( SMessage message ){
        LogUtils.d(IMAPSyncManager.TAG, "updateRecentAddress");
        try{           
           List<RecentAddressItem> listRecent = new ArrayList<RecentAddressItem>();               
           if( SStringUtils.isEmpty( message.getTo() ) == false ){
               for( InternetAddress addr : InternetAddress.parse(message.getTo() )){
                    listRecent.add( new RecentAddressItem(addr.getPersonal(), addr.getAddress()));           
               }
           }
           if( SStringUtils.isEmpty( message.getCc() ) == false ){
               for( InternetAddress addr : InternetAddress.parse(message.getCc() )){
                   listRecent.add( new RecentAddressItem(addr.getPersonal(), addr.getAddress()));           
               }
            }
           if( SStringUtils.isEmpty( message.getBcc() ) == false ){
               for( InternetAddress addr : InternetAddress.parse( message.getBcc() )){
                   listRecent.add( new RecentAddressItem(addr.getPersonal(), addr.getAddress()));           
               }
           }
        }catch( Exception e ){
           if( BuildSettings.getInstance().isDebug() )
               e.printStackTrace();
        }
    }
    
    /**
     * Convenience form that keeps the server folder open read-only just for the refresh and closes
     * it afterwards.
     */
    public SFolder simpleSyncFolder(SFolder folder) throws MessagingException {
        LogUtils.d(TAG, "simpleSyncFolder"); 
        IMAPFolder imapFolder = this.client.getClient().getFolder(folder.getName());
        IMAPUtils.openImapFolder(imapFolder,  Folder.READ_ONLY);
        try {
          return simpleSyncFolder(folder, imapFolder);
        } finally {
            IMAPUtils.closeFolderSilently(imapFolder);
        }
    }
    
    /**
     * Reads the open server folder's metadata into a new instance of the same folder class,
     * keeping the stored id, and writes that row only when the folder type is not 0. For a folder
     * with id 0, code 221 reports the server total, or 0 just before a failure is rethrown. The
     * refreshed instance is returned.
     */
    public SFolder simpleSyncFolder(SFolder folder, IMAPFolder imapFolder) throws MessagingException{
      LogUtils.d(IMAPSyncManager.TAG, "simpleSyncFolder");         
      SFolder serverFolder = SFolderFactory.getNewFolderInstance(folder.getClass());
      SFolder updatedFolder =null;
      int totalCount;
      try{
        updatedFolder = IMAPUtils.convertIMAPFolderToSFolder(serverFolder, imapFolder );
        updatedFolder.setId(folder.getId());
        if(SFolderFactory.getFolderType(folder) !=0){
            FolderDAO.getInstance().updateFolder(context, updatedFolder);
        }
        totalCount = updatedFolder.getTotalCount();           
      }catch( Throwable e ){
       if( folder.getId() == 0 ) this.performFolderChange(221,folder.getId(), SFolderFactory.getFolderType( folder ), 0);           
       throw e;
      }

      if( folder.getId() == 0 ) this.performFolderChange(221,folder.getId(), SFolderFactory.getFolderType( folder ), totalCount);        
      return updatedFolder != null ? updatedFolder:folder;
    }

    /**
     * The Daum virtual views (unread, attach, important, all) are filled by account-wide queries
     * of that kind; every other folder reads its own rows by folder id, with startIndex and
     * syncCount passed through to the DAO. The result is sorted by UID so syncServerMessages can
     * walk it next to the server list.
     */
    private List<SMessage> getLocalMessages(SFolder folder, int startIndex, final int syncCount) {
        LogUtils.d(TAG,"getClientMessages");
        long accountId = account.getId(); 
        List<SMessage> localMessages = null;
        if (folder instanceof DaumUnreadFolder) {          
             localMessages = MessageDAO.getInstance().getUnreadMessages(context, accountId, startIndex,syncCount);
        } else if( folder instanceof DaumAttachFolder ){
             localMessages = MessageDAO.getInstance().getAttachMessages(context, accountId,startIndex, syncCount);
        } else if( folder instanceof DaumImportantFolder ){
             localMessages = MessageDAO.getInstance().getImportantMessages(context, accountId,startIndex, syncCount);
        }else if (folder instanceof DaumAllFolder) {
             localMessages = MessageDAO.getInstance().getAllMessages(context, accountId,startIndex, syncCount);
        }else{
          localMessages = MessageDAO.getInstance().getMessagesForSync(context,account, folder.getId(),startIndex, syncCount);    
        }
        MessageUtils.sortMessageListByUID(localMessages);    
        
        return localMessages;
    }
    
    /**
     * Downloads one message body inside a folder the caller already opened: looks the message up
     * by UID, throwing NoMessageException if absent, fetches the download data, renders and stores
     * it through downloadMessageCore, then sends code 204 for it.
     */
    public void downloadMessage( Context context, SFolder dFolder, IMAPFolder folder , SMessage msg )
    {
        Message message = this.client.getClient().getMessageByUID( folder, msg.getUid(true) );
        if( message == null ) throw new NoMessageException();
                
        this.client.getClient().fetchForDownload(folder,new Message[]{message});
        SMessage messageVO = IMAPUtils.convertIMAPMessageToDMessageForDownload( folder, message, msg );          
        
        downloadMessageCore( context, dFolder, messageVO, message);
        this.performMessageChange( 204,messageVO.getFolderId(), messageVO.getId());
    }

    @Override
    public void downloadMessage( Context context, SFolder dFolder, SMessage msg ){
        // Null arguments are ignored quietly, while a server folder lookup that returns null
        // raises NoFolderException. A closed store or folder leads to one reopen and retry of the
        // same message.
        if( dFolder == null || msg == null ) return;
        IMAPFolder folder = this.client.getClient().getFolder(dFolder.getName());
        if( folder == null ) throw new NoFolderException();
        
      IMAPUtils.openImapFolder(folder, Folder.READ_ONLY);
        try{
            downloadMessage( context, dFolder, folder, msg );            
        }catch( Exception e ){
            if( e instanceof StoreClosedException 
              || e instanceof FolderClosedException
              || ( e instanceof IllegalStateException && folder.isOpen() == false ) ){ 
                FileLogUtil.writeToFile( IMAPSyncManager.TAG, "downloadMessage retry start" );
                IMAPUtils.closeFolderSilently(folder);
                folder = this.client.getClient().getFolder(dFolder.getName());
              IMAPUtils.openImapFolder(folder, Folder.READ_ONLY);
                downloadMessage( context, dFolder, folder, msg );            
                FileLogUtil.writeToFile( IMAPSyncManager.TAG, "downloadMessage retry end" );
            }
            else throw e;
          }finally{
            IMAPUtils.closeFolderSilently(folder);
        }                   
    }
    
    @Override
    public void downloadMessages(Context context, SFolder folder, int count) {
       LogUtils.d(TAG , "downloadMessages folder:" + folder + " count:" + count );
       
       downloadMessages( context, folder, 0, count );
    }

    @Override
    public void downloadMessages(Context context, SFolder folder, int startIndex,final int count) {
       LogUtils.d(TAG , "downloadMessages folder:" + folder + " startIndex" + startIndex + " count:" + count );
       
      List<SMessage> messages = getNotDownloadedMessages( folder, startIndex, count );
        downloadMessages( context, folder, messages );
    }
    
   /**
    * Takes the same local window that sync uses and keeps only rows whose body has not been
    * downloaded; debug builds log each row's status by subject.
    */
   private List<SMessage> getNotDownloadedMessages(SFolder folder, int startIndex, final int count) {
      List<SMessage> localMessages = getLocalMessages(folder, startIndex, count);
      
              List<SMessage> needDownloadMessages = new ArrayList<SMessage>();
                for ( SMessage message : localMessages ) {
                    if (!message.isDownloaded() ) {
                        needDownloadMessages.add(message);
                        if( BuildSettings.getInstance().isDebug() ) LogUtils.d(TAG, message.getDisplaySubject() + " is not downloaded" );
                    } else{                    
                        if( BuildSettings.getInstance().isDebug() ) LogUtils.d(TAG, message.getDisplaySubject() + " is downloaded" );
                    }
                }      
      return needDownloadMessages;
   }
      
    @Override
    public void downloadMessages( Context context, SFolder dFolder, List<SMessage> localMessages ) {
        
          int messageSize = localMessages.size();
        LogUtils.i("MORE_SYNC" , "IMAPSyncManager downloadMessages " + messageSize );
        // The server folder is opened only when there is something to download; an empty list just
        // logs a warning.
        if (messageSize > 0) {
          IMAPFolder imapFolder = this.client.getClient().getFolder(dFolder.getName());
          IMAPUtils.openImapFolder(imapFolder, Folder.READ_ONLY);
          try{
            downloadMessageBatch(context, dFolder, imapFolder,localMessages);
            }finally{
            IMAPUtils.closeFolderSilently(imapFolder);
            }
        } else {
            LogUtils.w("MORE_SYNC", "IMAPSyncManager downloadMessages " + messageSize);            
        }
    }
    
    /**
     * Downloads bodies one message at a time inside the folder the caller opened. Code 211
     * announces the batch size, 212 follows each processed message with its index, and 213 is sent
     * from the finally block with the full size. Cancellation is checked before each network step
     * and stops the batch. Failures are collected with their UIDs and, in debug builds only,
     * reported as one crash report at the end.
     */
    private void downloadMessageBatch(Context context, SFolder dFolder, IMAPFolder imapFolder, List<SMessage> localMesages) { 
        LogUtils.d(TAG, "downloadMessages folder:" + dFolder);
        int messageSize = localMesages.size();
        StringBuilder builder = new StringBuilder();
        final IMAPFolder openedFolder = imapFolder;
        
        this.performMessageDownload( 211, dFolder.getId(), SFolderFactory.getFolderType(dFolder), 0, messageSize);

        try{
        // 연속된 재시도 횟수. 다운로드에 성공한 경우에만 초기화된다
        int count = 0;
        // count limits reconnects: each closed-connection failure reopens the folder and retries
        // the same message (i-- undoes the loop increment), at most 2 times in a row. Example:
        // three closed errors on one message give reopen (count 1), reopen (count 2), then the
        // third error is recorded and the loop moves on. Any message that gets through resets
        // count to 0.
        for ( int i=0; i < messageSize ; i++ ) {
          if( this.isCanceled() ) break;
              SMessage messageVO = localMesages.get(i);
              LogUtils.d(TAG, "downloadMessages " +i  + " message:" + messageVO.getDisplaySubject());
              try {
                Message message = this.client.getClient().getMessageByUID( imapFolder, messageVO.getUid() );
                  
                  if( this.isCanceled() ){
                    break;
                  }
  
                this.client.getClient().fetchForDownload(imapFolder, new Message[]{message});
                if( this.isCanceled() ){
                  break;
                }
                                  
                messageVO = IMAPUtils.convertIMAPMessageToDMessageForDownload(imapFolder, message, messageVO);  
                
                if( this.isCanceled() ){
                  break;
                }
                         
                // Rendering errors are handled here rather than by the outer catch: an
                // OutOfMemoryError gets one retry after a GC request, and any other Throwable is
                // logged in debug builds only. Either way the message is then reported with codes
                // 204 and 212.
                try{
                  downloadMessageCore( context, dFolder, messageVO , message);
                }catch( OutOfMemoryError e1 ){
                  LogUtils.w(TAG, "Fail to download message. OutOfMemoryError. message : " + messageVO , e1);
                  try{
                    System.gc();
                    downloadMessageCore( context, dFolder, messageVO , message);
                  }catch( Throwable e2 ){
                    LogUtils.e(TAG, "run gc(), but Fail to download message. message : " + messageVO , e2);
                  }
                }catch( Throwable e ){              
                  if( BuildSettings.getInstance().isDebug() ){
                    LogUtils.e(TAG, "Fail to download message. account:" + account.getEmail() + " message : " + messageVO.getDisplaySubject(), e );
                  }           
                }
                    count = 0; // 초기화  
                  this.performMessageChange( 204, messageVO.getFolderId(), messageVO.getId());
                  this.performMessageDownload(212, dFolder.getId(), SFolderFactory.getFolderType(dFolder), i, messageSize);
                } catch (Exception e) {
                            if ((e instanceof StoreClosedException || e instanceof FolderClosedException || (e instanceof IllegalStateException && imapFolder.isOpen() == false))
                                    && count < 2) {
                  IMAPUtils.closeFolderSilently(imapFolder);
                  imapFolder = this.client.getClient().getFolder(dFolder.getName());
                  IMAPUtils.openImapFolder(imapFolder, Folder.READ_ONLY, true );
                  count++;
                  i--; // 같은 메시지를 다시 시도한다
                            } else {
                                builder.append( "[" + e.getMessage() +", uid:" + messageVO.getUid() + "]");
                            }
                        }
                    }
        
          if (builder.length() > 0 && BuildSettings.getInstance().isDebug() ) {
                    LogUtils.makeCrashReport(builder.toString(), new RuntimeException("Download Message Fail"));
        }

        } finally{
          // The folder passed in is the caller's to close; only a folder reopened here by a retry
          // is closed here.
          if( imapFolder != openedFolder ) IMAPUtils.closeFolderSilently(imapFolder);
          this.performMessageDownload(213, dFolder.getId(), SFolderFactory.getFolderType(dFolder), messageSize, messageSize);
        }
        
}
            
    /**
     * Renders the MIME message to files under the account's base directory, saves the text
     * (encrypted when CipherManager supplies a cipher), then updates the message: Bcc from the
     * rendered message when present, preview text, downloaded and full-download flags, and
     * attachment count. Returning early on cancellation leaves the stored row unchanged.
     */
    private void downloadMessageCore( Context context, SFolder dFolder, SMessage message, Message msgRef) 
    {
        LogUtils.d( TAG, "downloadMessageCore folder:" + dFolder);        
        String emlDir = MessageUtils.getBaseDir(context, message.getAccountId() );         
        SolIMAPMimeRenderer renderer = new SolIMAPMimeRenderer(msgRef, message.getDownloadFilePrefix(), emlDir, client.getClient() );        
                        
        if( isCanceled() ) return;
        
        renderer.render( );
                        
        /* Text Parsing 후 정보 저장*/
        if( isCanceled() ) return;
        Cipher cipher = CipherManager.getInstance().getCipher( Cipher.ENCRYPT_MODE );
        if ( cipher != null ){
          renderer.saveText( cipher );
        }else{          
          renderer.saveText( );
        }
        
        if( renderer.getBcc() != null )
        {
          message.setBcc( renderer.getBcc() );
        }
        message.setPreviewText(MessageUtils.makePreviewText(renderer.getText()));
        message.setDownloaded(true);
        message.setFullDownloaded(renderer.isFullRender());
        /* Attacment 정보 파싱후 다운로드에 성공하면  attachmentCount 정보를 수정해 준다 */
        List<DAttachment> attachments = renderer.makeDAttachment();
        int attCount = MessageUtils.getAttachmentCount( attachments );
        // The count from rendered attachments wins; a message with none there but for which
        // hasBigmailAttachment is true is given a count of 1.
        if (attCount > 0) {    
            message.setAttachmentCount(attCount);
        } else if (MessageUtils.hasBigmailAttachment(msgRef)) {  
          message.setAttachmentCount(1);
        }
                            
        SQLiteDatabase sdb = MessageDAO.getInstance().getWritableDatabase(context);
        // The download flags and the attachment rows are written in one transaction, so a failure
        // leaves neither stored.
        try{
        	sdb.beginTransaction();
        	MessageDAO.getInstance().updateDownload( sdb, message);
        	MessageDAO.getInstance().insertOrUpdateAttachments(sdb, message, attachments);
        	
        	sdb.setTransactionSuccessful();
        	
        }finally{
        	if(sdb!=null && sdb.inTransaction()) {
        		sdb.endTransaction();
        	}
        }
        
        //어드레스북
        if (dFolder instanceof SentFolder) {            
            // Recipient addresses are gathered only for messages in the sent folder.
            updateRecentAddresses( message );
        }
        
    } 
        
    @Override
    public void downloadAttachments(Context context, SFolder dfolder, SMessage dmessage, int pos , ReadListener listener) 
    {
        // Saves one attachment, chosen by sequence position, for a message; the read listener is
        // attached to the folder only while that attachment is saved, so it observes reads during
        // that save. A missing message raises IllegalArgumentException. The attachment's DB row is
        // marked downloaded after the save.
        LogUtils.d( TAG, "downloadAttachments1 folder:" + dfolder + " message:" + dmessage);
        IMAPFolder folder = this.client.getClient().getFolder(dfolder.getName());
        IMAPUtils.openImapFolder(folder, Folder.READ_ONLY);
        
        try{
            Message imapMessage = this.client.getClient().getMessageByUID( folder, dmessage.getUid() );
            if( imapMessage == null )
            {
                throw new IllegalArgumentException("No Message : " + dfolder.getName());
            }
            this.client.getClient().fetchForDownload( folder ,new Message[]{ imapMessage});

            String emlDir = MessageUtils.getBaseDir(context, dmessage.getAccountId() );         
            SolIMAPMimeRenderer renderer = new SolIMAPMimeRenderer(imapMessage, dmessage.getDownloadFilePrefix(), emlDir, client.getClient() );
            
            renderer.render( );
            
            folder.addReadListener( listener );
            renderer.saveAttachment(pos);
            folder.removeReadListener(listener);
             
            MessageDAO.getInstance().updateDownloadAttachment(context, dmessage, pos);
        }  finally {
            IMAPUtils.closeFolderSilently(folder);
        }        
    }
    
    @Override
    public void downloadAllAttachments(Context context,SFolder dfolder, SMessage dmessage) 
    {
        LogUtils.d(TAG, "downloadAttachments2 folder:" + dfolder + " message:" + dmessage);
        // Loads the stored attachment list and downloads whichever entries are still missing.
        List<DAttachment> attachments = MessageDAO.getInstance().getAttachments(context, dmessage);
        downloadAttachments(context, dfolder, dmessage, attachments );
    }
    
    @Override
    public void downloadAttachments(Context context, SFolder dfolder, SMessage dmessage, List<DAttachment> attachments) 
    {
        
        // Does nothing when every attachment is already stored. Otherwise the message is fetched
        // once and rendered in attachment mode, and each missing attachment is saved and marked in
        // the DB by its sequence number one at a time, so earlier saves stay recorded if a later
        // one fails.
        if ( MessageUtils.hasNotDownloadedAttachment(context, attachments) )
        {
            LogUtils.d( TAG, "downloadAttachments3 folder:" + dfolder + " message:" + dmessage);
            IMAPFolder folder = this.client.getClient().getFolder(dfolder.getName());
            IMAPUtils.openImapFolder(folder, Folder.READ_ONLY);
            
            try{
                Message imapMessage = this.client.getClient().getMessageByUID( folder, dmessage.getUid() );
                this.client.getClient().fetchForDownload( folder ,new Message[]{ imapMessage});

                String emlDir = MessageUtils.getBaseDir(context, dmessage.getAccountId() );         
                SolIMAPMimeRenderer renderer = new SolIMAPMimeRenderer(imapMessage, dmessage.getDownloadFilePrefix(), emlDir, client.getClient() );
                
                renderer.renderForAttachment( );

                for( DAttachment attachment : attachments ){
                    if( DAttachment.isDownloaded(context, attachment) == false ){
                        renderer.saveAttachment(attachment.getSeq());
                        MessageDAO.getInstance().updateDownloadAttachment(context, dmessage, attachment.getSeq());
                    }
                }    
            }  finally {
                IMAPUtils.closeFolderSilently(folder);
            }        
        }
        
    }
    
    @Override
    public void downloadAllInlineImageAttachments(Context context, SFolder dfolder, SMessage dmessage) 
    {
        List<DAttachment> attachments = MessageDAO.getInstance().getAttachments(context, dmessage);
        
        // Same pattern as the attachment download above, limited to inline images not yet stored;
        // the message is rendered fully here rather than with renderForAttachment.
        if ( MessageUtils.hasNotDownloadedInlineAttachment(context, attachments) )
        {
            LogUtils.d( TAG, "downloadAllInlineImageAttachments folder:" + dfolder + " message:" + dmessage);
            IMAPFolder folder = this.client.getClient().getFolder(dfolder.getName());
            IMAPUtils.openImapFolder(folder, Folder.READ_ONLY);
            
            try{
                Message imapMessage = this.client.getClient().getMessageByUID( folder, dmessage.getUid() );
                this.client.getClient().fetchForDownload( folder ,new Message[]{ imapMessage});

                String emlDir = MessageUtils.getBaseDir(context, dmessage.getAccountId() );         
                SolIMAPMimeRenderer renderer = new SolIMAPMimeRenderer(imapMessage, dmessage.getDownloadFilePrefix(), emlDir, client.getClient() );
                
                /* Body , Text Parsing */
                renderer.render( );

                for( DAttachment attachment : attachments ){
                    if( MessageUtils.isNotDownloadedInlineAttachment(context, attachment) ){
                        renderer.saveAttachment(attachment.getSeq());
                        MessageDAO.getInstance().updateDownloadAttachment(context, dmessage, attachment.getSeq());
                    }
                }    
            }  finally {
                IMAPUtils.closeFolderSilently(folder);
            }  
        }
    }

    @Override
    public Message[] append( Message msg, SFolder dfolder ) throws MessagingException
    {
        // Uploads one message to the named server folder, creating the folder first when the
        // server lacks it, and returns what addMessages reports for the appended message. The
        // folder is opened read-write for the append and closed afterwards.
        LogUtils.d(TAG, "append folder:" + dfolder);
        IMAPFolder imapFolder = this.client.getClient().getFolder(dfolder.getName());
        if( imapFolder.exists() == false ){
            this.client.getClient().createFolder( dfolder.getName() );
            imapFolder = this.client.getClient().getFolder(dfolder.getName());
        }                    
        IMAPUtils.openImapFolder(imapFolder, Folder.READ_WRITE);
        try{
          return this.client.getClient().addMessages(imapFolder, new Message[]{ msg });
        } finally {
            IMAPUtils.closeFolderSilently(imapFolder);
        }
    }

    // IDLE 중인 폴더를 주기적으로 확인하는 모니터 Thread
    final class IdleMonitorThread extends Thread {
      /**
       * Folder whose open state the monitor logs; syncPush sets it once before starting the
       * thread.
       */
      AtomicReference<IMAPFolder> watchedFolder = new AtomicReference<IMAPFolder>();
      AtomicBoolean running = new AtomicBoolean(true);
      /**
       * Last time IDLE returned or a check ran; syncPush refreshes it after every IDLE, so the
       * hourly check only logs when IDLE has been waiting for an hour or more.
       */
      long lastCheckTime = 0;
      /**
       * The same lock syncPush holds while downloading, so the open-state check never runs in the
       * middle of a push download.
       */
      Object lock;
      
      public IdleMonitorThread( Object lock ) {
          this.lock = lock;
          lastCheckTime = System.currentTimeMillis();
      }
      
      public final void stopMonitor() {
        this.running.set(false);
      }
      
      @Override
      public final void run() {
          super.run();
          // Wakes every 5 minutes and logs whether the watched folder is open once at least 60
          // minutes have passed since lastCheckTime. The loop ends only after stopMonitor; the
          // interrupt sent with it wakes the sleep, the InterruptedException is printed, and the
          // running flag is then seen as false.
          while( running.get() ){
              try {
                  Thread.sleep(1000 * 60 * 5);
                  long now = System.currentTimeMillis();

                  if( now - this.lastCheckTime >= 60 * 60 * 1000 ){
                      if( this.watchedFolder.get() != null ){                              
                          IMAPFolder folder = this.watchedFolder.get();
                          LogUtils.i("IMAP_PUSH", ">>>>> idle check is running and " + account.getEmail() + "'s " + folder.getName() );
                          synchronized( this.lock ){
                            boolean isOpen = folder.isOpen();       
                            LogUtils.i("IMAP_PUSH", ">>>>> folder is "+ (isOpen ? "OPEN":"CLOSE") );
                          }
                      }
                      this.lastCheckTime = now;
                  }
                
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }catch( Exception e ){
                    e.printStackTrace();
                    LogUtils.w("IMAP_PUSH","****** monitor exception:" + e.getMessage() + "*****", e );
                }
          }
          LogUtils.w("IMAP_PUSH", "***** monitor finish *****");          
      }
      
  }
    
    @Override
    public void syncPush( Object lock, IMAPPushSyncThread.IdleAbortThreadHelper helper  ) throws  AuthenticationFailedException
    {     

      // Keeps the inbox current with IMAP IDLE: returns at once if IMAP push is off or more than
      // one authentication failure is recorded, otherwise opens the inbox read-only, downloads new
      // mail, then alternates IDLE and download while the folder stays open. Authentication
      // failures are rethrown; other errors are logged and may turn push off. The monitor thread
      // and the folder are cleaned up in finally.
      IdleMonitorThread imapPushMonitor = null;
      IMAPFolder folder = null;
      
      String acct = Thread.currentThread().getId() +" "+ account.getEmail();
        
        try{
            
        
            if( account.getSettings().isUseImapPush() == false ) return;          
            if(account.getSettings().getAuthFailCount() > 1) {
              LogUtils.w("IMAP_PUSH", "LOGIN FAILED" );
              return;
            }
            
            LogUtils.d("IMAP_PUSH", acct + " SYNC THREAD START +++++" );                      
            SFolder dbFolder = FolderDAO.getInstance().getFolder(context, account.getId(), InboxFolder.class);
            // With no inbox row stored yet, the folder list is synced first so the second lookup
            // can find it.
            if (dbFolder == null) {
                syncFolder(account);
                dbFolder = FolderDAO.getInstance().getFolder(context, account.getId(), InboxFolder.class);
            }
    
              folder = this.client.getClient().getFolder(dbFolder.getName());                                   
              
              /* 받은편지함을 오픈하고 */                        
              IMAPUtils.openImapFolder(folder, Folder.READ_ONLY);
              
              helper.setFolder( folder );
              
              // Downloads run under the caller's lock while IDLE itself does not, so other work
              // guarded by the lock can go ahead while the connection waits.
              synchronized( lock ){
                downloadNewMessages( dbFolder, folder );                                                        
              }
              
              imapPushMonitor = new IdleMonitorThread(lock);
              imapPushMonitor.watchedFolder.set( folder);
              imapPushMonitor.start();                    
              // Each pass blocks in idle until it returns, then refreshes the monitor's timestamp,
              // clears this account's push failure count, downloads the newest 20 messages and
              // refreshes the unread count in finally. The loop ends once the folder is no longer
              // open; a closed-connection error during the download gets one reopen and retry, and
              // the new folder object is used from then on.
              while (folder.isOpen()) {
                try{
                //folder.idle() 은 자동으로 해제 되지 않는다. 한번 호출 된 후 외부에서 close()를 호출하거나, 새로운 메일이 확인되기 전까지는 대기 상태로 존재한다
                LogUtils.d("IMAP_PUSH", acct + " IDLE START =====" );
                folder.idle(true /*abortable*/);    
                imapPushMonitor.lastCheckTime = System.currentTimeMillis();                 
                // The failure count is kept per account.
                pushFailureCounts.remove( account.getId() );     //IDLE 성공 시 failureCount reset
                LogUtils.d("IMAP_PUSH", acct + " IDLE OVER ==== isInterrupted():" + Thread.currentThread().isInterrupted() );
                synchronized( lock ){
                    try{
                        downloadNewMessages( dbFolder, folder );
                    }catch( Exception e ){
                    if( e instanceof StoreClosedException  
                                  || e instanceof FolderClosedException
                                  || ( e instanceof IllegalStateException && folder.isOpen() == false ) ){ 
                                FileLogUtil.writeToFile( "IMAP_PUSH", " syncPushStart retry start" + " e:" + e.getMessage() );
                                IMAPUtils.closeFolderSilently(folder);
                                folder = this.client.getClient().getFolder(dbFolder.getName());
                                IMAPUtils.openImapFolder(folder, Folder.READ_ONLY, true);
                                downloadNewMessages( dbFolder, folder );
                                FileLogUtil.writeToFile( "IMAP_PUSH", " syncPushStart retry end" );
                        }
                        else throw e;
                      }
                }   
                }finally{
                MailApplication.getInstance().updateCount( account );    
                }
              }
          
        }catch(Throwable t){
            // Errors are sorted three ways: a closed folder or store, directly or as the cause
            // (with ConnectionException also counted as a cause), is only written to the file log;
            // an AuthenticationFailedException is rethrown to the caller; anything else is checked
            // for a server saying IDLE is unsupported and written to the file log.
            if( ( t instanceof FolderClosedException || t instanceof StoreClosedException ) ){
                FileLogUtil.writeToFile( "IMAP_PUSH", account.getEmail() + " " + Log.getStackTraceString(t));
            }else if( t.getCause() != null && ( t.getCause() instanceof FolderClosedException || t.getCause() instanceof StoreClosedException
                || t.getCause() instanceof ConnectionException ) ){
              FileLogUtil.writeToFile( "IMAP_PUSH", account.getEmail() + " " + Log.getStackTraceString(t));                          
            }
            else{
                if( t instanceof AuthenticationFailedException ){
                    throw (AuthenticationFailedException)t;
                }                
                
                List<String> unsupportedList = new ArrayList<String>();                  
                unsupportedList.add("IDLE not supported") ;
                unsupportedList.add("full IMAP supprt is NOT enabled for this account") ;
                String unsupportedMessage = null;
                int accountFailureCount = 0;
                // A BadCommandException or CommandFailedException whose message, or whose cause's
                // message, contains one of the two unsupported texts bumps the account's failure
                // count. Example: the third such failure with no successful IDLE in between gives
                // a count of 3, which is above 2, so IMAP push is turned off in the account
                // settings.
                if(t instanceof BadCommandException ||
                        t instanceof CommandFailedException){
                    for(String message : unsupportedList){
                        if( t.getMessage() != null && t.getMessage().contains(message) ){
                            accountFailureCount = incrementPushFailureCount();
                            unsupportedMessage = message;
                            break;
                        }else if( t.getCause() != null && t.getCause().getMessage() != null && t.getCause().getMessage().contains(message)){
                            accountFailureCount = incrementPushFailureCount();
                            unsupportedMessage = message;
                            break;
                          }
                    }
                }
                if( unsupportedMessage != null  && accountFailureCount > 2){
                    LogUtils.e("IMAP_PUSH", "Fail IncomingHost:" + account.getEmail() , t );
                    account.getSettings().setUseImapPush( false );
                }else{
                    // A NullPointerException while no password is stored is reported with the
                    // seconds elapsed since the stored token expiry time; other failures make a
                    // crash report in debug builds only.
                    if ( t instanceof NullPointerException
                        && account.getIncomingPassword() == null ){
                        long now = System.currentTimeMillis();
                        LogUtils.makeCrashReport(account.getEmail() + " incommingPassWD is null token expiretime(s):" + (now - account.getSettings().getTokenExpireTime())/ 1000, null );
                    }
                        
                    if( BuildSettings.getInstance().isDebug() )
                        LogUtils.makeCrashReport("IMAP Push Fail", t );              
                }
                FileLogUtil.writeToFile( TAG, account.getEmail() + " imapPushFail:" + Log.getStackTraceString(t ));
            }
        }finally{  
            // stopMonitor comes before interrupt so the woken thread sees running false and leaves
            // its loop instead of sleeping again.
            if (imapPushMonitor != null) {
              imapPushMonitor.stopMonitor();
              imapPushMonitor.interrupt();
            }
            
            if (folder != null) {
                IMAPUtils.closeFolderSilently(folder);
            }
            
            LogUtils.d("IMAP_PUSH", acct + " SYNC THREAD DONE +++++" );             
        }
        
    }
    
    /**
     * Syncs and downloads the newest 20 inbox messages, then has MessageNotifier announce new mail
     * for the account.
     */
    private void downloadNewMessages( SFolder dbFolder, IMAPFolder folder) throws MessagingException{        
       LogUtils.d("IMAP_PUSH", "download - " );
           syncFolderRange(dbFolder, folder, 0, 20);
        MessageNotifier.notifyNewMessage( context, account );
        LogUtils.d("IMAP_PUSH", "download done - " );
    }
    
   
    /**
     * Exposes the download-limit setting this manager was created with.
     */
    public boolean isLimitDownload(){
      return limitDownload;
    }

    /**
     * putIfAbsent makes creation atomic: if another thread already stored a counter for the
     * account, that one is incremented and the fresh one is dropped. The first call for an account
     * returns 1.
     */
    private int incrementPushFailureCount(){
        AtomicInteger fresh = new AtomicInteger(0);
        AtomicInteger counter = pushFailureCounts.putIfAbsent( account.getId(), fresh );
        return ( counter != null ? counter : fresh ).incrementAndGet();
    }

    // 선언되지 않은 checked exception을 그대로 던진다
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T {
        // T is inferred as RuntimeException at each call site and the cast is erased at run time,
        // so the original checked exception, such as AuthenticationFailedException, is thrown
        // unchanged from methods that do not declare it. The RuntimeException return type only
        // lets callers write throw sneakyThrow(e) so the compiler sees that path end.
        throw (T) thrown;
    }
    
}
