/*
 * A base activity that listens to sync events from ListUpdateHolder between onCreate and
 * onDestroy. Maintenance errors either become a warning snackbar or trigger a server maintenance
 * check. Auth failures are logged with a masked email, and most of them are routed to debounced
 * account checks. Request code 700 either reopens the start activity or finishes this one. On
 * restart, the activity that is current re-registers push tokens when the interval has expired.
 */
package app.base

import app.notify2.MailNotifier
import android.util.Log
import account.AccountManager2
import android.os.Bundle
import app.error.NoticeException
import app.folder.AppExecutor
import app.folder.AppUtils
import app.folder.EventType
import app.mail.sync.ListUpdateHolder
import app.mail.sync.SyncListener
import app.mail.util.MailUtils
import app.sync.request.SyncEvent
import app.ui.ExpireConfig
import app.ui.PrefKey
import app.ui.model.ApiException
import app.view.animation.maskEmail
import app.callbacks2.CallbackLambda2
import mail.sync.SyncResultCode
import mail.widget.ActionDispatchHolder
import net.daum.android.mail.command.cinnamon.model.notice.CaptainErrorResponse
import net.daum.android.mail.legacy.model.Account
import push.PushRegistrar
import app.ui.Logger2

abstract class BaseSyncActivity : BaseAppCompatActivity(), SyncListener {
  
  /**
   * onMaintenanceError uses this to decide which account a server error belongs to. Subclasses may
   * return a different account.
   */
  open fun getCurrentAccount(): Account? {
    return AccountManager2.instance.getDefaultAccount()
  }

  /**
   * A NoticeException shows its notice. An ApiException is acted on only when its code is 500 and
   * it is a folder or setting error. Every other throwable is ignored.
   */
  final override fun onMaintenanceError(throwable: Throwable) {
    var currAccount: Account? = null
    if (throwable is NoticeException) {
      val notice = throwable.notice
      Logger2.printLog(Log.INFO, "BaseSyncFragmentActivity", "onMaintenanceError notice:" + notice)
      showWarnSnackbar(notice, null, null)
    } else if (throwable is ApiException) {
      val e = throwable

      if (e.code == 500) {
        if (e.isFolderOrSetting()) {
          val id = e.accountId
          val defaultAccount = getCurrentAccount()
          if (defaultAccount != null) {
            // In the combined view the account is looked up by the error's account id. Otherwise
            // the default account is used only when its id matches. Any other case leaves null and
            // returns at the next step.
            currAccount = if (defaultAccount.isCombined) {
              AccountManager2.instance.getAccountById(id)
            } else if (id == defaultAccount.id) {
              defaultAccount
            } else {
              null
            }
          }
          val callback = currAccount ?: return
          val captainResponse =
            CaptainErrorResponse.parse(e.errorBody)
          // Skipped while tempDialog is showing, and only for accounts where isIncomingCinnamon is
          // true. The check runs on the io scheduler, and its result is handled on the main
          // thread.
          if ((tempDialog == null || tempDialog?.isShowing == false) && callback.isIncomingCinnamon) {
            val checkServer =
              io.reactivex.Single.fromCallable<net.daum.android.mail.command.cinnamon.model.notice.MaintenanceNoticeInfo> { net.daum.android.mail.command.cinnamon.api.CinnamonAPI.Data.checkMaintenanceNotice(callback, captainResponse.error.getWWLName()) }
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            val chain = checkServer.doOnSuccess { info -> CallbackLambda2(27, this, callback).invoke(info) }
            MailUtils.subscribeSingleWithLog(chain, "check server and notify warn")
          }
        }
      }
    }
  }

  override fun onRestart() {
    super.onRestart()

    // Only the activity that CurrentActivityHolder reports as current re-registers tokens, so a
    // restart of any other activity skips it.
    if (this@BaseSyncActivity == CurrentActivityHolder.getCurrentActivity()) {
      if (ExpireConfig.config.isExpired(PrefKey.KEY_PUSH_LAST_REGISTERED_INTERVAL)) {
        val registrar: PushRegistrar
        registrar = PushRegistrar.INSTANCE_LAZY.value
        val d = registrar.register(AccountManager2.instance.accounts)
        MailUtils.subscribeCompletableWithLog(d, "register token from background")
      }
    }

    // Runs on every restart, whether or not tokens were re-registered.
    checkPendingCount.clear()
  }

  override fun onAuthFail(code: SyncResultCode, event: SyncEvent) {
    val account = AccountManager2.instance.getAccountById(event.accountId)
    val email = account?.email

    // The email is masked before logging, or left null when the account is unknown.
    val maskEmail = if (account == null || email == null) null else email.maskEmail()
    Logger2.printLog(Log.VERBOSE, "BaseSyncFragmentActivity", StringBuilder("[mobile login] onAuthFailed account:").append(maskEmail).append(" ").append(code).append(" ").append(event.authFailReasonMessage).toString())

    // A restricted result shows the server's reason as a warning only when that reason is
    // non-empty. The two integration codes use toast and dialog variants 0 and 1. All other codes
    // use variant 2 with AuthFailDialogFactory. All three branches share one debounce id and the
    // value 500.
    when (code) {
      SyncResultCode.SYNC_AUTH_ERROR_RESTRICED -> if (event.authFailReasonMessage.isNotEmpty()) {
        ActionDispatchHolder.dispatcher.show(this, event.authFailReasonMessage, null, MailNotifier.TYPE_WARN, -1, null)
      }
      SyncResultCode.SYNC_AUTH_ERROR_OF_NEED_INTEGRATION_ACCOUNT -> AppExecutor.debounceById(EventType.REDUCE_TOO_MANY_AUTH_ERROR_CALLBACK, 500, AccountCheckRunnable(event.accountId, this, this, AuthToastAction(this, 0), AuthErrorDialogFactory(this, 0)))
      SyncResultCode.SYNC_AUTH_ERROR_OF_ALREADY_INTEGRATED_ACCOUNT -> AppExecutor.debounceById(EventType.REDUCE_TOO_MANY_AUTH_ERROR_CALLBACK, 500, AccountCheckRunnable(event.accountId, this, this, AuthToastAction(this, 1), AuthErrorDialogFactory(this, 1)))
      else -> AppExecutor.debounceById(EventType.REDUCE_TOO_MANY_AUTH_ERROR_CALLBACK, 500, AccountCheckRunnable(event.accountId, this, this, AuthToastAction(this, 2), AuthFailDialogFactory(this, this)))
    }
  }

  /**
   * Only request code 700 is handled. It opens the start activity when resumed and otherwise
   * finishes this activity.
   */
  override fun onEtcEvent(requestCode: Int) {
    if (requestCode == 700) {
      if (lifecycleState == ActivityState.RESUMED) {
        AppUtils.openStartActivity(this)
      } else {
        finish()
      }
    }
  }

  /**
   * Final and empty, so subclasses cannot react to message updates through this listener.
   */
  final override fun onMessageUpdate(model: SyncEvent) {

  }

  final override fun onFolderUpdate(model: SyncEvent) {

  }

  final override fun onHistoryFail(model: SyncEvent) {
    // do nothing
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    ListUpdateHolder.instance.addListener(this)
  }

  override fun onDestroy() {
    super.onDestroy()
    // Removes the listener that onCreate added.
    ListUpdateHolder.instance.listeners.remove(this)
  }

  companion object {
    const val DEFAULT_VALUE = 0
  }
}
