/*
 * Delivers sync events that arrive as Android Messages to registered SyncListener objects, loads
 * paged message lists and folder counts from the local DAOs, and runs folder sync requests as
 * RxJava streams. syncFolder builds a SyncTask observable, batches its results, runs it on the
 * account's thread pool and feeds them to an RxSyncCallback. fetchMessagePage reads a page, merges
 * it with the in-memory list kept under getCacheKey, and pushes it to the task's emitter.
 * Refreshes of one folder are serialised through runningSyncs: a second refresh waits on
 * syncStateTracker until onSyncEnd emits that folder's key. All lateinit fields must be assigned
 * before any instance method runs, or Kotlin throws UninitializedPropertyAccessException.
 */
package app.mail.sync

import app.folder.ActionCallback
import app.folder.AppExecutor
import app.folder.EventType
import app.folder.FolderTypes
import mail.sync.SyncError
import mail.sync.SyncResult
import android.content.Context
import android.os.HandlerThread
import android.os.Message
import android.util.Log
import mail.sync2.RxSyncCallback
import app.ui.Logger2
import app.sync.MessageCallback
import app.dao.AttachmentDAO
import app.dao.MessageDao
import app.dao.ThreadMessageDao
import app.sync.request.SyncEvent
import app.executor.ThreadPools
import net.daum.android.mail.MailApplication
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.ThreadMessage
import net.daum.android.mail.legacy.model.folder.AllFolder
import net.daum.android.mail.legacy.model.folder.AttachFolder
import net.daum.android.mail.legacy.model.folder.ImportantFolder
import net.daum.android.mail.legacy.model.folder.SentFolder
import net.daum.android.mail.legacy.model.folder.UnreadFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumAllFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumAttachFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumImportantFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSentNotiFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumUnreadFolder
import app.mail.util.MailUtils
import app.folder2.SFolderFactory
import app.setting.ui.ResultHandler
import app.ui2.SentNotiLoader
import v4.AdRenderer
import mail.sync4.MailHelper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single
import io.reactivex.internal.observers.LambdaObserver
import io.reactivex.disposables.Disposable
import io.reactivex.Observable

/**
 * UI 동기화 요청과 이벤트 전달을 담당하는 클래스
 * Handler 이벤트를 받아서 등록된 리스너에 전달한다.
 */
class UISyncManager : MessageCallback {

