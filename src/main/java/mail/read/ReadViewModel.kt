/*
 * Backs one page of the mail reader. Construction resolves the message's folder and account and
 * throws DefaultStatusException if either is missing; then it holds the message, spam-URL state
 * and two RxJava subjects. Events pushed into eventSubject are observed on the Android main thread
 * by the subscription built in init. ReadViewModelHandler instances, chosen by an integer kind,
 * carry the callbacks that move statusSubject, show toasts or fall back to the current message.
 * Thread checks count rows in the MESSAGE table directly. onCleared disposes the subscription.
 */
package mail.read

import android.util.Log
import account.login.ConsumerAdapter
import account.AccountManager2
import net.daum.android.mail.MailApplication
import app.dao.MailDao
import app.dao.MessageDao
import app.ui.model.NotModifiedException
import app.ui.LogHelper
import app.view.animation.nullIfBlankTrimmed
import app.view.animation.postEvent
import app.filter2.MailBodyTask
import app.mail.loader.AttachmentCollector
import app.command.MessageCommands
import app.mail.loader.SentNotiProcessor
import app.mail.loader.SpamAllowPolicy
import app.mail.sync2.MailListObservedProperty
import app.read2.EventType
import app.read2.ReadEvent
import app.read2.ReadInfo
import app.read2.ReadState
import app.read2.SpamUrlInfo
import app.read2.WebviewImageLongClickEvent
import app.ui.Logger2
import app.ui.MailStringUtils
import profile.extract.ProfileExtractRequestModel
import app.util3.MailUtils
import net.daum.android.mail.legacy.exception.DefaultStatusException
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.SentFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSentFolder
import read.pager.BaseReadViewModel
import io.reactivex.Single
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.observers.LambdaObserver
import io.reactivex.disposables.Disposable

