/*
 * Holds the mail list state for one account and turns list requests into sync work. Messages live
 * in a copy-on-write list and in Rx subjects; the behavior subjects give each new subscriber the
 * latest value. Each sync entry point logs the request and then takes one of three routes. It can
 * schedule a throttled SyncStartAction that carries a ListConverter, hand an AdRenderer request
 * straight to ListUpdateHolder, or, on the first load of an incoming Cinnamon folder with no
 * folder id, request a folder list sync first. Other helpers move the notification point for each
 * account and refresh a fragment's folder counts from the database or from account settings.
 */
package net.daum.android.mail.list

import android.util.Log
import android.app.Application
import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleObserver
import app.mail.util.MailUtils
import mail.sync.SyncHandlerHolder
import convert.DefaultListConverter
import app.folder.AppExecutor
import app.folder.EventType
import app.dao.MessageDao
import app.mail.sync.ListUpdateHolder
import app.mail.sync.SyncCallback
import app.mail.sync.SyncCallbackWrapper
import listener.ListConverter
import app.mail.sync2.MailListMessageHandler
import app.mail.sync2.MailListObservedProperty
import app.mail.sync2.SyncStartAction
import app.ui.Logger2
import app.util2.ViewUtils
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import v4.AdRenderer
import java.util.concurrent.CopyOnWriteArrayList
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.ImportantFolder
import net.daum.android.mail.legacy.model.folder.UnreadFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSentNotiFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumUnreadFolder

/**
 * 메일 목록 데이터와 동기화 요청을 관리하는 ViewModel입니다.
 */
class MailListViewModel(val account: Account) : AndroidViewModel(MailUtils.getApplicationInstance()), LifecycleObserver {

    companion object {
        /**
         * 통합 계정이면 모든 계정에 대해, 아니면 현재 계정에 대해 알림 기준 시점을 갱신합니다.
         */
        @JvmStatic
        fun syncFolderAllAccounts(model: MailListViewModel, folder: SFolder) {
            // The model's own account only picks the branch. For a combined account, every account
            // the manager returns is passed to updateNotiPoint in turn, and updateNotiPoint works
            // on the account it is given.
            val account = model.account
            if (account.isCombined) {
                val iterator = MailUtils.getAccountManager().getAccounts().iterator()
                while (iterator.hasNext()) {
                    model.updateNotiPoint(iterator.next(), folder)
                }
            } else {
                model.updateNotiPoint(account, folder)
            }
        }
    }

    /**
     * Iterators and toList read a snapshot taken at that moment, so the list can be copied while
     * another thread adds or removes items; syncUpdate copies it this way.
     */
    val messageList = CopyOnWriteArrayList<SMessage>()

    /**
     * Starts as an empty list, so a subscriber gets a value at once, even before any sync has run.
     */
    val messageListState: BehaviorSubject<List<SMessage?>?> =
        BehaviorSubject.createDefault(listOf<SMessage>())

    /**
     * A PublishSubject keeps nothing: subscribers get only the items sent after they subscribe.
     */
    val syncRequests = PublishSubject.create<Any?>()

    /**
     * Starts with an empty ArrayList; publishMessageList replaces the latest value.
     */
    val pendingMessageList: BehaviorSubject<ArrayList<SMessage>?> =
        BehaviorSubject.createDefault(ArrayList<SMessage>())

    /**
     * Has no default, so a subscriber gets nothing until the first onNext and then always gets the
     * latest value.
     */
    val loadStateSubject = BehaviorSubject.create<Any>()

    /**
     * 현재 목록의 화면 표시 모드입니다.
     */
    var currentListMode: Int by MailListObservedProperty(0, 0, this)

    /**
     * Like syncRequests, errors sent before a subscriber joins are not replayed to it.
     */
    val syncErrors = PublishSubject.create<Any?>()

    /**
     * 현재 목록 모드가 기본 모드(0)가 아닌지 확인합니다.
     */
    fun isCurrentListMode(): Boolean {
        // Any non-zero mode counts, so both 1 and -1 give true.
        return currentListMode != 0
    }

    /**
     * Shows the fragment's folder counts again: the list header's title carries the unread count.
     */
    fun updateFolderInfo(fragment: BaseMessageListFragment) {
        fragment.headerView.updateTitle(fragment.folder)
    }

