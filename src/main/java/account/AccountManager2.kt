/*
 * Keeps the app's in-memory list of mail accounts in step with the account table and answers
 * lookups from it. The single lazily built instance loads every account on construction through
 * reloadAccounts. That method swaps the list contents under the write lock and drops rows without
 * an email. For each remaining account it fills the shared color map, may start push registration
 * and queues an avatar load. Lookups and counts read the list under the read lock, while saves,
 * updates and deletes go through AccountDao and then reload so the list follows the database.
 * Autoconfig fills host, port, security and login fields from provider XML nodes, and verification
 * and deletion run as Rx chains on the mail pool.
 */
package account

import android.util.Log
import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.graphics.Bitmap
import android.net.Uri
import app.filter2.BodyCache
import app.callbacks2.CallbackLambda2
import app.dao.AccountDao
import app.media.MailBackgroundWork
import app.account.command.SettingsCommand
import app.folder.RxHelper
import google.GoogleAccountResult
import java.util.concurrent.locks.ReentrantReadWriteLock
import java.util.regex.Pattern
import kotlin.concurrent.read
import kotlin.concurrent.write
import kotlin.jvm.internal.Ref
import app.ui.Logger2
import app.write.address.EmailUtils
import auth.token.TokenType
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.AccountPreset
import net.daum.android.mail.legacy.model.Account
import org.w3c.dom.Node
import app.preference.PreferenceUtils
import profile.extract.ProfileExtractRequestModel
import app.uri.DaumMailUris
import push.PushRegistrar
import app.update.EnvManager
import app.update.createAccountAvatar
import app.update.updateDynamicShortcuts
import mail.sync4.MailHelper
import util.MailUtils.subscribeCompletableWithLog
import app.executor.MailThreadPool
import app.view.animation.anyCauseMatches
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.functions.ObjectHelper
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import io.reactivex.Completable
import io.reactivex.Maybe

class AccountManager2 {
    /**
     * Guards accounts: readers take the read lock, while reloadAccounts and the insert path of
     * saveAccount take the write lock, which is reentrant, so a reload nested inside saveAccount's
     * write section does not block.
     */
    @JvmField
    val lock = ReentrantReadWriteLock()

    /**
     * Holds the account table as of the last reload, minus rows with a null email; getAccounts
     * hands out copies of it.
     */
    @JvmField
    val accounts = ArrayList<Account>()

    /**
     * Avatar bitmaps keyed by account id; updateAccountProfileBitmap starts a new load only when
     * an entry is missing or recycled.
     */
    @JvmField
    val profileBitmaps = LinkedHashMap<Long, Bitmap>()

    /**
     * Last account returned by getDefaultAccount; moving it to a different id evicts the body
     * cache.
     */
    @JvmField
    var currentAccount: Account? = null

    /**
     * Application context, assigned in init, used for database, preference and resource access
     * instead of any caller's context.
     */
    @JvmField
    val context: Context

    companion object {
        private const val TAG = "AccountManager"

        /**
         * Captures the text after the first plus in a URI scheme: "imap+ssl" gives "ssl", and
         * "imap" gives no match; applyAutoconfig uses the group as the security value.
         */
        @JvmField
        val EMAIL_PLUS_PATTERN: Pattern = Pattern.compile("\\+([^+]+)")

        /**
         * A synchronized lazy builds at most one manager, and building it reads the account table
         * on the thread that first touches instance.
         */
        @JvmStatic
        val instance: AccountManager2 by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AccountManager2() }

        // 계정 추가시, daum 계정은 아이디+이메일, 그 외는 이메일로 추가
        @JvmField
        val defaultPreset = AccountPreset(
            "daum",
            "다음",
            "daum.net",
            "0xff7caaf7",
            AccountPreset.AccountPresetType.ID_OR_EMAIL
        )

        /**
         * Preset with the EMAIL type, in contrast to defaultPreset's ID_OR_EMAIL type.
         */
        private val emailPreset = AccountPreset(
                "kakao", "카카오", "kakao.com", "0xff7caaf7", AccountPreset.AccountPresetType.EMAIL
        )