    companion object {
        private const val TAG = "UISyncManager"

        /**
         * Maps each of the eight local and Daum variants of the All, Unread, Attach and Important
         * folders to a fixed label string, keyed by exact class.
         */
        @JvmField
        val folderNames = hashMapOf<Class<*>, String>().apply {
            put(AllFolder::class.java, "AllFolder")
            put(DaumAllFolder::class.java, "DaumAllFolder")
            put(UnreadFolder::class.java, "UnreadFolder")
            put(DaumUnreadFolder::class.java, "DaumUnreadFolder")
            put(AttachFolder::class.java, "AttachFolder")
            put(DaumAttachFolder::class.java, "DaumAttachFolder")
            put(ImportantFolder::class.java, "ImportantFolder")
            put(DaumImportantFolder::class.java, "DaumImportantFolder")
        }

        /**
         * Builds a new ArrayList on every call, holding the SFolderFactory id of each class that
         * FolderTypes reports, in that order.
         */
        @JvmStatic
        fun getAllFolderTypes() = ArrayList<Any>(FolderTypes.getFolderClasses()
                .map { SFolderFactory.idOf(it) })

        /**
         * Joins account id, folder id, folder name and the factory id of the folder's runtime
         * class with dashes. For example, account 3 with folder 12 named Inbox gives "3-12-Inbox-"
         * followed by that id, so two folder classes that share an id and name still get different
         * keys.
         */
        @JvmStatic
        fun getCacheKey(account: Account, folder: SFolder): String {
            return "${account.id}-${folder.id}-${folder.name}-${SFolderFactory.idOf(folder.javaClass)}"
        }

        /**
         * Returns null when the model or its folder is null. Otherwise it picks one DAO query by
         * folder kind and passes on the model's offset and limit unchanged.
         */
        @JvmStatic
        fun loadMessageList(context: Context, model: AdRenderer?, account: Account): List<SMessage>? {
            if (model == null) return null

            val folder = model.folder as SFolder? ?: return null

            // Thread-view folders read through ThreadMessageDao and the others through MessageDao;
            // both are used through the AttachmentDAO type.
            val dao: AttachmentDAO = if (folder.isThreadView) ThreadMessageDao.INSTANCE else MessageDao.instance

            // This check runs before the class-based branches, so a combined, non-special folder
            // always takes one of these two queries, even when it is also an AllFolder.
            if (folder.isCombined && !folder.isSpecial) {
                return if (folder is SentFolder) {
                    dao.findAttachmentsByFolder(context, folder, model.offset, model.limit)
                } else {
                    dao.findFolderAttachments(context, folder, model.offset, model.limit)
                }
            } else if (folder is AllFolder || folder is DaumAllFolder) {
                // All-folder pages are queried by account id over every folder type id from
                // getAllFolderTypes.
                return dao.findAttachmentsByMessageIds(context, account.id, getAllFolderTypes(), model.offset, model.limit)
            }

            return when (folder) {
                is UnreadFolder, is DaumUnreadFolder -> {
                    // These three branches query by the folder's own accountId, not the account
                    // argument.
                    dao.findUndownloadedAttachments(context, (model.folder as SFolder?)!!.accountId, model.offset, model.limit)
                }
                is ImportantFolder, is DaumImportantFolder -> {
                    dao.findDownloadedAttachments(context, (model.folder as SFolder?)!!.accountId, model.offset, model.limit)
                }
                is AttachFolder, is DaumAttachFolder -> {
                    dao.findAttachmentsByAccount(context, (model.folder as SFolder?)!!.accountId, model.offset, model.limit)
                }
                is DaumSentNotiFolder -> {
                    // Blocks the calling thread for up to 10 seconds on SentNotiLoader. A timeout
                    // or any exception is logged and yields null rather than being thrown.
                    try {
                        val offset = model.offset
                        val limit = model.limit
                        val single = Single.create(SentNotiLoader(account, offset, limit))
                        single.timeout(10L, TimeUnit.SECONDS).blockingGet() as List<SMessage>?
                    } catch (e: Exception) {
                        Logger2.error(TAG, "getMessageList", e)
                        null
                    }
                }
                else -> {
                    // Any other folder is queried by its account id and its folder id.
                    dao.findAttachmentsByMessage(context, (model.folder as SFolder?)!!.accountId, (model.folder as SFolder?)!!.id, model.offset, model.limit)
                }
            }
        }

        /**
         * Checks use exact class equality, so a subclass of one of these folders falls through to
         * folder.totalCount.
         */
        @JvmStatic
        fun getFolderTotalCount(context: Context, account: Account, folder: SFolder): Int {
            if (folder.javaClass == UnreadFolder::class.java) return MessageDao.instance.countUnread(context, account)
            if (folder.javaClass == DaumUnreadFolder::class.java) {
                var count = account.settings.getSpecialFolderTotalCount(folder.folderId)

                // Each Daum variant prefers the count stored in account settings and queries the
                // DAO only when that count is 0. For example, a stored 0 for DaumUnreadFolder
                // returns countUnread instead.
                if (count == 0) {
                    count = MessageDao.instance.countUnread(context, account)
                }

                return count
            }
            if (folder.javaClass == AllFolder::class.java) return MessageDao.instance.countMessages(context, account.id, getAllFolderTypes())
            if (folder.javaClass == DaumAllFolder::class.java) {
                var count = account.settings.getSpecialFolderTotalCount(folder.folderId)

                if (count == 0) {
                    count = MessageDao.instance.countMessages(context, account.id, getAllFolderTypes())
                }

                return count
            }
            if (folder.javaClass == AttachFolder::class.java) return MessageDao.instance.countMessagesWithAttachments(context, account)
            if (folder.javaClass == DaumAttachFolder::class.java) {
                var count = account.settings.getSpecialFolderTotalCount(folder.folderId)

                if (count == 0) {
                    count = MessageDao.instance.countMessagesWithAttachments(context, account)
                }

                return count
            }
            if (folder.javaClass == ImportantFolder::class.java) return MessageDao.instance.countFlagged(context, account)
            if (folder.javaClass == DaumImportantFolder::class.java) {
                var count = account.settings.getSpecialFolderTotalCount(folder.folderId)

                if (count == 0) {
                    count = MessageDao.instance.countFlagged(context, account)
                }

                return count
            }
            // Unlike the other Daum variants, the sent-notification count is taken from settings
            // even when it is 0.
            if (folder.javaClass == DaumSentNotiFolder::class.java) return account.settings.getSpecialFolderTotalCount(folder.folderId)

            // Any folder class not matched above reports its own totalCount.
            return folder.totalCount
        }

        /**
         * False for the exact local Important, Attach, Unread and All classes and for any
         * DaumSentNotiFolder; true for everything else, including the Daum variants of those four.
         */
        @JvmStatic
        fun isMessageFolder(folder: SFolder): Boolean {
            return !(folder.javaClass == ImportantFolder::class.java
                    || folder.javaClass == AttachFolder::class.java
                    || folder.javaClass == UnreadFolder::class.java
                    || folder is DaumSentNotiFolder
                    || folder.javaClass == AllFolder::class.java)
        }
    }