    /**
     * 전달받은 메일 메시지 목록을 발행합니다.
     */
    fun publishMessageList(data: ArrayList<SMessage>) {
        // onNext hands over the caller's list reference, so a later change to that ArrayList is
        // visible to anyone holding the emitted value.
        pendingMessageList.onNext(data)
    }

    /**
     * 메일 전체 목록 조회를 요청합니다.
     */
    fun syncAllMessages(
        fragment: BaseMessageListFragment,
        folder: SFolder,
        start: Int,
        count: Int,
        init: Boolean
    ) {
        val folderId = folder.folderId
        Logger2.printLog(
            Log.INFO,
            "MailListViewModel",
            "[syncAll] " + (folderId ?: folder.displayName) + " start=" + start + " count=" + count + " init:" + init
        )
        // Always uses DefaultListConverter with forceSync false, so it takes the same throttled
        // path as syncUpdate.
        scheduleSync(fragment, folder, start, count, init, DefaultListConverter(), false)
    }

    /**
     * 폴더 데이터를 동기화합니다.
     */
    fun syncCurrentFolder(
        fragment: BaseMessageListFragment,
        folder: SFolder,
        start: Int,
        count: Int,
        server: Boolean,
        init: Boolean,
        callback: SyncCallback
    ) {
        val folderId = folder.folderId
        Logger2.printLog(
            Log.INFO,
            "MailListViewModel",
            "syncCurrentFolder " + (folderId ?: folder.displayName) + " start=" + start + " count=" + count +
                " server:" + server + " init:" + init + " fragment:" + fragment
        )
        // TextUtils.isEmpty is true for both null and "". Only a first load (init true) of such a
        // folder goes to the folder-list request, and the handler receives every argument of this
        // call.
        if (account.isIncomingCinnamon && TextUtils.isEmpty(folder.folderId) && init) {
            SyncHandlerHolder.instance.requestFolderListSync(
                account.id,
                MailListMessageHandler(
                    this,
                    folder,
                    start,
                    count,
                    server,
                    init,
                    fragment,
                    callback
                )
            )
        } else {
            // Every other case builds the list request directly; the initial flag is set after the
            // constructor, which takes only the folder, the range and server.
            val request = AdRenderer(folder, start, count, server)
            request.initial = init
            ListUpdateHolder.instance.syncFolder(request, account, SyncCallbackWrapper(0, fragment, callback))
        }
    }

    /**
     * 중복 요청을 줄이기 위한 식별자와 함께 동기화 작업을 예약합니다.
     */
    fun scheduleSync(
        fragment: BaseMessageListFragment,
        folder: SFolder,
        start: Int,
        count: Int,
        init: Boolean,
        converter: ListConverter,
        forceSync: Boolean
    ) {
        val reduceType = EventType.REDUCE_TOO_MANY_LIST_SYNC_REQUEST.toString()
        val accountId = account.id
        val folderId = folder.id
        val hashCode = fragment.hashCode()
        // The id joins the event type, the account id, folder.id (not the folderId used in the
        // logs) and the fragment's hashCode. Two fragments on one folder therefore get separate
        // ids, while repeated calls from one fragment share an id whatever start and count they
        // ask for.
        val requestId = reduceType + "_" + accountId + "_" + folderId + "_" + hashCode
        val startAction = SyncStartAction(start, count, folder, fragment, this, converter, init, forceSync)
        // A request while the same id's sync is still running (its listener has not ended it) is
        // ignored.
        AppExecutor.runOnMain {
            // This runs in the block given to runOnMain, so the throttle check and the start of
            // the sync happen on the main thread whichever thread called scheduleSync.
            AppExecutor.executeUnlessThrottled(requestId, Long.MAX_VALUE, startAction)
        }
    }

    /**
     * 서버 요청 없이 로컬 데이터를 동기화합니다.
     */
    fun syncLocal(fragment: BaseMessageListFragment, folder: SFolder, start: Int, count: Int, callback: Function0<*>) {
        val folderId = folder.folderId
        Logger2.printLog(
            Log.INFO,
            "MailListViewModel",
            "[syncLocal] " + (folderId ?: folder.displayName) + " start=" + start + " count:" + count
        )
        // With server and init both false, syncCurrentFolder never takes its folder-list branch
        // from here and always goes to ListUpdateHolder. The Function0 is wrapped with mode 1 and
        // this model before it is passed on.
        syncCurrentFolder(fragment, folder, start, count, false, false, SyncCallbackWrapper(1, callback, this))
    }