        /**
         * Registers the account's color in the shared fixedColors map under its email and, when
         * EmailUtils yields an alternate address, under that address too; any exception is logged
         * and swallowed, so the caller is never interrupted.
         */
        @JvmStatic
        fun cacheAccount(account: Account) {
            try {
                val fixedColors = ProfileExtractRequestModel.fixedColors
                fixedColors[account.email] = MailBackgroundWork.getAccountColor(account)
                EmailUtils.getAlternateEmail(account.email)?.let {
                    fixedColors[it] = MailBackgroundWork.getAccountColor(account)
                }
            } catch (e: Throwable) {
                Logger2.error("extension", "tryIgnore", e)
            }
        }

        /** 제공된 도메인으로 계정 설정을 적용하는 메서드 */
        @JvmStatic
        fun applyAutoconfig(account: Account, domain: String): Account {
            // Finds the server nodes for the domain in the provider document; blockingGet holds
            // the calling thread until the lookup ends.
            val manager = EmailProviderManager.instance
            var nodes: Array<Node?>? = manager.loadProviderInfo().map({ document ->
                manager.findServerNodes(document, domain)
            }).blockingGet() as Array<Node?>
            // An empty result triggers a second pass that parses the provider source afresh on the
            // mail pool. If that pass also finds nothing, nodes becomes null and the account is
            // returned unchanged.
            if (nodes!!.isEmpty()) {
                // 제공자 정보를 스레드 풀에서 다시 읽는다.
                val providerInfo = (io.reactivex.Single.just(manager.getProviderSource())).map({ source ->
                    manager.parse(source)
                }).subscribeOn(Schedulers.from(MailThreadPool.pool))

                nodes = providerInfo.map({ document ->
                    manager.findServerNodes(document, domain)
                }).blockingGet() as Array<Node?>

                if (nodes.isEmpty()) {
                    nodes = null
                }
            }

            // Only a pair is used, read as incoming then outgoing; any other node count leaves the
            // account untouched.
            if (nodes != null && nodes.size == 2) {
                val incomingNode = nodes[0]
                val outgoingNode = nodes[1]
                // First element of EmailUtils.splitEmail for the address, used as the login when a
                // node's username attribute is the literal "$user".
                val userId = EmailUtils.splitEmail(account.email)[0]

                // incoming setting
                val p = EMAIL_PLUS_PATTERN
                incomingNode?.attributes?.getNamedItem("uri")?.nodeValue?.let { incomingUri ->
                    Uri.parse(incomingUri)?.let { uri ->
                        val scheme = uri.scheme
                        account.incomingHost = uri.host
                        // A scheme starting with "imap" selects type 1; any other scheme, or none,
                        // selects 0.
                        account.incomingType = if (scheme != null && scheme.startsWith("imap")) 1 else 0

                        val m = p.matcher(uri.scheme!!)

                        // With scheme "imap+ssl" the security becomes "ssl"; a scheme without a
                        // plus suffix sets it to the empty string.
                        account.incomingSecurity = if (m.find() && m.groupCount() == 1) {
                            m.group(1) ?: ""
                        } else ""

                        val incomingType = account.incomingType
                        val ssl = if (account.isIncomingSSL) 1 else 0
                        // An explicit URI port wins. Otherwise the default comes from
                        // DaumMailUris's IMAP table for type 1 or its POP3 table, at index 1 when
                        // isIncomingSSL holds and index 0 otherwise.
                        account.incomingPort = if (uri.port != -1) {
                            uri.port
                        } else if (incomingType == 1) DaumMailUris.imapPorts[ssl] else DaumMailUris.pop3Ports[ssl]

                        val incomingUsername = incomingNode.attributes?.getNamedItem("username")?.nodeValue
                        // Only the exact "$user" value selects the short login; any other value,
                        // or a missing attribute, falls back to the full email.
                        account.incomingUserid = if (incomingUsername == "\$user") userId else account.email

                        Logger2.printLog(Log.VERBOSE, TAG, "[accountManager] incomingHost = " + account.incomingHost)
                        Logger2.printLog(Log.VERBOSE, TAG, "[accountManager] incomingType = " + account.incomingType)
                        Logger2.printLog(Log.VERBOSE, TAG, "[accountManager] incomingPort = " + account.incomingPort)
                        Logger2.printLog(Log.VERBOSE, TAG, "[accountManager] incomingSecurity = " + account.incomingSecurity)
                        Logger2.printLog(Log.VERBOSE, TAG, "[accountManager] incomingUserid = " + account.incomingUserid)
                    }
                }

                // outgoing setting
                outgoingNode?.attributes?.getNamedItem("uri")?.nodeValue?.let { outgoingUri ->
                    Uri.parse(outgoingUri)?.let { uri ->
                        val m = p.matcher(uri.scheme!!)
                        account.smtpHost = uri.host
                        // Unlike the incoming side, smtpSecurity keeps its previous value when the
                        // scheme has no plus suffix.
                        if (m.find() && m.groupCount() == 1) {
                            account.smtpSecurity = m.group(1)
                        }

                        // Without an explicit port, the SMTP table is indexed 1 when isSMTPSSL
                        // holds and 0 otherwise.
                        account.smtpPort = if (uri.port != -1) uri.port else DaumMailUris.smtpPorts[if (account.isSMTPSSL) 1 else 0]
                        val outgoingUsername = outgoingNode.attributes?.getNamedItem("username")?.nodeValue
                        // Applies the same "$user" rule as the incoming side with the test
                        // inverted: anything but "$user" gives the full email.
                        account.smtpUserid = if (outgoingUsername != "\$user") account.email else userId
                        // The outgoing login reuses the incoming password.
                        account.smtpPassword = account.incomingPassword

                        // password는 안찍히도록
                        Logger2.printLog(Log.VERBOSE, TAG, "[accountManager] smtpHost = " + account.smtpHost)
                        Logger2.printLog(Log.VERBOSE, TAG, "[accountManager] smtpPort = " + account.smtpPort)
                        Logger2.printLog(Log.VERBOSE, TAG, "[accountManager] smtpSecurity = " + account.smtpSecurity)
                        Logger2.printLog(Log.VERBOSE, TAG, "[accountManager] smtpUserid = " + account.smtpUserid)
                        val smtpPassword = account.smtpPassword
                        // Only the password's hash code is logged; a null password logs the text
                        // "null".
                        Logger2.printLog(Log.VERBOSE, TAG, "[accountManager] smtpPassword(h) = " + smtpPassword?.hashCode().toString())
                    }
                }
            }

            return account
        }