    /**
     * Copy-on-write list, so the notify loops iterate over a snapshot, and adding a listener
     * during a notification cannot disturb the loop.
     */
    lateinit var listeners: CopyOnWriteArrayList<SyncListener>

    lateinit var messageListCache: HashMap<String, MutableList<SMessage>>
    /**
     * Holds the latest page fetched for each non-combined folder, under the same cache key.
     */
    lateinit var folderListCache: ConcurrentHashMap<String, List<SMessage>>
    /**
     * Cache key to model for each folder refresh currently running. Set in syncFolder and cleared
     * in onSyncEnd.
     */
    lateinit var runningSyncs: ConcurrentHashMap<String, AdRenderer>
    /**
     * Cache key to the disposable that holds a refresh's wait subscription. A live, undisposed
     * entry means a waiter is already registered for that folder.
     */
    lateinit var waitingSyncStates: ConcurrentHashMap<String, io.reactivex.disposables.CompositeDisposable>

    lateinit var context: Context
    lateinit var handlerThread: HandlerThread
    /**
     * onSyncEnd emits finished cache keys here. Waiting refreshes filter it by their own key.
     */
    lateinit var syncStateTracker: io.reactivex.subjects.PublishSubject<Any>
    /**
     * Collects the observer of every sync started by syncFolder, so disposing this container
     * disposes them all.
     */
    lateinit var syncDisposable: io.reactivex.disposables.CompositeDisposable