class ReadViewModel(
    private val pageIndex: Int,
    val parentInfo: ReadInfo,
    message: SMessage,
) : BaseReadViewModel() {
    internal val folder: SFolder = parentInfo.folder
    /**
     * The folder is looked up by the message's folderId. If the message has no folder yet, the
     * lookup result, even a null one, is stored into it before a null lookup throws.
     */
    var currentFolder: SFolder = MailDao.folderDao.getFolder(appContext, message.folderId).let { lookedUp ->
        if (message.folder == null) {
            message.folder = lookedUp
        }
        lookedUp ?: throw DefaultStatusException()
    }
    var account: Account = AccountManager2.instance.getAccountById(message.accountId)
        ?: throw DefaultStatusException()
    // Set before the helpers below, which read it while they are built.
    var message: SMessage by MailListObservedProperty(4, message, this)
    val threadMessages = SentNotiProcessor(message)
    /**
     * Passed whole to MessageCommands.sendNotis with true whenever notifySentNoti runs for the
     * active fragment.
     */
    val pendingSentNotis = ArrayList<String>()
    internal val threadHelper = SpamAllowPolicy(appContext, this, folder)
    internal val threadLoader = AttachmentCollector(appContext, this)
    /**
     * eventSubject replays nothing, so only subscribers present at emission see an event.
     * statusSubject replays its latest state to new subscribers, starting at READ_READY.
     */
    val eventSubject = io.reactivex.subjects.PublishSubject.create<ReadEvent>()
    val statusSubject = io.reactivex.subjects.BehaviorSubject.createDefault(ReadState.READ_READY)
    
    /**
     * When set, onCleared empties its filter lists.
     */
    var readCaches: MailBodyTask? = null

    override fun onCleared() {
        // Disposes the main-thread event subscription created in init.
        io.reactivex.internal.disposables.DisposableHelper.dispose(subscription)
        readCaches?.run { filters.filters.clear(); inlineFilters.filters.clear(); filters.filters.clear(); inlineFilters.filters.clear() }
    }

    override fun getItems() = threadLoader.attachments
    /**
     * For pageIndex 2 and a blank mailId the key is "[page_{2}_uid.<uid>]". The braces are
     * literal, because $pageIndex sits inside {…} in the template. If building the key throws,
     * "[read]" is returned instead.
     */
    override fun getKey(): String {
            val pageKey: String? = try {
                val mailKey = message.mailId.nullIfBlankTrimmed()
                "[page_{$pageIndex}_" + (mailKey ?: "uid." + message.getUid()) + "]"
            } catch (e: Throwable) {
                // NotModifiedException is logged as a message, anything else with its stack. Either
                // way the key falls back to "[read]".
                if (e is NotModifiedException) {
                    LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                } else {
                    Logger2.error("extension", "tryOrNull", e)
                }
                null
            }
            return pageKey ?: "[read]"
    }

    /**
     * Returns the display subject, or "" when it is null.
     */
    override fun getMailId2(): String = message.getDisplaySubject() ?: ""
    /**
     * The answer comes from tempAllowed and spamUrlInfo alone: true only when a spam URL was
     * detected and the user has not temporarily allowed it.
     */
    override fun hasMessage(url: String): Boolean = !tempAllowed && spamUrlInfo.isSpamUrlDetected
    override fun removeMessage(url: String) {
        // Emits synchronously on the caller's thread; the subscription then moves the event to the
        // main thread.
        eventSubject.onNext(
            WebviewImageLongClickEvent(url)
        )
    }

    override fun postEvent(event: ReadEvent) {
        eventSubject.postEvent(event)
    }

    override fun isReady(): Boolean {
        // Each call runs hasOtherThreadMessages, so each call can query the database.
        return currentFolder.isSimpleReplyAllow && !hasOtherThreadMessages()
    }

    fun getProfileModel(): ProfileExtractRequestModel {
        Logger2.printLog(Log.INFO, "ReadViewModel", "${getKey()} getProfileModel")
        // In either kind of sent folder, the profile comes from the first parsed To address
        // instead of from the message. When To yields no address, an empty address and name are
        // used with the subject.
        return if (currentFolder !is DaumSentFolder && currentFolder !is SentFolder)
            ProfileExtractRequestModel(message)
        else {
            val firstToAddress = MailStringUtils.parseAddresses(message.to).firstOrNull()
            if (firstToAddress != null) {
                ProfileExtractRequestModel(firstToAddress.address, firstToAddress.personal, message.getDisplaySubject(), false, false)
            } else {
                ProfileExtractRequestModel("", "", message.getDisplaySubject(), false, false)
            }
        }
    }

    /**
     * Replaced by ReadViewModelHandler kind 0.
     */
    var spamUrlInfo = SpamUrlInfo(urls = emptyList(), hasSpamUrl = false)
    var tempAllowed = false
    /**
     * Per message id; for id 42 it is "simple_reply_backup_message_id_42".
     */
    val simpleReplyBackupId get() = "simple_reply_backup_message_id_" + message.id
    /**
     * The resume is logged either way, but only an active page emits EVENT_VIEW_RESUMED.
     */
    fun notifyViewResumed(active: Boolean) {
        Logger2.printLog(Log.VERBOSE, "ReadViewModel", "${getKey()} viewResumed")
        if (active) {
            eventSubject.onNext(ReadEvent(EventType.EVENT_VIEW_RESUMED))
        }
    }


    /**
     * An inactive fragment only logs. The detected list is cleared after it is sent with false, so
     * a later call sends only entries detected since then.
     */
    fun notifySentNoti(isActiveFragment: Boolean) {
        Logger2.printLog(Log.DEBUG, "ReadViewModel", "[read|sentNoti] ${getKey()} callSentNoti isActiveFragment=$isActiveFragment")
        if (isActiveFragment) {
            MessageCommands.sendNotis(pendingSentNotis, true)
            val pendingNotis = threadMessages.detectedUrls
            if (pendingNotis.isNotEmpty()) {
                MessageCommands.sendNotis(pendingNotis, false)
                pendingNotis.clear()
            }
        }
    }

    /**
     * Makes cancelNewMailNotification run at most once per view model, however often seenMessage
     * is called.
     */
    private var newMailNotiCleared = false
    /**
     * When active, the new-mail notification is cancelled once. For Cinnamon accounts this happens
     * only when a push record exists for the uid and mailId, and that case also queues a
     * PushDeleteTask each time. On that path mailId must be non-null, or !! throws.
     */
    fun seenMessage(isActive: Boolean): Single<*> {
        Logger2.printLog(Log.INFO, "ReadViewModel", "${getKey()} seenMessage")
        if (isActive) {
            if (account.isIncomingCinnamon) {
                if (MailDao.instance.hasPushMessage(
                    appContext,
                    account.userid,
                    message.getUid().toString(),
                    message.mailId!!
                ))
                {
                    val application = MailApplication.getInstance()
                    app.executor.MailThreadPool.pool.execute(app.account.command.PushDeleteTask(application, "MAIL", account.userid))
                    if (!newMailNotiCleared) {
                        newMailNotiCleared = true
                        MailUtils.cancelNewMailNotification(account)
                    }
                } else {
                    Logger2.printLog(Log.VERBOSE, "ReadViewModel", "${getKey()} clearNewMailNotiWhenExist <not exist>")
                }
            } else {
                if (!newMailNotiCleared) {
                    newMailNotiCleared = true
                    MailUtils.cancelNewMailNotification(account)
                }
            }
        }

        // Only an active, unseen message goes through loadMessages. Otherwise the Single just
        // emits the current message in a one-element list.
        return if (isActive && !message.isSeen) {
            val seenSingle = MessageCommands.loadMessages(appContext, listOf(message), true, false)
            // on error: show the auth failure toast, then fall back to the current message
            (seenSingle.doOnError(ConsumerAdapter(22, ReadViewModelHandler(this, 2)))
                    .onErrorResumeNext { e: Throwable -> ReadViewModelHandler(this, 3).invoke(e) as Single<List<SMessage?>> })
                // Whatever the outcome, the seen change is announced, which rebuilds the toolbar.
                .doFinally { eventSubject.onNext(ReadEvent(EventType.EVENT_SMESSAGE_SEEN_MODIFIED)) }
        }
        else Single.just(listOf(message))
    }

    /**
     * Counts rows with the same account and thread id but a different _id, only when threading is
     * enabled and the folder is a thread view. For a three-message thread the count is 2, which
     * gives true. An empty cursor counts as 0.
     */
    fun hasOtherThreadMessages(): Boolean {
        var hasOthers = false
        if (parentInfo.threadEnabled && folder.isThreadView) {
            val dbHelper = MessageDao.instance
            val context = appContext
            val current = message
            val cursor = dbHelper.query(
                dbHelper.getReadableDatabase(context),
                "MESSAGE",
                arrayOf("count(_id)"),
                "account_id=? and thread_id=? and _id<>?",
                arrayOf(current.accountId.toString(), current.getThreadId().toString(), current.id.toString()),
                null
            )
            val count = cursor.use { if (it.moveToFirst()) it.getInt(0) else 0 }
            if (count > 0) {
                hasOthers = true
            }
        }
        return hasOthers
    }

    /**
     * When the thread has no other messages, the result is a pair of empty lists and no database
     * read is made.
     */
    fun getRelatedMessage(message: SMessage): Single<*> {
        Logger2.printLog(Log.INFO, "ReadViewModel", "[read|threadview] " + getKey() + " getRelatedMessage")
        return if (!hasOtherThreadMessages()) Single.just(
            Pair(
                emptyList<Any>(),
                emptyList<Any>()
            )
        )
        else Single.fromCallable {
            // The thread's messages (oldest first) are split at this message, which is dropped:
            // the older ones before it, the newer ones after it.
            val before = ArrayList<SMessage>()
            val after = ArrayList<SMessage>()
            var current = before
            // For thread ids 1, 2, 3, 4 and message 3, before holds 1 and 2 and after holds 4. If
            // the message's id is absent, every message lands in before.
            for (m in MessageDao.instance.getThreadMessages(appContext, message)) {
                if (m.id == message.id) {
                    current = after
                    continue
                }
                current.add(m)
            }
            Pair(before, after)
        }
    }

    /**
     * Assigned in init after every other property is initialized, and disposed in onCleared.
     */
    private val subscription: io.reactivex.internal.observers.LambdaObserver<ReadEvent>
    init {
        // events fall back to EVENT_NONE on error and are handled on the main thread
        val events = eventSubject.onErrorReturn { e: Throwable -> SpamUrlMapper.errorMapper.invoke(e) as ReadEvent }.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        // Each event goes to ReadViewModelHandler kind 5, which takes the else branch and updates
        // statusSubject.
        val observer = LambdaObserver<ReadEvent>(ConsumerAdapter(19, ReadViewModelHandler(this, 5)), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer<Disposable>())
        events.subscribe(observer)
        subscription = observer
        Logger2.printLog(Log.VERBOSE, "ReadViewModel", "init ReadViewModel ${getKey()}")
    }

}