        /**
         * Makes the account the default display account and, when defaultSend is set, the default
         * sending account too; saveAccount calls it right after an insert.
         */
        @JvmStatic
        fun removeAccountSettings(account: Account) {
            EnvManager.getInstance().setDefaultDisplayAccountId(account.id)

            if (account.defaultSend) {
                EnvManager.getInstance().setDefaultSendAccountId(account.id)
            }
        }
    }

    /**
     * Runs once, through instance, so the first access to the manager loads the account table
     * synchronously.
     */
    init {
        this.context = MailApplication.getInstance().applicationContext
        reloadAccounts()
    }

    /**
     * [AccountManager2] 안의 계정을 조건 함수를 통해 개수를 세어 반환하는 메서드
     *
     * @param filter: 계정 중 유미한 계정을 판단하는 함수
     * @return 총 유효한 account 의 개수. 없으면 0
     */
    fun countAccounts(filter: (Account) -> Boolean): Int {
        // filter runs while the read lock is held, so it must not call anything that takes the
        // write lock, such as reloadAccounts.
        val readLock = lock.readLock()
        readLock.lock()
        try {
            var count = 0
            for (account in accounts) {
                if (filter(account)) {
                    count++
                }
            }
            return count
        } finally {
            readLock.unlock()
        }
    }

    /**
     * Saves by insert or update, then zeroes the auth failure counter on the passed object. The
     * counter is reset even when the returned id is -1.
     */
    fun saveAndResetAuthFailCount(account: Account): Long {
        val id = saveAccount(account)
        account.settings.setAuthFailCount(0)
        return id
    }

    fun updateAccount(account: Account): Long {
        // An id and email pair that is not listed is refused with -1 before the database is
        // touched; the combined placeholder passes this check.
        if (!containsAccount(account)) {
            return -1
        }

        val incomingUserid = account.incomingUserid
        val userid = account.userid
        val accountType = account.accountType

        val incomingType: Int = account.incomingType
        Logger2.info(TAG, "[mobile Login] updateAccount incomingUserid:$incomingUserid userid:$userid accountType:$accountType incomingType:$incomingType")
        val r = AccountDao.update(context, account)
        // The list is rebuilt from the table, so in-memory state matches the row just written.
        reloadAccounts()
        return r
    }

    /** 계정 생성 정보를 바탕으로 실제 계정을 검증하는 메서드 */
    @SuppressLint("CheckResult")
    fun verifyAccount(context: Context, account: Account?, done: (success: Boolean) -> Any?) {
        // A null account reports failure at once, without starting any Rx work.
        if (account == null) {
            done(false)
            return
        }

        val closeable = Ref.ObjectRef<Any?>()

        // The account is verified by syncing its folder list on the mail pool, with the progress
        // dialog over an activity and the result delivered on the main thread.
        val verify = {
            closeable.element = Completable.create(SettingsCommand(account, SettingsCommand.TYPE_FOLDER_LIST))
                    .toSingleDefault(true)
                    .compose(RxHelper.fromMailPool<Boolean>())
                    .compose(RxHelper.showMessage<Boolean>(context, ""))
                    .subscribe({
                        // toSingleDefault turns a completed folder-list command into true, so this
                        // branch always passes true.
                        done(it)
                    }, {
                        Logger2.error(TAG, "verifyAccount.verifyOrInject.onError", it)
                        // Every error, including one raised by the command itself, is logged and
                        // reported as false rather than rethrown.
                        done(false)
                    })
        }
        verify()
    }

    /** 구글 계정으로부터 계정을 생성하는 메서드 */
    fun fromGoogleAccount(
            googleAccount: GoogleAccountResult, preset: AccountPreset
    ): Account {
        // The profile's second element serves as user id, email, login and description, and its
        // first element as the display name; the credential's first element becomes the password
        // and its second the token.
        return Account().apply {
            userid = googleAccount.profile.second as String
            email = googleAccount.profile.second as String
            incomingUserid = googleAccount.profile.second as String
            incomingPassword = googleAccount.credential.first as String
            description = googleAccount.profile.second as String
            name = googleAccount.profile.first as String
            token = googleAccount.credential.second as String?

            // autoconfig
            applyAutoconfig(this, preset.domain)

            // These assignments follow autoconfig, so the OAuth settings override what the
            // provider data gave; for example, a provider SMTP port of 465 ends up as 587.
            accountType = TokenType.OAUTH
            incomingSecurity = "oauth2"
            smtpSecurity = "oauth2"
            smtpPort = 587
        }
    }

    fun updateAccountProfileBitmap(account: Account) {
        val context = context

        try {
            Logger2.printLog(Log.VERBOSE, TAG, "updateAccountProfileBitmap " + account.email)
            // A live cached bitmap for the account id means there is nothing to do.
            val bitmap = profileBitmaps[account.id]

            // A fresh load happens only when there is no bitmap or it has been recycled. The
            // account's avatar (profile image, else letter avatar) is built on the mail pool and
            // cached as an immutable copy under the account id (CallbackLambda2 kind 22).
            if (bitmap == null || bitmap.isRecycled) {
                // Avatar creation runs on the mail pool, off the calling thread; a null result
                // completes the Maybe empty, without reaching doOnSuccess.
                val loading = Maybe.fromCallable { createAccountAvatar(context, account) }
                        .subscribeOn(Schedulers.from(MailThreadPool.pool))
                        .doOnSuccess { loaded: Bitmap -> CallbackLambda2(22, this, account).invoke(loaded) }
                // The method returns before the load finishes, and load or caching errors are only
                // logged.
                loading.subscribe({ Logger2.printLog(Log.VERBOSE, "extension", "maybe. profile") }, {
                    Logger2.error("extension", "maybe. profile", it)
                })
            }
        } catch (e: Throwable) {
            // Only failures raised while setting up the load arrive here; they are logged and
            // ignored.
            Logger2.error("extension", "tryIgnore", e)
        }
    }

    /**
     * Does any work only when at least one OAuth account is listed. No scheduler is applied, so
     * the callable and the map run synchronously during subscribe on the calling thread, and any
     * error is logged.
     */
    fun checkRemovedAccount2() {
        Logger2.printLog(Log.VERBOSE, TAG, "[accountManager] checkRemovedAccount: _googleAccounts:${0}")

        if (countAccounts { it.accountType == TokenType.OAUTH } > 0) {
            val removedAccounts = Observable.fromCallable {
                getAccounts().filter { it.accountType == TokenType.OAUTH }
            }.map { googleAccounts: List<Account> ->
                countAccounts { it in googleAccounts }
            }
            removedAccounts.subscribe({ }, {
                Logger2.error(TAG, "checkRemovedAccount", it)
            })
        }
    }

    /**
     * Wraps deleteAccounts2 for one id. A progress dialog is shown on subscribe and dismissed
     * after completion or error, and shortcuts are refreshed only on success. The Completable is
     * cold and does nothing until subscribed, and the dialog is shown on the subscribing thread.
     */
    fun deleteAccount(context: Context, account: Account): io.reactivex.Completable {
        val progress = Ref.ObjectRef<ProgressDialog?>()
        val email = account.email
        val incomingUserid = account.incomingUserid
        Logger2.printLog(Log.VERBOSE, TAG, "deleteAccount " + email + " " + if (incomingUserid != null) Logger2.maskEmail(incomingUserid) else null)

        val deleting = deleteAccounts2(context, longArrayOf(account.id))
        // 시작 시 진행 표시, 종료 시 해제, 완료 시 설정 갱신
        val subscribed = deleting.doOnSubscribe({
            progress.element = ProgressDialog.show(context, null, null)
        })
        val terminated = subscribed.doAfterTerminate({
            progress.element?.dismiss()
        })
        return terminated.doOnComplete({
            Logger2.printLog(Log.VERBOSE, TAG, "deleteAccount done " + account.id)
            updateDynamicShortcuts(context)
        })
    }

    /**
     * where is a comma-joined list of placeholders, one per entry in whereArgs; for example, ids 3
     * and 7 give "_id in (?,?)" with args ["3","7"]. The list is reloaded afterwards.
     */
    fun deleteAccountRows(db: SQLiteDatabase, where: String, whereArgs: Array<String>) {
        AccountDao.delete(db, "account", "_id in ($where)", whereArgs)
        reloadAccounts()
    }

    fun deleteAccounts2(context: Context, accountIds: LongArray): io.reactivex.Completable {
        // Duplicate ids collapse, and ids with no account are dropped, including 0 and -2; -1 maps
        // to a new combined account and so stays in the list.
        val accountList = accountIds.distinct().map { getAccountById(it) }.filterNotNull().toList()

        // Each account's stored data is removed in turn (SettingsCommand's delete kind).
        val deletions = Observable.fromIterable(accountList).concatMap { account ->
            Completable.create(SettingsCommand(account, 5)).andThen(Observable.just(account))
        }

        val logged = deletions.doOnNext({ Logger2.printLog(Log.VERBOSE, TAG, "deleteAccounts $it") })
        ObjectHelper.verifyPositive(16, "capacityHint")
        // toList waits for every per-account command before the rows are deleted. The delete uses
        // the original accountIds, duplicates included, so [4,4] gives "_id in (?,?)" with args
        // ["4","4"].
        return logged.toList(16).flatMapCompletable({ _ ->
            Completable.fromAction {
                deleteAccountRows(AccountDao.getWritableDatabase(context), accountIds.joinToString(",") { "?" },
                        accountIds.map { it.toString() }.toTypedArray())
            }
        })
    }

    fun getDefaultAccount(): Account? {
        // Stored id of the preferred display account; getAccountById maps 0 and -2 to null and -1
        // to the combined account.
        val id = PreferenceUtils.getLong(EnvManager.getInstance().application!!, "defaultDisplayAccount")

        val account = getAccountById(id)
                ?: // 일치하는 계정이 없으면 임시로 첫 번째 계정을 기본으로 설정한다.
                lock.read {
                    if (accounts.size == 0) {
                        null
                    } else {
                        getFirstAccount()?.also {
                            EnvManager.getInstance().setDefaultDisplayAccountId(it.id)
                        }
                    }
                }

        if (account != null) {
            // Switching from one current account to a different one evicts the body cache; the
            // first assignment, while currentAccount is null, keeps the cache.
            if (currentAccount != null && currentAccount?.id != account.id) {
                BodyCache.instance.value.evictAll()
            }

            currentAccount = account
        }

        return account
    }

    fun getAccountById(id: Long): Account? {
        return lock.read {
            // 0 and -2 never resolve to an account, and -1 returns a new combined instance on
            // every call.
            when (id) {
                0L, -2L -> null

                // 계정 무관(-1)
                -1L -> createCombinedAccount()

                else -> {
                    accounts.firstOrNull {
                        it.id == id
                    }
                }
            }
        }
    }

    fun getAccountByEmail(email: String): Account? {
        val hasAlternate = EmailUtils.hasAlternateEmail(email)

        val altEmail: String? = if (hasAlternate) {
            EmailUtils.getAlternateEmail(email)
        } else null

        return lock.read {
            accounts.firstOrNull {
                // Matches either the given address or its alternate, ignoring case. When there is
                // no alternate, altEmail is null, and the comparison with a listed email, which is
                // never null after reload, is false.
                it.email.equals(email, true) || it.email.equals(altEmail, true)
            }
        }
    }

    fun getAccountByLoginId(incomingType: Int, loginId: String): Account? {
        return lock.read {
            accounts.firstOrNull {
                // The match is exact and case-sensitive, and it is limited to the given incoming
                // type, so the same login under type 0 and type 1 resolves separately.
                it.incomingUserid == loginId && it.incomingType == incomingType
            }
        }
    }

    fun getAccountByUserid(incomingType: Int, userid: String): Account? {
        return lock.read {
            accounts.firstOrNull {
                it.userid == userid && it.incomingType == incomingType
            }
        }
    }

    fun getAccountEmail(id: Long): String {
        // Falls back to the id as text, so 42 gives "42" when no account has it; -1 gives the
        // combined placeholder address.
        return getAccountById(id)?.email
                ?: id.toString()
    }

    fun getAccounts(): List<Account> {
        return lock.read {
            if (accounts.isEmpty()) {
                reloadAccounts()
            }

            // A copy is returned, so callers can iterate it without the lock while later reloads
            // replace the contents of accounts.
            accounts.toMutableList()
        }
    }

    fun getAccountsByEmail(email: String): ArrayList<Account> {
        return lock.read {
            val list = ArrayList<Account>()
            for (account in accounts) {
                // Compares ignoring case but, unlike getAccountByEmail, does not check an
                // alternate address.
                if (account.email.equals(email, true)) {
                    list.add(account)
                }
            }
            list
        }
    }

    /* 계정 무관(-1) */
    fun createCombinedAccount(): Account {
        // The combined placeholder is never stored; -1 is the id that getAccountById maps to it,
        // and its description comes from the app's string resources.
        return Account().apply {
            this.id = -1L
            this.email = "combined@c.c"
            this.description = this@AccountManager2.context.getString(R.string.combined_account)
        }
    }

    fun getFirstAccount(): Account? {
        return lock.read {
            accounts.firstOrNull()
        }
    }

    fun hasAccounts(): Boolean {
        return lock.read {
            accounts.isNotEmpty()
        }
    }

    fun containsEmail(email: String): Boolean {
        lock.read {
            val hasAlternate = EmailUtils.hasAlternateEmail(email)

            if (hasAlternate) {
                val alternateEmail = EmailUtils.getAlternateEmail(email)
                // The alternate address is checked before the address itself, both ignoring case.
                // The returns leave the inline read block, and its try/finally still releases the
                // lock.
                if (alternateEmail != null && accounts.any { it.email.equals(alternateEmail, true) }) {
                    return true
                }
            }

            return accounts.any { it.email.equals(email, true) }
        }
    }

    fun containsAccount(account: Account): Boolean {
        return lock.read {
            // The combined placeholder always counts as present. A real account needs both its id
            // and its email to match exactly, so an object whose email was changed is refused by
            // updateAccount.
            if (account.isCombined()) {
                true
            } else {
                accounts.any { it.email == account.email && it.id == account.id }
            }
        }
    }

    /** 시나몬 계정이 포함되었는지 여부를 반환 */
    fun hasCinnamonAccount(): Boolean {
        return lock.read {
            accounts.any { it.isIncomingCinnamon }
        }
    }

    /**
     * The list is refilled under the write lock, so readers never see it half-filled.
     */
    fun reloadAccounts() {
        val context = context
        // The same list object is kept and only its contents are swapped, so code holding the
        // field keeps a live view.
        val accounts = accounts
        lock.write {
            val loadedAccounts = try {
                // If the failure names the missing column anywhere in its cause chain, the column
                // is added and the load runs once more, and a failure on that retry propagates.
                // Any other SQLite error is logged and leaves the in-memory accounts as they were.
                AccountDao.getAll(context)
            } catch (e: SQLiteException) {
                // kakao_account_id 컬럼이 없으면 추가 후 다시 읽는다.
                if (e.anyCauseMatches { it.message?.contains("kakao_account_id") == true }) {
                    AccountDao.let { dao ->
                        dao.getWritableDatabase(context).execSQL("alter table ACCOUNT add column kakao_account_id TEXT")
                        dao.getAll(context)
                    }
                } else {
                    Logger2.error(TAG, "reloadAccounts", e)
                    return@write
                }
            }
            accounts.clear()
            accounts.addAll(loadedAccounts)
            // Rows without an email are dropped, so email comparisons elsewhere can rely on it
            // being set.
            accounts.removeAll { it.email == null }

            for (account in accounts) {
                cacheAccount(account)
                // A push registration failure is logged and skipped, so one account cannot stop
                // caching and bitmap loading for the rest. Push is for Cinnamon accounts whose
                // registration has not succeeded yet.
                try {
                    if (account.isIncomingCinnamon && !account.settings.pushRegisterSuccess) {
                        subscribeCompletableWithLog(PushRegistrar.INSTANCE_LAZY.value.register(listOf(account)), "regist_token(reload)")
                    }
                } catch (e: Throwable) {
                    Logger2.error("extension", "tryIgnore", e)
                }
                // Started for every account while the write lock is held; the avatar itself is
                // built asynchronously, so the lock is not held for the decode.
                updateAccountProfileBitmap(account)
            }

            Logger2.printLog(Log.VERBOSE, TAG, "write lock leave")
        }
    }

    fun findSameAccount(account: Account): Account? {
        return lock.read {
            // The combined placeholder is returned as its own match.
            if (account.isCombined()) {
                return account
            }
            // A duplicate needs equal email, type, hosts, user id and account type. Ports and
            // passwords are ignored, so the same login with new credentials counts as the same
            // account.
            accounts.filter {
                it.email == account.email
                        && it.type == account.type
                        && it.incomingHost == account.incomingHost
                        && it.smtpHost == account.smtpHost
                        && it.userid == account.userid
                        && it.accountType == account.accountType
            }.firstOrNull()
        }
    }

    /** 계정을 저장하는 메서드 */
    fun saveAccount(account: Account): Long {
        val context = context

        Logger2.printLog(Log.VERBOSE, TAG, "setAccount " + account.email)

        // Only a positive id that is already listed with the same email goes to updateAccount; id
        // 0 and the combined placeholder's -1 take the insert path, where findSameAccount returns
        // the placeholder itself and -1 comes back.
        val id: Long = if (account.id > 0 && containsAccount(account)) { // update
            Logger2.printLog(Log.INFO, TAG, "update account " + account.email + "_" + account.incomingType)

            updateAccount(account)
        } else { // add
            // The write lock spans the duplicate check and the insert, so two concurrent saves of
            // the same account cannot both insert it; the nested reload re-enters the write lock.
            lock.write {
                // 동일한 정보가 있는 계정이라면 기존 계정을 반환
                findSameAccount(account)?.let { sameAccount ->
                    Logger2.printLog(Log.INFO, TAG, "ignore add account " + Logger2.maskEmail(sameAccount.email) + "_" + account.incomingType)
                    // This non-local return leaves saveAccount, and the inline write block's
                    // try/finally still releases the lock.
                    return sameAccount.id
                }

                try {
                    val newId = AccountDao.insert(context, account)
                    reloadAccounts()

                    // With an account added, the onboarding walkthrough counts as done.
                    PreferenceUtils.putBoolean(context, "guide", "firstRunning", false)

                    MailHelper.getTaskManager().sendContextEvent(context, "계정추가", mapOf("도메인" to account.incomingHost))

                    removeAccountSettings(account)
                    updateDynamicShortcuts(context)

                    // Registers the same colors that cacheAccount would, under the email and any
                    // alternate address.
                    val fixedColors = ProfileExtractRequestModel.fixedColors
                    fixedColors[account.email] = MailBackgroundWork.getAccountColor(account)
                    EmailUtils.getAlternateEmail(account.email)?.let {
                        fixedColors[it] = MailBackgroundWork.getAccountColor(account)
                    }
                    newId
                } catch (e: SQLiteException) {
                    // An SQLiteException from the insert or from any step after it is logged and
                    // turned into -1, even when the row was already written.
                    Logger2.error(TAG, "CAN'T INSERT ACCOUNT", e)

                    -1L
                }
            }
        }

        return id
    }

    fun getAccountCount(): Int {
        return lock.read {
            accounts.size
        }
    }
}
