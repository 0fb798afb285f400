/*
 * Packs one of four jobs into a single callable chosen by mode. The constructor arguments sit in
 * untyped primary, secondary, tertiary and key slots, and each mode casts them back to the types
 * it needs. Mode 1 reads a preference value. Mode 2 refreshes an account login, or reports the
 * current token when no refresh is needed. Mode 3 syncs push tokens for a list of accounts against
 * the server's token list, then completes a reactive emitter; any other mode handles an attachment
 * download result. The invoke argument also changes type per mode, so a caller must pair the right
 * mode, slot contents and argument, or a cast fails.
 */
package app.saver

import account.login.formatDuration
import account.login.isKakaoOAuthAccount
import account.login.toJsonOrNull
import account.AccountManager2
import android.content.Context
import android.net.Uri
import app.dispatch2.ComposableBlock
import app.error2.NoNetworkException
import app.folder.AppUtils
import app.folder.FileUtil
import app.folder.ResultCode
import app.folder.RxHelper
import app.lambdas.AccountPostLambda
import app.lazylist.MultiActionLambda
import app.login3.RefreshLoginCallback
import app.login3.LoginCallback
import app.login3.LoginRefresher
import app.login3.LoginResultInfo
import app.mail.util.MailUtils
import login2.DaumLoginHelper
import app.network.NetworkChecker
import app.partner.TokenCache
import app.read2.AttachmentInfo
import app.result.TiaraAnalytics
import app.storage.PreferenceStore
import app.ui.ExpireConfig
import app.ui.Logger2
import app.ui.PrefKey
import app.update.DeviceIdManager
import unnamed.CommonUtils
import app.view.animation.maskEmail
import cinnamon.api.CinnamonAccountInfoCall
import cinnamon.api.CinnamonClient
import cinnamon.api.SearchViewTask
import java.io.Serializable
import java.util.Date
import javax.mail.AuthenticationFailedException
import javax.mail.MessagingException
import login2.LoginInterface
import mail.login.MailLoginSdk
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.AccountPreset
import net.daum.android.mail.command.cinnamon.model.token.CinnamonTokenList
import net.daum.android.mail.legacy.exception.MailWrapperException
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.read.view.ReadContentView
import push.PushRegistrar
import push.TokenManager

internal class DispatchLambda : (Any?) -> Any? {
  /**
   * Selects the branch in invoke: 1, 2 or 3, with every other value going to the attachment-result
   * branch.
   */
  private val mode: Int
  private val primary: Any?
  private val secondary: Any?
  private val tertiary: Any?
  private val key : String

  /**
   * General constructor; what each slot must hold depends on mode, as read in invoke.
   */
  constructor(mode: Int, key: String, primary: Any?, secondary: Any?, tertiary: Any?) {


    this.mode = mode
    this.primary = primary
    this.key = key
    this.secondary = secondary
    this.tertiary = tertiary
  }

