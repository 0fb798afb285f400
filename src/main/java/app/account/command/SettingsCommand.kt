package app.account.command

import android.os.Bundle
import app.cinnamon.inline.SyncHandlerParam
import account.AccountDeleter
import app.command.AccountManager
import app.folder.completeIfActive
import app.folder.errorIfActive
import app.folder.errorOrLog
import app.folder.successIfActive
import mail.attachment.AccountSenderItem
import app.mail.folder.FolderListCallback
import app.mail.sender.resolveSenderName
import mail.sync.SyncError
import mail.sync.SyncResultCode
import app.command.FolderSyncHandler
import mail.sync4.MailHelper
import app.setting.fetchAccountsSetting
import app.setting.fetchBasicSetting
import app.setting.fetchFolderList
import app.setting.getPushOptions
import app.ui.model.ApiException
import cinnamon.api.AccountRequest
import cinnamon.api.SenderIdAction
import cinnamon.api.callApi
import net.daum.android.mail.command.cinnamon.model.settings.CinnamonQuotaUsage
import net.daum.android.mail.command.cinnamon.model.settings.SearchOption
import net.daum.android.mail.legacy.model.Account

/**
 * The kind selects what e and g do. Only b works with a null account, because it walks every
 * Cinnamon account; e and g fail on null.
 */
class SettingsCommand(
    val account: Account?,
    val kind: Int
) : io.reactivex.ObservableOnSubscribe, io.reactivex.SingleOnSubscribe, io.reactivex.CompletableOnSubscribe {

    /**
     * Emits one (account, senders) pair per Cinnamon account. A failing account does not stop the
     * loop.
     */
    override fun b(emitter: io.reactivex.ObservableEmitter) {
        try {
            var accountList = mutableListOf<Account>()

            AccountManager.getInstance().accounts.forEach {
                if(it.isIncomingCinnamon) {
                    accountList.add(it)
                }
            }

            for(account in accountList) {
                try {
                    var accountsResp = fetchAccountsSetting(account)
                    // Drops entries with an empty email, POP3 entries and addresses containing
                    // "+".
                    var list = accountsResp.accounts.filter {
                        (it.email.length > 0) && (it.type != "POP3") && !it.email.contains("+")
                    }
                    var senders = list.map {
                        AccountSenderItem(
                            account,
                            resolveSenderName(it, account),
                            it.email,
                            it.defaultFrom,
                            it.id,
                            it.type
                        )
                    }
                    // When no sender is selected, the first Daum address is chosen, otherwise the
                    // first sender. With an empty list nothing is chosen and no call is made.
                    if(senders.isEmpty() || (senders.find { it.selected } == null)) {
                        var defaultSender = senders.find { it.isDaumAddress() } ?: senders.firstOrNull()
                        defaultSender?.let { sender ->
                            sender.selected = true
                            // The choice is stored on the server and is already set on the emitted
                            // item.
                            callApi(account, SenderIdAction(account, sender.accountId, null, 0))
                        }
                    }
                    emitter.e(Pair(account, senders))
                } catch(e: Exception) {
                    // Messaging errors reach the emitter only for this command's own account. For
                    // other accounts they, like any other exception besides 404 and 500, are
                    // dropped.
                    if(e is javax.mail.AuthenticationFailedException && this.account?.email == account.email) {
                        emitter.errorOrLog(e)
                        continue
                    }

                    when {
                        e is ApiException && e.code == 404 -> {
                            emitter.errorOrLog(e)
                        }
                        e is ApiException && e.code == 500 -> {
                            // A 500 is reported as server maintenance through the sync handler,
                            // not through the emitter.
                            FolderSyncHandler.handleMessage(MailHelper.createSyncFailMessage(SyncHandlerParam(Bundle(), null), SyncError(
                                SyncResultCode.SYNC_SERVER_MAINTENANCE_ERROR, e)))
                        }
                    }
                }
            }
        } finally {
            // Completes even if an exception escapes the loop.
            emitter.completeIfActive()
        }
    }

    override fun e(emitter: io.reactivex.SingleEmitter) {
        val account = this.account

        when(kind) {
            TYPE_QUOTA -> {
                // A null from either source gives IllegalArgumentException. Exceptions thrown here
                // are not caught.
                var quotaUsage = callApi(account!!, AccountRequest(account, null, 7)) as CinnamonQuotaUsage?
                var basicSetting = fetchBasicSetting(account)
                if (quotaUsage != null && basicSetting != null) {
                    emitter.successIfActive(QuotaInfo(quotaUsage, basicSetting))
                } else {
                    emitter.errorIfActive(IllegalArgumentException(""))
                }
                return
            }

            TYPE_PUSH_SETTING -> {
                try {
                    emitter.b(getPushOptions(account!!))
                } catch (e: Exception) {
                    emitter.errorIfActive(e)
                }
                return
            }
        }

        // Only a cached "LUNAR" skips the network. A cached "LEGACY" still queries the server each
        // time.
        if (account!!.settings.supportSearchType == "LUNAR") {
            emitter.b(true)
        } else if (!account.isIncomingCinnamon) {
            // Non-Cinnamon
            emitter.b(false)
        } else if(account.isIncomingKakaoCinnamon) {
            // Kakao Cinnamon 계정은 항상 검색 가능하도록 설정한다.
            emitter.b(true)
        } else {
            try {
                // A null option leaves the cached type unchanged and emits false.
                var searchOption = callApi(account, AccountRequest(account, null, 6)) as SearchOption?
                searchOption?.let {
                    if (it.isSupportLunar()) {
                        account.settings.setSupportSearchType("LUNAR")
                    } else {
                        account.settings.setSupportSearchType("LEGACY")
                    }
                }
                emitter.b(searchOption?.isSupportLunar() ?: false)
            } catch (e: Exception) {
                emitter.errorIfActive(e)
            }
        }
    }

    override fun g(emitter: io.reactivex.CompletableEmitter) {
        val account = this.account!!

        when(kind) {
            TYPE_FOLDER_LIST -> {
                fetchFolderList(account, false, FolderListCallback(account, emitter))
            }

            else -> {
                // Every kind other than TYPE_FOLDER_LIST deletes the account, including TYPE_QUOTA
                // and TYPE_PUSH_SETTING.
                AccountDeleter(account).deleteAccount()
                emitter.a()
            }
        }
    }

    companion object {
        const val TYPE_QUOTA = 1
        const val TYPE_PUSH_SETTING = 2
        const val TYPE_FOLDER_LIST = 3
    }
}
