/*
 * Serves account settings through three RxJava sources. The Observable path visits every Cinnamon
 * account, fetches its sender addresses, makes sure one is selected and emits an (account,
 * senders) pair per account before completing. The Single path returns quota data, push options,
 * or whether search is supported. The Completable path either starts a folder-list sync or deletes
 * the account.
 */
package app.account.command

import android.os.Bundle
import app.cinnamon.inline.SyncHandlerParam
import account.AccountDeleter
import app.folder.RxHelper
import app.mail.util.MailUtils
import mail.attachment.AccountSenderItem
import app.write.address.WriteEntityFactory.resolveSenderName
import mail.sync.SyncError
import mail.sync.SyncResultCode
import app.command.FolderSyncHandler
import mail.sync.SyncHandlerHolder
import mail.sync4.MailHelper
import app.ui.model.ApiException
import cinnamon.api.CinnamonAccountInfoCall
import cinnamon.api.CinnamonClient.callApi
import cinnamon.api.ContactAction
import net.daum.android.mail.command.cinnamon.api.CinnamonAPI
import net.daum.android.mail.command.cinnamon.model.settings.CinnamonQuotaUsage
import net.daum.android.mail.command.cinnamon.model.settings.SearchOption
import net.daum.android.mail.legacy.model.Account

/**
 * The Observable path uses account only to pick which account's authentication failure is
 * reported. The Single and Completable paths dereference it with !!.
 */
class SettingsCommand(
    val account: Account?,
    val kind: Int
) : io.reactivex.ObservableOnSubscribe<Any>, io.reactivex.SingleOnSubscribe<Any>, io.reactivex.CompletableOnSubscribe {

    override fun subscribe(emitter: io.reactivex.ObservableEmitter<Any>) {
        try {
            var accountList = mutableListOf<Account>()

            MailUtils.getAccountManager().accounts.forEach {
                if(it.isIncomingCinnamon) {
                    accountList.add(it)
                }
            }

            for(account in accountList) {
                try {
                    var accountsResp = CinnamonAPI.Settings.cinnamonAccountSetting(account)
                    // Drops senders with an empty email, a POP3 type or a plus sign in the
                    // address, so "me+tag@x" is never offered.
                    var list = accountsResp.accounts.filter {
                        (it.email.length > 0) && (it.type != "POP3") && !it.email.contains("+")
                    }
                    var senders = list.map {
                        AccountSenderItem(
                            account,
                            resolveSenderName(it, account).orEmpty(),
                            it.email,
                            it.defaultFrom,
                            it.id,
                            it.type
                        )
                    }
                    // When no sender is selected, the service address is preferred, then the first
                    // entry, and the choice is sent to the server. An empty list leaves
                    // defaultSender null, so nothing is sent.
                    if(senders.isEmpty() || (senders.find { it.selected } == null)) {
                        var defaultSender = senders.find { it.isServiceAddress() } ?: senders.firstOrNull()
                        defaultSender?.let { sender ->
                            sender.selected = true
                            callApi(account, ContactAction(account, sender.accountId, 0))
                        }
                    }
                    emitter.onNext(Pair(account, senders))
                } catch(e: Exception) {
                    // Only the command's own account reports an authentication failure. For other
                    // accounts the failure matches neither case below and is dropped, and the loop
                    // moves on to the next account.
                    if(e is javax.mail.AuthenticationFailedException && this.account?.email == account.email) {
                        RxHelper.errorOrLogSubjectIfActive(emitter, e)
                        continue
                    }

                    when {
                        // A 404 is routed to the emitter, a 500 posts a server-maintenance sync
                        // failure to the shared handler, and any other error is ignored.
                        e is ApiException && e.code == 404 -> {
                            RxHelper.errorOrLogSubjectIfActive(emitter, e)
                        }
                        e is ApiException && e.code == 500 -> {
                            SyncHandlerHolder.instance.handler.handleMessage(MailHelper.createSyncFailMessage(SyncHandlerParam(Bundle(), null), SyncError(
                                SyncResultCode.SYNC_SERVER_MAINTENANCE_ERROR, e)))
                        }
                    }
                }
            }
        } finally {
            // Completion is requested whether the loop ends normally or an exception escapes it,
            // such as one from loading the account list.
            RxHelper.completeSubjectIfActive(emitter)
        }
    }

    override fun subscribe(emitter: io.reactivex.SingleEmitter<Any>) {

        when(kind) {
            TYPE_QUOTA -> {
                // If either result is null, the Single errors with an IllegalArgumentException.
                // Exceptions thrown by these two calls are not caught here.
                var quotaUsage = callApi(account!!, CinnamonAccountInfoCall(account, 7)) as CinnamonQuotaUsage?
                var basicSetting = CinnamonAPI.Settings.basicSetting(account)
                if (quotaUsage != null && basicSetting != null) {
                    RxHelper.successSingleIfActive(emitter, QuotaInfo(quotaUsage, basicSetting))
                } else {
                    RxHelper.errorSingleIfActive(emitter, IllegalArgumentException(""))
                }
                return
            }

            TYPE_PUSH_SETTING -> {
                try {
                    // The !! turns a null push option into an exception that the catch below
                    // reports as an error.
                    emitter.onSuccess(CinnamonAPI.Settings.pushOptions(account!!)!!)
                } catch (e: Exception) {
                    RxHelper.errorSingleIfActive(emitter, e)
                }
                return
            }
        }

        // Any other kind asks whether search is supported. A cached "LUNAR" answers true without a
        // request, but a cached "LEGACY" does not stop a new query.
        if (account!!.settings.supportSearchType == "LUNAR") {
            emitter.onSuccess(true)
        } else if (!account.isIncomingCinnamon) {
            // Non-Cinnamon
            emitter.onSuccess(false)
        } else if(account.isIncomingKakaoCinnamon) {
            // Kakao Cinnamon 계정은 항상 검색 가능하도록 설정한다.
            emitter.onSuccess(true)
        } else {
            try {
                var searchOption = callApi(account, CinnamonAccountInfoCall(account, 6)) as SearchOption?
                searchOption?.let {
                    if (it.isSupportLunar()) {
                        account.settings.setSupportSearchType("LUNAR")
                    } else {
                        account.settings.setSupportSearchType("LEGACY")
                    }
                }
                emitter.onSuccess(searchOption?.isSupportLunar() ?: false)
            } catch (e: Exception) {
                RxHelper.errorSingleIfActive(emitter, e)
            }
        }
    }

    override fun subscribe(emitter: io.reactivex.CompletableEmitter) {
        val account = this.account!!

        when(kind) {
            TYPE_FOLDER_LIST -> {
                // This branch does not complete the emitter itself; it hands the emitter to
                // FolderSyncHandler.
                SyncHandlerHolder.instance.requestFolderListSync(account.id, FolderSyncHandler(account, emitter))
            }

            else -> {
                // Every kind other than TYPE_FOLDER_LIST deletes the account. Completion follows
                // only if deleteAccount returns without throwing.
                AccountDeleter(account).deleteAccount()
                emitter.onComplete()
            }
        }
    }

    companion object {
        const val TYPE_QUOTA = 1
        const val TYPE_PUSH_SETTING = 2
        const val TYPE_FOLDER_LIST = 3
    }
}
