/*
 * Creates the one UISyncManager when this holder object is first used. It fills the manager's
 * caches, trackers and listener list with new collections, most of them concurrent, and registers
 * the manager with EventBus. It then starts its handler thread and stores the manager in the
 * volatile field.
 */
package app.mail.sync

import android.os.HandlerThread
import app.mail.util.MailUtils
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import mail.sync.request.EventBus

/**
 * UISyncManager 단일 인스턴스를 보관한다. 초기화 시 리스너로 등록하고 handler thread 를 시작한다.
 */
object ListUpdateHolder {
    @JvmField
    @Volatile
    var instance: UISyncManager

    init {
        val instance = UISyncManager()
        val thread = HandlerThread("UpdateListHandler")
        instance.handlerThread = thread
        instance.messageListCache = HashMap()
        instance.syncDisposable = CompositeDisposable()
        instance.runningSyncs = ConcurrentHashMap()
        instance.folderListCache = ConcurrentHashMap()
        instance.syncStateTracker = PublishSubject.create<Any>()
        instance.waitingSyncStates = ConcurrentHashMap()
        instance.listeners = CopyOnWriteArrayList()
        instance.context = MailUtils.applicationInstance.applicationContext
        // 중복 없이 리스너로 등록
        val listeners = EventBus.listeners
        if (!listeners.contains(instance)) {
            listeners.add(instance)
        }
        // The thread starts before the field is assigned, so code that reads instance gets a
        // manager whose handler thread is already running.
        thread.start()
        this.instance = instance
    }
}
