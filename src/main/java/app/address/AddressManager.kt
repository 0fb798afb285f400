package app.address

import addressbook.AccountDataSource
import addressbook.AddressDataSource
import app.media.MailBackgroundWork
import addressbook.ContactsAddressRepository
import addressbook.DataSource
import addressbook.DaumAddressRepository
import addressbook.RecentAddressDao
import android.content.Context
import android.util.Log
import app.folder.AppExecutor
import app.folder.RxHelper
import app.mail.util.MailUtils
import app.ui.Logger2
import app.view.animation.maskEmail
import kotlin.concurrent.read
import kotlin.concurrent.thread
import mail.address.AddressSource
import net.daum.android.mail.addressbook.dao.DaumAddressDatabase
import net.daum.android.mail.addressbook.model.AddressItem
import net.daum.android.mail.legacy.model.Account
import java.util.LinkedHashMap

class AddressManager {
    companion object {
        /**
         * One shared instance, created on first access under a lock.
         */
        val instance: AddressManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AddressManager() }
        fun cleanAddressDb(context: Context, accountIds: LongArray) {
            // reduce throws on an empty array, so accountIds must hold at least one id.
            Logger2.printLog(Log.INFO, "DaumAddressManager", "cleanAddressDB ${accountIds.map { it.toString() }.reduce { one, two -> "$one, $two" }}" )
            // Deletion runs on a new thread and may still be running after this returns.
            thread(start = true) {
                // The account's rows of the address and group tables, as DaumAddressRepository.sync
                // clears them.
                MailBackgroundWork.getAddressDatabase(context)?.let { db ->
                    for (accountId in accountIds) {
                        db.addressDao().deleteById(accountId)
                        db.groupDao().deleteByAccountId(accountId)
                    }
                }
            }
        }

        /**
         * Deletes the whole address database file (daumaddress.db); the next
         * MailBackgroundWork.getAddressDatabase builds it anew.
         */
        fun deleteAddressDb(context: Context) {
            synchronized(DaumAddressDatabase::class) {
                DaumAddressDatabase.instance?.close()
                DaumAddressDatabase.instance = null
                context.applicationContext.deleteDatabase("daumaddress.db")
            }
        }
        /**
         * DAUM_ADDRESS is offered only when some account has isDaum set. LOCAL and RECENT_ADDRESS
         * are always offered.
         */
        fun availableAddressTypes(): Array<AddressSource> = with(MailUtils.getAccountManager()) {
            var isDaum = false

            lock.read {
                for (next in accounts) {
                    if (next.isDaum) {
                        isDaum = true
                        break
                    }
                }
            }

            if(isDaum) {
                arrayOf(AddressSource.DAUM_ADDRESS, AddressSource.LOCAL, AddressSource.RECENT_ADDRESS)
            } else {
                arrayOf(AddressSource.LOCAL, AddressSource.RECENT_ADDRESS)
            }
        }

    }

    var ready = false

    /**
     * LinkedHashMap keeps the init order DAUM_ADDRESS, LOCAL, RECENT_ADDRESS, which ranks
     * duplicates in suggestAddressesJob.
     */
    val sources: MutableMap<AddressSource, DataSource> = LinkedHashMap()

    fun addAddresses(addressType: AddressSource, addressItemList: List<AddressItem>) {
        // reduce throws on an empty list, so addressItemList must not be empty.
        Logger2.printLog(Log.INFO, "DaumAddressManager", "add ${addressType.label} ${addressItemList.map { item -> "${item.getName()}-${item.getEmail()}" }.reduce { one, two -> "$one, $two" }}" )
        // Only an AddressDataSource can save items. For any other source, or a missing one,
        // nothing happens.
        with(sources[addressType] as? AddressDataSource) { this?.saveAddresses(addressItemList) }
    }

    private val accountStream = io.reactivex.subjects.PublishSubject.create<List<Account>>()
    val addressSubject = io.reactivex.subjects.PublishSubject.create<AddressSource>()

    /** The address sources whose data changed (the address screen reloads on DAUM_ADDRESS). */
    val addressDataSource: io.reactivex.Observable<AddressSource>
        get() = addressSubject
    private val addressStream = accountStream.flatMap { accounts -> io.reactivex.Observable.fromIterable(accounts) }
            .flatMap { account -> AccountChangeLambda(this, 0).invoke(account) as io.reactivex.Observable<Pair<Account, AddressSource>> }
            // Subscribed at once (each update already runs on the mail pool, see AccountChangeLambda):
            // subscribing on the pool let the write screen's first syncAddresses reach the subject
            // before anyone listened, and that sync was lost.
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    /** The update stream's subscription: disposed while an account's data is removed, then made anew. */
    var disposables = createDisposables()

    fun createDisposables() = addressStream
            .subscribe({ AccountChangeLambda(this, 1).invoke(it) }, { AddressLogLambda.updateLogger.invoke(it) })

    init {
        sources[AddressSource.DAUM_ADDRESS] = DaumAddressRepository()
        sources[AddressSource.LOCAL] = ContactsAddressRepository()
        sources[AddressSource.RECENT_ADDRESS] = RecentAddressDao()
    }
	
	fun forceUpdate(account: Account) {
        Logger2.printLog(Log.INFO, "DaumAddressManager", "forceUpdateNewData ${account.email.maskEmail()}")
        // The reset is posted through AppExecutor and runs later, not inside this call.
        AppExecutor.runMainPosted { forceActionUpdate(account) }
    }

    /**
     * Loads the account's addresses of every account source (from its server) and stores them;
     * gives the sources it updated. Runs on the caller's thread.
     */
    fun updateAddresses(context: Context, account: Account): List<AddressSource> {
        val updated = ArrayList<AddressSource>()
        for (dataSource in sources.values) {
            if (dataSource is AccountDataSource) {
                dataSource.sync(context, account, dataSource.loadFolders(account))
                updated.add(dataSource.getType())
            }
        }
        return updated
    }

    /** Runs the address update of the account through the update stream. */
    fun syncAddresses(account: Account) {
        accountStream.onNext(listOf(account))
    }

    private fun forceActionUpdate(account: Account) {
        // The old subscription is disposed before the account's data is removed, so it delivers no
        // updates during removal. A new one then starts.
        disposables.dispose()
        // An account source stores an empty list for the account, which removes its rows.
        val context = MailUtils.getApplicationInstance().applicationContext
        sources.values.forEach { dataSource -> (dataSource as? AccountDataSource)?.sync(context, account, emptyList()) }
        disposables = createDisposables()
        syncAddresses(account)
    }
}