    /**
     * Dispatches by message.what. Codes not listed here are only logged.
     */
    override fun onMessage(message: Message) {
        Logger2.debug(TAG, "[event] receive global event:" + MailHelper.findConstantName(message.what))

        val what = message.what

        // Takes the field once, so every branch notifies the same list.
        val listeners = this.listeners

        when (what) {
            221 -> {
                val model = SyncEvent(message.data)

                Logger2.verbose(TAG, "[event] notifyFolderUpdate model:" + model + " to " + listeners.size)

                // Each listener call has its own try/catch, so one failing listener does not stop
                // delivery to the others.
                for (it in listeners) {
                    try {
                        it.onFolderUpdate(model)
                    } catch (e: Exception) {
                        Logger2.error(TAG, "notifyFolderUpdate", e)
                    }
                }
            }

            527 -> {
                // Not delivered immediately: the message is handed to
                // AppExecutor.debounceByIdWithLimit under its own event id, with the arguments 300
                // and 1000 and MessageTask mode 0.
                AppExecutor.debounceByIdWithLimit(EventType.REDUCE_TOO_MANY_SYNC_UPDATED_EVENT, 300L, 1000L, MessageTask(this, message, 0))
            }

            525 -> {
                // These three codes carry no payload and are forwarded as the bare code.
                notifyEtcEvent(what)
            }

            700 -> {
                notifyEtcEvent(what)
            }

            701 -> {
                notifyEtcEvent(what)
            }

            515 -> {
                val obj = message.obj

                // A non-SyncError obj is ignored. A SyncError whose code ordinal is not listed
                // below notifies no one.
                if (obj is SyncError) {
                    val syncError = obj

                    // 결과 코드의 순번에 따라 리스너 통지 종류가 달라진다
                    when (syncError.code.ordinal) {
                        // Passes the error's cause, not a SyncEvent, to onMaintenanceError.
                        13 -> {
                            val maintenanceException = syncError.cause
                            Logger2.verbose(TAG, "[event] notifyMaintenanceError model:" + maintenanceException.localizedMessage + " to " + listeners.size)
                            for (it in listeners) {
                                try {
                                    it.onMaintenanceError(maintenanceException)
                                } catch (e: Exception) {
                                    Logger2.error(TAG, "notifyMaintenanceError", e)
                                }
                            }
                        }

                        // Four ordinals share one path that passes the code itself plus a
                        // SyncEvent built from message.data.
                        8, 9, 10, 17 -> {
                            val model = SyncEvent(message.data)

                            val code = syncError.code

                            Logger2.verbose(TAG, "[event] notifyAuthFail model:" + model + " to " + listeners.size)

                            for (it in listeners) {
                                try {
                                    it.onAuthFail(code, model)
                                } catch (e: Exception) {
                                    Logger2.error(TAG, "notifyAuthFail", e)
                                }
                            }
                        }

                        12 -> {
                            val model = SyncEvent(message.data)

                            Logger2.verbose(TAG, "[event] notifyHistoryFail model:" + model + " to " + listeners.size)

                            for (it in listeners) {
                                try {
                                    it.onHistoryFail(model)
                                } catch (e: Exception) {
                                    Logger2.error(TAG, "notifyHistoryFail", e)
                                }
                            }
                        }
                    }
                }
            }

            // Same debounce as code 527, but with a separate event id and MessageTask mode 1, so
            // the two streams are debounced independently.
            528 -> AppExecutor.debounceByIdWithLimit(EventType.REDUCE_TOO_MANY_UPDATE_LOCALLY_EVENT, 300L, 1000L, MessageTask(this, message, 1))
        }
    }

    /**
     * UI 관련 Listener 추가
     */
    fun addListener(listener: SyncListener) {
        // Because the remove runs first, re-adding a listener moves it to the end of the
        // notification order and never leaves it in the list twice.
        Logger2.verbose(TAG, "addCommonSyncListener " + listener)
        val list = listeners
        // 중복 제거
        list.remove(listener)
        // 리스너 추가
        list.add(listener)
    }

    /**
     * DB 조회 결과와 온메모리 캐시데이터를 병합한다.
     */
    @Synchronized
    fun mergeWithCachedList(model: AdRenderer, messages: List<SMessage>?, account: Account): MutableList<SMessage> {
        // Works on a copy of the cache, so the stored list is unchanged. The result is a view over
        // that copy's first min(size, offset) entries, with the new messages appended to it.
        val cachedList = getCachedList(account, model.folder as SFolder, true)

        val preListSize = cachedList.size
        val toIndex = model.offset

        // For example, a cache of 25 with offset 20 keeps items 0 to 19; a cache of 12 with offset
        // 20 keeps all 12.
        val list = cachedList.subList(0, if (preListSize < toIndex) preListSize else toIndex)

        if (messages != null) {
            val map = hashMapOf<Any, SMessage>()

            // Only ids from the kept prefix are checked, so duplicates within messages itself are
            // not removed.
            list.forEach { map.put(it.id, it) }

            messages.forEach {
                if (map.containsKey(it.id)) {
                    Logger2.verbose(TAG, "remove duplication item [" + Logger2.maskString(it.getDisplaySubject()) + "]")
                } else {
                    // Caps the merged list at offset + limit. With offset 20 and limit 20, at most
                    // 40 items are returned and the rest are logged and dropped.
                    if (list.size < model.offset + model.limit) {
                        list.add(it)
                    } else {
                        Logger2.warn(TAG, "size over item [" + Logger2.maskString(it.getDisplaySubject()) + "]")
                    }
                }
            }
        }

        return list
    }