    /**
     * 현재 목록을 기준으로 지정 위치부터 20개를 갱신합니다.
     */
    fun syncUpdate(fragment: BaseMessageListFragment, folder: SFolder, start: Int) {
        val folderId = folder.folderId
        val folderName = folderId ?: folder.displayName
        val size: Int = messageList.size
        Logger2.printLog(Log.INFO, "MailListViewModel", "[syncUpdate] " + folderName + " start=" + start + " count=20 list=" + size)
        // The snapshot is taken now, so the converter splices into the list as it stood at this
        // call, not as it stands when the sync finishes.
        val current = messageList.toList()
        // The fresh rows take the place of the same span of the current list; the rows around it
        // stay.
        val converter = object : ListConverter {
            // Example: with 50 current rows and start 20, the result is rows 0–19, then the fresh
            // list, then rows 40–49. distinctBy keeps the first row for each id, so a fresh row
            // whose id already appears before start is dropped. Null rows share one key, so only
            // the first one survives. If start is past the end, take returns every row and drop
            // returns none.
            override fun convert(list: List<Any?>): List<Any?> =
                (current.take(start) + list + current.drop(start + 20)).distinctBy { (it as SMessage?)?.id }
        }
        // The count of 20 must match the 20 rows dropped in convert; otherwise rows at the seam
        // would be repeated or lost.
        scheduleSync(fragment, folder, start, 20, false, converter, false)
    }

    /**
     * 계정의 노티피케이션 메시지 수신 시점을 갱신합니다.
     */
    fun updateNotiPoint(account: Account, folder: SFolder) {
        // The push task is only submitted to the pool and never awaited. "CONFIRM" goes with
        // DaumSentNotiFolder and "MAIL" with every other folder. The point update below runs
        // whichever branch is taken.
        if (account.isIncomingCinnamon) {
            if (folder is DaumSentNotiFolder) {
                val application = MailUtils.getApplicationInstance()
                val userid = account.userid
                app.executor.MailThreadPool.pool.execute(app.account.command.PushDeleteTask(application, "CONFIRM", userid))
            } else {
                val application = MailUtils.getApplicationInstance()
                val userid = account.userid
                app.executor.MailThreadPool.pool.execute(app.account.command.PushDeleteTask(application, "MAIL", userid))
            }
        }
        val applicationContext: Context = getApplication<Application>().applicationContext
        // The query runs on the calling thread. If the account has no non-trash message, the noti
        // point keeps its old value.
        val latestNonTrashMessage = MessageDao.instance.getLatestNonTrashMessage(applicationContext, account.id)
        if (latestNonTrashMessage != null) {
            val maskedEmail = Logger2.maskEmail(account.email)
            val maskedSubject = Logger2.maskString(latestNonTrashMessage.getDisplaySubject())
            val receivedDate = latestNonTrashMessage.getReceivedDate()
            ViewUtils.logWithLong(
                ViewUtils.concat5ToBuilder(
                    "[noti imap/pop] set old message point:",
                    maskedEmail.toString(),
                    " msg:",
                    maskedSubject.toString(),
                    " date"
                ), receivedDate, Log.INFO, "MailListViewModel")
            account.settings.setCurrentNotiPoint(latestNonTrashMessage.getReceivedDate())
        }
    }

    /**
     * 프래그먼트에 표시될 폴더의 전체 메시지 개수를 동기화합니다.
     */
    fun updateTotalCount(fragment: BaseMessageListFragment) {
        // The checks run in this order and the first match wins; any other folder type keeps its
        // counts. requireContext throws when the fragment is not attached.
        val folder = fragment.folder
        val isImportant = folder is ImportantFolder
        val currentAccount = this.account
        if (isImportant) {
            // Only the total is set from the flagged count; the unread count is left as it was.
            fragment.folder.setTotalCount(MessageDao.instance.countFlagged(fragment.requireContext(), currentAccount))
        } else if (folder is UnreadFolder) {
            val unreadCount = MessageDao.instance.countUnread(fragment.requireContext(), currentAccount)
            fragment.folder.setTotalCount(unreadCount)
            fragment.folder.setUnreadCount(unreadCount)
        } else if (folder is DaumUnreadFolder) {
            // The count is read from stored account settings, not counted in the database as in
            // the two branches above.
            val specialFolderTotalCount = currentAccount.settings.getSpecialFolderTotalCount("UNREAD")
            fragment.folder.setTotalCount(specialFolderTotalCount)
            fragment.folder.setUnreadCount(specialFolderTotalCount)
        }
    }
}