  override fun invoke(jobBuilder: Any?): Any? {
    return when (this.mode) {

      1 -> {
        // Mode 1: the argument must be the store, primary a Context and secondary a String;
        // tertiary is passed through uncast and the store's result is returned as is.
        return (jobBuilder as PreferenceStore).get(this.primary as Context, this.key, this.secondary as String, this.tertiary)
      }
      2 -> {
        // Mode 2: the argument is a completion callback. It runs directly on the skip path and
        // otherwise is wrapped by MultiActionLambda for the refresh task.
        val notifyComplete = jobBuilder as () -> Unit
        val loginRefresher: LoginRefresher = this.primary as LoginRefresher
        val account: Account = this.secondary as Account
        val loginCallback: LoginCallback = this.tertiary as LoginCallback
        // When the account is already up to date for this key, the callback gets the current token
        // at once and no refresh call is made.
        if (LoginRefresher.Companion.canSkipRefresh(account, this.key)) {
          Logger2.verbose("LoginInterface", "[mobile Login] refreshIfNeed already updated after pending " + CommonUtils.maskEmail(account, "account.email") + "_" +  this.key )

          // For accounts the OAuth check matches, the token is the cached entry serialized to
          // JSON, or an empty string when the cache has none or serializing gives null; other
          // accounts use account.token.
          val token: String = if (isKakaoOAuthAccount(account)) (TokenCache.getToken(account)?.let { toJsonOrNull(it) } ?: "") else account.token
          loginCallback.onResult(LoginResultInfo(account, token))
          notifyComplete()
          return Unit
        }



        val loginInterface: LoginInterface = loginRefresher as LoginInterface
        val completion = MultiActionLambda(account, this.key, notifyComplete, 10)
        val maskedEmail: String? = account.email?.let {
          Logger2.maskEmail(
            it
          )
        }
        // Elapsed time is the current clock minus lastCookieUpdateTime, formatted for the log line
        // only.
        val sinceUpdate: String = formatDuration(Date().time - account.settings.lastCookieUpdateTime)
        // Cookie lifetime: 20 hours
        val livePeriod: String = formatDuration(72000000L)
        Logger2.info("LoginInterface", "[mobile Login] innerRefreshIfNeed start $maskedEmail desc=$key cookieUpdateTime:$sinceUpdate cookie live period=$livePeriod")
        val accountPreset: AccountPreset = AccountManager2.defaultPreset
        val refreshLoginCallback : RefreshLoginCallback = RefreshLoginCallback(account, accountPreset, key, loginCallback)
        account.refresh(MailUtils.getApplicationInstance().applicationContext)

        // Keep the original name so the task can restore it when done
        val threadName: String = Thread.currentThread().name
        val thread: Thread = Thread.currentThread()
        // The current thread is renamed to the masked incoming user id plus a suffix. If
        // incomingUserid is null, the nullable string concatenation gives null_refresh_thread.
        thread.name = account.incomingUserid?.let {
          Logger2.maskEmail(
            it
          )
        } + "_refresh_thread"

        // The returned job is stored on the refresher. The last callback receives the saved thread
        // name and the completion wrapper built above.
        loginInterface.job = MailLoginSdk.refreshAccounts(
          listOf(
            DaumLoginHelper.toMailLoginAccount(account)),
          AccountPostLambda(refreshLoginCallback, 13),
          ComposableBlock(10, account, refreshLoginCallback)::invoke,
          SearchViewTask(
            account,
            key,
            threadName,
            completion,
            loginInterface
          )::invoke
          )

        Unit
      }
      3 -> {
        // Mode 3: the argument is the device id. Key holds the push token, primary the accounts,
        // secondary the emitter and tertiary the registrar, as the mode 3 constructor sets them.
        val deviceId = jobBuilder as String?
        val accounts : List<Account> = this.primary as List<Account>
        val pushRegistrar : PushRegistrar = this.tertiary as PushRegistrar
          // Candidates are accounts with isIncomingCinnamon set, not flagged
          // isManyAuthenticationFailed, and whose email is not already in the registrar's
          // in-progress set.
          val candidates : MutableList<Account> = ArrayList()
          for (candidate in accounts) {
            if (candidate.isIncomingCinnamon) {
              if (!candidate.isManyAuthenticationFailed) {
                if (!pushRegistrar.registeringEmails.contains(candidate.email)) candidates.add(candidate)
              }
            }
          }
          // All candidates are marked in progress before any network work, so an overlapping run
          // skips them; each one is removed at the end of its own iteration.
          candidates.iterator().forEach {  pushRegistrar.registeringEmails.add(it.email) }

          val token: String = this.key
          val cleanupKey = PrefKey.KEY_DEVICE_ID_CLEANUP_PERIOD
          for (candidate in candidates) {
            // While the cleanup period is active, clean up old device ids on about one run in five
            val cleanup: Boolean = if (ExpireConfig.config.isExpired(cleanupKey)) {
              // The clock in milliseconds modulo 10 is 2 or 6 in two of ten cases. Cleanup also
              // needs tokenRefreshedVer below 1, and setting it to 1 below stops cleanup from
              // recurring for that account.
              val random = System.currentTimeMillis() % 10L
              Logger2.verbose("ExpireValidator", "[token] random $random")
              (random == 2L || random == 6L) && candidate.settings.tokenRefreshedVer < 1
            } else {
              false
            }
            if (cleanup) {
              candidate.settings.setTokenRefreshedVer(1)
            }
            deviceId!!
            val deviceIdManager = DeviceIdManager.LAZY_INSTANCE.value as DeviceIdManager
            // Known earlier device ids: a udid stored in a separate shared preferences file and
            // the manager's pending id, with either one dropped when null.
            val oldDeviceIds: List<String> = listOfNotNull(
              deviceIdManager.context.getSharedPreferences("net.daum.android.tiara", Context.MODE_PRIVATE)
                .getString("net.daum.mf.tiara.udid", null),
              deviceIdManager.pendingDeviceId
            )
            val tokenManager = TokenManager(token, cleanup)
            try {
              // The success flag is cleared first and set again only when the whole attempt
              // finishes without an exception.
              candidate.settings.setPushRegisterSuccess(false)
              // A failed wait throws NoNetworkException, which the matching catch below logs,
              // leaving the success flag false.
              if (!NetworkChecker.waitForNetwork(5L)) {
                throw NoNetworkException("fail to regist token")
              }
              Logger2.verbose("TokenManager",
                "[PushRegi] processTokenRegister " + candidate.email + " deviceId:" + deviceId
                  + " oldDeviceId: " + oldDeviceIds + " cleanup: " + cleanup)
              val tokenList = CinnamonClient.callApi(candidate, CinnamonAccountInfoCall(candidate, 8),
                null, null) as CinnamonTokenList?
              if (tokenList != null) {
                if (!tokenList.tokens.isEmpty()) {
                  var registered = false
                  // Example with deviceId D and token T: entry (D,T) only marks registered, (D,X)
                  // is removed as a changed token, and (Y,T) is removed as a changed device id.
                  // (Y,X) is removed only if Y is an old id, else left alone. With cleanup on, any
                  // entry other than (D,T) whose id lacks the MA2 prefix is removed first.
                  for (info in tokenList.tokens) {
                    if (deviceId == info.deviceid && token == info.token) {
                      registered = true
                      continue
                    }
                    if (cleanup && !info.deviceid.startsWith("MA2")) {
                      tokenManager.unregister(candidate, info.deviceid, info.token,
                        "DeviceID Removed<prefixMA2 check>")
                    } else if (deviceId == info.deviceid && token != info.token) {
                      tokenManager.unregister(candidate, info.deviceid, info.token, "Changed token")
                    } else if (deviceId != info.deviceid && token == info.token) {
                      tokenManager.unregister(candidate, info.deviceid, info.token, "Changed deviceID")
                    } else if (oldDeviceIds.isNotEmpty() && oldDeviceIds.contains(info.deviceid)) {
                      tokenManager.unregister(candidate, info.deviceid, info.token, "Old deviceId")
                    } else if (Logger2.isDebugBuild) {
                      val maskedEmail = Logger2.maskEmail(candidate.email)
                      val deviceid = info.deviceid
                      val maskedToken = Logger2.maskString(info.token)
                      Logger2.verbose("TokenManager",
                        "[PushRegi] $maskedEmail IGNORED maybe other device {deviceId:$deviceid, token:$maskedToken}")
                    }
                  }
                  // Without an exact match the pair is registered with reason changed; otherwise
                  // the existing server entry is only recorded locally as registered.
                  if (!registered) {
                    TokenManager.register(candidate, deviceId, token, "changed")
                  } else {
                    tokenManager.markRegistered(candidate, deviceId)
                  }
                } else {
                  // An empty server list counts as the first registration. A null list registers
                  // nothing but still reaches the success flag below.
                  TokenManager.register(candidate, deviceId, token, "first register")
                }
              }
              candidate.settings.setPushRegisterSuccess(true)
            } catch (e: AuthenticationFailedException) {
              // MailWrapperException is caught here as a kind of authentication failure; only
              // other authentication failures raise the account's authFailCount.
              if (e !is MailWrapperException) {
                Logger2.error("TokenManager", "[PushRegi] AuthenticationFailedException", e)
                candidate.settings.setAuthFailCount(candidate.settings.authFailCount + 1)
              } else {
                Logger2.error("TokenManager", "[PushRegi] NeedIntegrationException or MergedAccountException", e)
              }
            } catch (e: MessagingException) {
              Logger2.error("TokenManager", "[PushRegi] MessagingException", e)
            } catch (e: IncompatibleClassChangeError) {
              Logger2.error("TokenManager", "[PushRegi] IncompatibleClassChangeError", e)
            } catch (e: NoNetworkException) {
              Logger2.error("TokenManager", "[PushRegi] NoNetworkException", e)
            } catch (e: Exception) {
              Logger2.error("TokenManager", "[PushRegi] Exception", e)
            }
            // This removal is reached for every exception type the catches above handle, so a
            // failed account can be retried on a later run.
            pushRegistrar.registeringEmails.remove(candidate.email)
          }

          // The cleanup timestamp is updated once per run, after the loop, even when no account
          // qualified.
          ExpireConfig.config.updateTimestamp(cleanupKey)

        // Completion is signalled after all candidates are processed, whatever each one's outcome.
        RxHelper.completeEmitterIfActive((this.secondary) as io.reactivex.CompletableEmitter)
        Unit
      }
      else -> {
        // Default mode: the argument is a download result code. Primary is the read view,
        // secondary the attachment info, key the file URI, and tertiary a string passed on to the
        // file opener.
        val code = jobBuilder as ResultCode
        val readContentView2 = this.primary as ReadContentView
        when (code) {
          ResultCode.SUCCESS -> {
            // On success an analytics event carrying the attachment's file extension is sent
            // before the file is opened. Any exception from opening shows a toast instead.
            val tiara = TiaraAnalytics.shared.value
            tiara.sendEvent(readContentView2.baseActivity, "첨부_대용량_다운로드", mapOf("동작" to "play", "확장자" to  FileUtil.fileExtension( (this.secondary as AttachmentInfo).name) ))

            try {
              val activity = readContentView2.baseActivity
              AppUtils.openFileWithApp(
                activity,
                Uri.parse(key),
                this.tertiary as String
              )
            } catch (e: Exception) {

              readContentView2.fragment.showToast(
                R.string.dialog_message_view_file
              )
            }
          }
          // No network shows an error toast; every other code is ignored.
          ResultCode.NO_NETWORK -> {
            readContentView2.fragment.showToast(R.string.error_network)
          }
          else -> {
          }
        }
        Unit
      }
    }
  }

  /**
   * Mode 3 constructor: fixes mode to 3 and puts the emitter, accounts and registrar in the slots
   * the mode 3 branch casts.
   */
  constructor(emitter: io.reactivex.CompletableEmitter, key: String, accounts: List<Account>, pushRegistrar: PushRegistrar) {
    this.mode = 3
    this.primary = accounts
    this.secondary = emitter
    this.tertiary = pushRegistrar
    this.key = key

  }
  /**
   * Fills the same fields as the first constructor in a different parameter order, with secondary
   * restricted to Serializable.
   */
  constructor(primary: Any?, secondary: Serializable?, key: String, tertiary: Any?, mode: Int) {
    this.mode = mode
    this.primary = primary
    this.secondary = secondary
    this.key = key
    this.tertiary = tertiary
  }
}