    /**
     * sync 호출이 필요한 범위의 시작/끝을 계산한다
     */
    fun computeSyncRange(model: AdRenderer, messages: List<SMessage>, account: Account): FolderSyncRange {
        // Returns where and how much to sync for a non-combined folder. Thread rows are translated
        // into counts of underlying messages.
        var start: Int
        var size: Int

        Logger2.printLog(Log.INFO, TAG, "UI Index start:" + model.offset + "requestSize:" + model.limit + " origin size:" + messages.size)

        // When offset > 0, messages must hold at least offset items or this index throws. The date
        // of the last item above the page is the lower bound for counting thread members.
        val minReceivedDate = if (model.offset > 0) messages[model.offset - 1].getReceivedDate() else 0L

        var existThread = false
        var existThreadTotalCount = 0
        var threadMessageStart = 0

        // Thread rows above the offset add their visible member count to the start. Thread rows
        // from the offset on add their full threadCount to the size.
        messages.indices.forEach {
            if (messages[it] is ThreadMessage) {
                existThread = true
                if (it < model.offset) {
                    threadMessageStart += countVisibleThreadMessages(model.folder as SFolder, messages[it], minReceivedDate)
                } else {
                    existThreadTotalCount += (messages[it] as ThreadMessage).threadCount
                }
            } else {
                // A plain message resets the start to offset and clears the thread flag, so only
                // the rows after the last plain message decide which branch runs below.
                threadMessageStart = model.offset
                existThread = false
            }
        }

        if (existThread) {
            Logger2.printLog(Log.INFO, TAG, "existThreadTotalCount:$existThreadTotalCount folder total:${(model.folder as SFolder).totalCount}")
            start = threadMessageStart
            // For example, with a folder totalCount of 100 on a non-Cinnamon account and thread
            // counts of 12 from the offset on, size = max(12, min(100, 30)) = 30.
            size = Math.max(existThreadTotalCount, Math.min((model.folder as SFolder).totalCount, if (account.isIncomingCinnamon) 40 else 30))

            // The start is never placed before the UI offset.
            if (start < model.offset) {
                start = model.offset
            }
        } else {
            start = threadMessageStart
            size = model.limit
        }

        Logger2.printLog(Log.INFO, TAG, "original list" + messages.size)
        Logger2.printLog(Log.INFO, TAG, "sync start:" + model.offset + " ==> start:" + start + " size:" + model.limit + " ==> size:" + size)
        return FolderSyncRange(start, size)
    }

