package app.mail.sync

import android.os.HandlerThread
import app.common.DisposableBag
import app.mail.data.AddressDataSource
import app.mail.util.MailUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import mail.sync.request.EventBus

/**
 * UISyncManager 단일 인스턴스를 보관한다. 초기화 시 리스너로 등록하고 handler thread 를 시작한다.
 */
object ListUpdateHolder {
    @JvmField
    @Volatile
    var manager: UISyncManager

    /**
     * Every field is set before the instance is registered with EventBus or published.
     */
    init {
        val instance = UISyncManager()
        val thread = HandlerThread("UpdateListHandler")
        instance.handlerThread = thread
        instance.mailListMap = HashMap()
        instance.disposableBag = DisposableBag()
        instance.syncingMap = ConcurrentHashMap()
        instance.folderListMap = ConcurrentHashMap()
        instance.addressDataSource = AddressDataSource()
        instance.stateMap = ConcurrentHashMap()
        instance.callbackList = CopyOnWriteArrayList()
        instance.context = MailUtils.applicationInstance.applicationContext
        // 중복 없이 리스너로 등록
        val listeners = EventBus.listeners
        // The contains check keeps the instance from being registered twice.
        if (!listeners.contains(instance)) {
            listeners.add(instance)
        }
        thread.start()
        // Assigned last, after registration and thread start.
        manager = instance
    }
}