    /**
     * 계정별로 sync 호출이 필요한 범위의 시작/끝을 계산한다
     */
    fun computeCombinedIndex(model: AdRenderer, messages: List<SMessage>): HashMap<Any, FolderSyncRange> {
        // Returns one range per account currently known to the account manager, keyed by account
        // id. Each range starts at (0, 0) and is filled from the merged list.
        val accounts = MailUtils.getAccountManager().getAccounts()

        val startMap = hashMapOf<Any, FolderSyncRange>()

        for (account in accounts) {
            startMap.put(account.id, FolderSyncRange(0, 0))
        }

        Logger2.printLog(Log.INFO, TAG, "combined UI Index start:" + model.offset + "requestSize:" + model.limit + " origin size:" + messages.size)

        val minReceivedDate = if (model.offset > 0) messages[model.offset - 1].getReceivedDate() else 0L

        var size = 0
        var startIndex = 0
        var totalSize = 0

        messages.indices.forEach {
            if (messages[it] is ThreadMessage) {
                size = (messages[it] as ThreadMessage).threadCount
                // Only rows above the offset use startIndex. A thread row there contributes its
                // visible member count, and a plain row contributes 1.
                startIndex = if (it < model.offset) countVisibleThreadMessages(model.folder as SFolder, messages[it], minReceivedDate) else 1
            } else {
                size = 1
                startIndex = 1
            }

            // Messages whose account is not in the map are skipped and are not counted in
            // totalSize.
            val range = startMap.get(messages[it].accountId)

            if (range != null) {
                if (it < model.offset) range.start += startIndex
                range.size += size

                totalSize += size
            }
        }

        startMap.entries.forEach {
            it.value.apply {
                // Size becomes the account's rows from start onward and is raised to at least
                // limit. For example, 10 plain rows with offset 6 and limit 20 give start 6 and
                // size 10 - 6 = 4, which is raised to 20.
                this.size -= start
                if (this.size < model.limit) {
                    this.size = model.limit
                }

                Logger2.printLog(Log.INFO, TAG, "sync index start:$start size:${this.size} total:$totalSize")
            }
        }

        return startMap
    }

    /**
     * local 메시지 리스트의 캐시 접근/조회 한다.
     */
    @Synchronized
    fun getCachedList(account: Account, folder: SFolder, copy: Boolean): MutableList<SMessage> {
        // Runs under the instance lock shared with mergeWithCachedList and putCachedList.
        val key = getCacheKey(account, folder)

        // A miss creates and stores an empty list, so the key exists afterwards even if nothing is
        // ever put there.
        if (!messageListCache.containsKey(key)) {
            messageListCache.put(key, arrayListOf())
        }

        // copy가 true이면 캐시 원본 대신 복제본을 반환한다.
        return if (copy) ArrayList(messageListCache[key]!!) else messageListCache[key]!!
    }

    /**
     * 기준 날짜 이후에 표시될 스레드 메시지 카운트를 구한다(folder 정보 비교)
     */
    fun countVisibleThreadMessages(uiFolder: SFolder, threadMessage: SMessage, minReceivedDate: Long): Int {
        // Counts the thread's members received at or after minReceivedDate that belong to
        // uiFolder. A folder id of 0 matches members of any folder; otherwise both class and id
        // must match.
        var count = 0

        // MessageDao is called with the instance context, so context must be set first.
        MessageDao.instance.getThreadMessages(context, threadMessage).forEach {
            // 날짜 기준 & 현재 폴더 메시지 카운트에 포함
            if (minReceivedDate <= it.getReceivedDate() && (uiFolder.id == 0L ||
                            (uiFolder.javaClass == it.folder?.javaClass && uiFolder.id == it.folder?.id))) {
                ++count
            } else {
                if (MailApplication.debugForceLog) {
                    Logger2.debug(TAG, "skip uifolder:" + uiFolder.displayName + "/" + uiFolder.id
                            + " threadMessageFolder:" + it.folder?.displayName + "/" + it.folder?.id)
                }
            }
        }

        // A thread with no matching member still counts as one row, so each thread row shifts the
        // start by at least 1.
        if (count == 0) {
            // 최소 1을 반환한다
            count = 1
        }

        return count
    }

    /**
     * 이벤트 notify 처리 wrapper
     */
    fun notifyEtcEvent(code: Int) {
        // Sends the bare code to every listener's onEtcEvent, catching each listener's failure
        // separately.
        val name = MailHelper.findConstantName(code)
        val listeners = this.listeners

        Logger2.verbose(TAG, "[event] notifyEtc code:" + name + " to " + listeners.size)

        for (it in listeners) {
            try {
                it.onEtcEvent(code)
            } catch (e: Exception) {
                Logger2.error(TAG, "notifyEtc", e)
            }
        }
    }

    /**
     * Reads one page for the folder, emits it as SyncResult type 1 on syncCallback, and returns
     * the range used together with the messages.
     */
    fun fetchMessagePage(model: AdRenderer, syncCallback: io.reactivex.ObservableEmitter<Any>, account: Account): FolderSyncHandle {
        val fetchModel: AdRenderer

        val list = getCachedList(account, model.folder as SFolder, true)

        // When the cache is smaller than or equal to the offset, the request is shifted back. When
        // it is equal, the shift is 0 and nothing changes.
        if (list.size <= model.offset) {
            // 캐시 크기가 offset보다 작으면 부족한 만큼 offset을 당기고 limit을 늘린다
            val refineOffset = model.offset - list.size
            // This mutates the caller's model. For example, offset 40 and limit 20 with 25 cached
            // items give offset 25 and limit 35.
            model.offset = model.offset - refineOffset
            model.limit = model.limit + refineOffset
        }
        // fetchModel is built after the adjustment, so it uses the new offset and limit.
        fetchModel = AdRenderer(model, model.offset + model.limit)

        // Thread-view pages are loaded through fetchModel and are not merged. Other pages are
        // loaded with model and merged into the cached prefix.
        val messages = if ((model.folder as SFolder).isThreadView)
            loadMessageList(context, fetchModel, account)
        else
            mergeWithCachedList(model, loadMessageList(context, model, account), account)

        // Only non-combined accounts store the page in folderListCache and pass its key; combined
        // accounts emit a null key.
        if (!account.isCombined) {
            val key = getCacheKey(account, model.folder as SFolder)

            // A null result from loadMessageList fails here with a NullPointerException.
            folderListCache.put(key, messages!!)
            syncCallback.onNext(SyncResult(1, messages, key))
        } else {
            syncCallback.onNext(SyncResult(1, messages, null))
        }

        // The handle carries fetchModel as its range and the same list that was emitted.
        return FolderSyncHandle().apply {
            this.range = fetchModel
            this.messages = messages
        }
    }

    @Synchronized
    fun putCachedList(list: List<SMessage>, account: Account, folder: SFolder) {
        // The given list object itself is stored, so later changes by the caller show up in the
        // cache.
        val key = getCacheKey(account, folder)
        if (messageListCache.containsKey(key)) {
            messageListCache.remove(key)
        }
        messageListCache.put(key, list as MutableList<SMessage>)
    }

    fun onSyncEnd(model: AdRenderer, account: Account) {
        Logger2.info(TAG, "[UISync] sync end flag " + Logger2.maskEmail(account.email) + " model:" + model)
        // The running entry is removed before the key is emitted. Anything that reacts to the
        // emission therefore already finds the folder not running.
        this.runningSyncs.remove(getCacheKey(account, model.folder as SFolder))

        val cacheKey = getCacheKey(account, model.folder as SFolder)

        syncStateTracker.onNext(cacheKey)
    }

    /**
     * Only refresh requests for message folders or sent-notification folders take part in the
     * running and waiting bookkeeping. Every other request starts a sync straight away.
     */
    fun syncFolder(model: AdRenderer, account: Account, resultHandler: SyncCallback) {
        if (MailApplication.debugForceLog) {
            Logger2.printLog(Log.INFO, TAG, "[UISync] syncFolder start:${model.offset} size:${model.limit} prevListSize:${getCachedList(account, model.folder as SFolder, false).size} model:$model")
        } else {
            Logger2.printLog(Log.INFO, TAG, "[UISync] syncFolder start:${model.offset} size:${model.limit} model:$model")
        }

        // 같은 폴더의 동기화가 이미 진행 중이면, 완료 이벤트를 기다렸다가 다시 처리하도록 등록한다.
        if ((isMessageFolder(model.folder as SFolder) || model.folder is DaumSentNotiFolder)) {
            if (model.refresh) {
                val cacheKey = getCacheKey(account, model.folder as SFolder)

                // A refresh for a folder that is already syncing does not start a second sync; it
                // either joins the existing waiter or registers a new one.
                if (runningSyncs.containsKey(cacheKey)) {
                    // While a waiter is live, further refreshes for the same key return without
                    // registering anything.
                    if (waitingSyncStates.get(cacheKey) != null && !waitingSyncStates.get(cacheKey)!!.isDisposed) {
                        Logger2.printLog(Log.INFO, TAG, "[UISync] == waiting by already running already registered ==")
                    } else {
                        Logger2.printLog(Log.INFO, TAG, "[UISync] == waiting by already running register ==")

                        // A fresh container replaces any disposed one, so a finished or timed-out
                        // waiter does not block a new registration.
                        waitingSyncStates.put(cacheKey, io.reactivex.disposables.CompositeDisposable())

                        val waitingState = waitingSyncStates.get(cacheKey)!!
                        val tracker = syncStateTracker
                        // onSyncEnd emits the folder's cache key; only this folder's end restarts the
                        // waiting request.
                        val finishEvents = tracker.filter { it == getCacheKey(account, model.folder as SFolder) }
                        val unit = TimeUnit.MINUTES
                        val scheduler = Schedulers.computation()

                        // A finish event runs FolderSyncRetry. If no finish event arrives within
                        // one minute, the timeout error goes to ResultHandler mode 2.
                        waitingState.add(finishEvents.timeout(1L, unit, scheduler)
                            .subscribe(FolderSyncRetry(this, model, account, resultHandler, cacheKey), ResultHandler(this, cacheKey, 2))
                        )
                    }

                    // A refresh that has to wait never reaches the task setup below.
                    return
                }

                // Marks the folder as running. Only onSyncEnd clears this entry.
                runningSyncs.put(getCacheKey(account, model.folder as SFolder), model)
            }
        }

        val taskManager = this.syncDisposable
        // The callback carries the account, the UI handler and syncDisposable into the sync task
        // and its results.
        val syncCallback = RxSyncCallback()
        syncCallback.account = account
        syncCallback.uiListener = resultHandler
        syncCallback.syncTask = null
        syncCallback.taskManager = taskManager

        val task: io.reactivex.Observable<Any>

        // The sent-notification case is checked before the combined case, so a Cinnamon account's
        // sent-notification folder always uses SyncTask mode 1.
        if (account.isIncomingCinnamon && (model.folder is DaumSentNotiFolder)) {
            task = Observable.create(SyncTask(this, model, account, 1))
        } else if (account.isCombined) {
            task = Observable.create(SyncTask(this, model, account, 2))
        } else {
            task = Observable.create(SyncTask(this, model, account, 0))
        }

        // Results are handed on in batches (the observer's onNext takes a List of SyncResult).
        val unit = TimeUnit.MILLISECONDS
        val scheduler = Schedulers.computation()
        // Collects emissions into lists every 300 ms on the computation scheduler.
        val delayedTask = task.buffer(300L, unit, scheduler)

        // launch sync task by executor
        val executorScheduler = Schedulers.from(ThreadPools.getAccountPool(account))
        // The task itself runs on the account's own thread pool.
        val observedTask = delayedTask.subscribeOn(executorScheduler)
        // A disposed sync ends for its callback as a finished one, with the folder's cached page,
        // so the list's refresh indicator stops.
        val requestAction = io.reactivex.functions.Action {
            resultHandler.onSyncDone(getCachedList(account, model.folder as SFolder, true), model.folder)
        }
        // The empty consumer ignores subscription; the action runs only when the stream is
        // disposed.
        val requestTask = observedTask.doOnLifecycle(Functions.emptyConsumer<Any?>(), requestAction)
        // The list consumer (mode 0), the error consumer (mode 1) and the completion action (mode
        // 7) all report through the same syncCallback.
        val observer = LambdaObserver<List<Any>>(ListOrErrorConsumer(syncCallback, 0), ListOrErrorConsumer(syncCallback, 1), ActionCallback(syncCallback, 7), Functions.emptyConsumer<Disposable>())
        requestTask.subscribe(observer)
        syncCallback.syncTask = observer

        // Added to syncDisposable, so disposing that container cancels this sync and fires the
        // dispose action above.
        this.syncDisposable.add(observer)
    }
}
