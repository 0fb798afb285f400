/*
 * Adds a Google account as a mail account through Google Sign-In. onCreate reads an optional
 * account and preset from the intent and checks Play services before asking for the accounts
 * permission. startGoogleSignIn builds a GoogleApiClient and launches the sign-in screen, whose
 * result returns through onActivityResult to handleSignInResult. That method rejects duplicates,
 * then turns an OAuth token into a profile through an Rx chain. refreshAccountList splits device
 * and app Gmail addresses into two lists off the main thread, and addAccount tests the connection
 * before saving. Any failure goes through failAccount, which queues a snackbar, signs out and
 * closes the screen.
 */
package net.daum.android.mail.login.account.setting

import app.notify2.MailNotifier
import android.Manifest
import android.accounts.AccountManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.accounts.AccountManagerFuture
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import dialog.CustomDialogBuilder
import google.GoogleAccountResult
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.Scope
import app.folder.AppExecutor
import app.folder.RxHelper
import app.account.command.ConnectionFactory
import app.dialog3.GenericCancelListener
import app.util2.ViewUtils
import account.AccountManager2
import app.ui.Logger2
import account.login.BaseAccountActivity
import account.login.ConsumerAdapter
import account.login.GoogleConnectionFailedListener
import account.login.GoogleLoginClickListener
import account.login.GoogleLoginLambda
import account.login.ResponseMapper
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.AccountPreset
import net.daum.android.mail.legacy.model.Account
import io.reactivex.disposables.Disposable
import app.mail.sync5.MailSyncHelper
import app.mail.ui2.ActionRunnable
import app.ui.binding.GoogleLoginBinding
import mail.widget.ActionDispatchHolder
import mail.widget.LoadingDialog
import android.view.LayoutInflater

class GoogleLoginActivity : BaseAccountActivity() {

  var account: Account? = null
  var accountPreset: AccountPreset? = null
  /**
   * Kept after request 5001 so that request 5002 can handle the same result again.
   */
  var signInResult: GoogleSignInResult? = null
  /**
   * Null until startGoogleSignIn succeeds; signOut dereferences it with !! inside a try, so a null
   * client is only logged as a warning.
   */
  var googleApiClient: GoogleApiClient? = null
  lateinit var accountManager: AccountManager
  /**
   * Both lists are cleared and refilled on every refreshAccountList call.
   */
  val availableAccountViews = ArrayList<String>()
  val connectedAccountViews = ArrayList<String>()
  var accountListDisposable: Disposable? = null
  var signInDisposable: Disposable? = null
  lateinit var binding: GoogleLoginBinding
  /**
   * Cleared after every activity result, whatever the request code.
   */
  var resultPending: Boolean = false
  /**
   * Consumed once in onStart, which refreshes the list and then resets the flag.
   */
  var needsAccountRefresh: Boolean = false
  val logTag: String = "GoogleLoginActivity"

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = GoogleLoginBinding.inflate(layoutInflater)
    setContentBinding(binding)
    // A light status bar (dark icons) over this screen.
    updateStatusBarMode(false)
    accountManager = AccountManager.get(this)
    // From API 33 the typed getSerializableExtra is used; older versions use a safe cast, so an
    // extra of the wrong type becomes null instead of throwing.
    account =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            intent?.getSerializableExtra("account", Account::class.java)
        else
            intent?.getSerializableExtra("account") as? Account
    accountPreset =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
          intent?.getSerializableExtra("preset", AccountPreset::class.java)
        else
          intent?.getSerializableExtra("preset") as? AccountPreset

    binding.btnGoogleAddAccount.setOnClickListener(GoogleLoginClickListener(this, 0))

    // There are three outcomes: success asks for GET_ACCOUNTS, a resolvable error shows Google's
    // dialog, and anything else closes the screen at once.
    val googleAPI = GoogleApiAvailability.getInstance()
    val result = googleAPI.isGooglePlayServicesAvailable(this)
    if (result == ConnectionResult.SUCCESS) {
      MailSyncHelper.checkPermission(
          Manifest.permission.GET_ACCOUNTS,
          GoogleLoginLambda(this, 1),
          this
      )
    } else if (googleAPI.isUserResolvableError(result)) {
      // Request code 5003 comes back to onActivityResult, which closes the screen.
      val dialog = googleAPI.getErrorDialog(this, result, 5003)
      if (dialog != null) {
        dialog.setOnCancelListener(GenericCancelListener(this, 2))
      }
      dialog?.show()
    } else {
      finish()
    }
  }

  override fun onDestroy() {
    super.onDestroy();
    accountListDisposable?.let {
      it.dispose()
    }
    signInDisposable?.dispose()
  }

  override fun onStart() {
    super.onStart();
    if (needsAccountRefresh) {
      refreshAccountList()
      needsAccountRefresh = false
    }
  }

  override fun onActivityResult(
    requestCode: Int,
    resultCode: Int,
    data: Intent?
  ) {
    super.onActivityResult(requestCode, resultCode, data)
    // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
    if (requestCode == 5001) {
      if (data != null) {
        signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
        handleSignInResult(signInResult)
      } else {
        // A sign-in screen that returns no data is treated as a failed login.
        failAccount(getString(R.string.error_auth_account_simple_message))
      }
    } else if (requestCode == 5002) {
      // If no sign-in result was ever stored, this null goes to the failure path below.
      handleSignInResult(signInResult)
    } else if (requestCode == 5003) {
      // Google Play services error dialog
      finish()
    } else if (requestCode == 5004) {
    } else if (requestCode == 5005) {
      AppExecutor.runMainDelayed(1000L, ActionRunnable(this, 16))
    }
    resultPending = false
  }

  fun handleSignInResult(resultOrNull: GoogleSignInResult?) {
    // The return inside this let exits handleSignInResult, so the code after it runs only when
    // there is no successful sign-in result.
    resultOrNull?.let { result ->
      if (result.isSuccess) {
        // A successful result is assumed to carry an account; a null here throws.
        val acct = result.signInAccount!!
        Logger2.info(
            logTag,
            "[successAccount] token:${Logger2.abbreviate(acct.idToken)} email:${acct.email}" +
                " getId:${acct.id} authcode:${acct.serverAuthCode} accountName:${acct.account!!.name}"
        )
        acct.let {
          // The duplicate check runs only when no account came with the intent, meaning a new
          // account is being added.
          if (account == null) {
            val safeAccount: String = acct.email!!
            if (AccountManager2.instance.containsEmail(safeAccount)) {
              ActionDispatchHolder.dispatcher.setPendingSnackbar(
                  acct.account!!.name + getString(R.string.account_duplicate_message_finish),
                  null,
                  MailNotifier.TYPE_CONFIRM,
                  null,
                  null
              )
              try {
                Auth.GoogleSignInApi.signOut(googleApiClient!!)
              } catch (ex: Exception) {
                Logger2.warn(ex.message)
              }
              finish()
              LoadingDialog.dismissSafely()
              // Returns before any token request, so a duplicate never reaches the loading dialog
              // or the Rx chain.
              return
            }
          }
        }
        LoadingDialog.show(this)
        // A previous token chain is disposed, so only one sign-in request is in flight.
        signInDisposable?.dispose()
        // The mail access token of the signed-in account, then its Google profile.
        val tokenStream = Observable.create<String> { emitter -> requestAuthToken(acct, emitter) }
            .flatMap { token -> ResponseMapper.tokenMapper(token) as Observable<GoogleAccountResult> }
            .compose(RxHelper.applyScheudlerObservable())
        val onAccount = GoogleLoginLambda(this, 3)
        val onError = GoogleLoginLambda(this, 4)
        signInDisposable = tokenStream.doOnComplete { updateStatusBarMode(false) }
            .subscribe({ onAccount(it) }, { onError(it) })
        return
      }
    }

    if (account != null) {
      var alreadyExists = false
      for (existAcct in accountManager.getAccountsByType("com.google")) {
        if (account?.email.equals(existAcct.name, ignoreCase = true)) {
          alreadyExists = true
        }
      }
      if (alreadyExists) {
        failAccount(getString(R.string.error_auth_account_simple_message))
        return
      }
    }
    failAccount(getString(R.string.error_auth_account_delete_and_register_message))
  }

  /**
   * The item is inflated without attaching (false), then added once. The addDividingLine flag only
   * toggles the "connected" label. The tag holds the text only when a listener is given.
   */
  fun addAccountView(
    parent: LinearLayout,
    text: String?,
    addDividingLine: Boolean,
    clickListener: GoogleLoginClickListener?
  ) {
    val view = LayoutInflater.from(this).inflate(R.layout.google_account_item_view, parent, false)
    val connectdText: TextView = view
        .findViewById(R.id.google_account_item_connected_label)
    connectdText.visibility = if (addDividingLine) View.VISIBLE else View.GONE
    val nameText = view.findViewById<TextView>(R.id.google_account_item_view_name)
    nameText.text = text
    app.mail.util2.MailUtils.setTextBoldStyle(nameText, true)
    clickListener?.let {
      view.tag = text
      view.setOnClickListener(it)
    }
    parent.addView(view)
  }

  fun failAccount(message: String) {
    Logger2.info(logTag, "[failAccount] message: $message")
    // The snackbar is queued as pending before finish, so it is not tied to this activity's
    // window.
    ActionDispatchHolder.dispatcher.setPendingSnackbar(
        message,
        null,
        MailNotifier.TYPE_WARN,
        null,
        null
    )
    try {
      Auth.GoogleSignInApi.signOut(googleApiClient!!)
    } catch (ex: Exception) {
      Logger2.warn(ex.message)
    }
    finish()
    LoadingDialog.dismissSafely()
  }

  fun refreshAccountList() {
    val itemClickAction = ActionRunnable(this, 16)
    availableAccountViews.clear()
    connectedAccountViews.clear()
    // Disposing the previous fetch keeps an older result from refilling the lists cleared above.
    accountListDisposable?.let { it.dispose() }
    // The fetch runs on the mail pool scheduler, and the UI step is posted to the main thread
    // through runOnMain.
    val accountsTask = Single.fromCallable { fetchGoogleAccounts() }
        .compose(RxHelper.fromMailPoolScheduler<Array<android.accounts.Account>>())
    accountListDisposable = accountsTask.subscribe(
        { googleAccounts ->
          // The app's Gmail accounts are listed as connected (availableAccountViews fills the
          // connected section); the device's Google accounts not yet in the app as available.
          val deviceEmails = googleAccounts.map { it.name }.toMutableSet()
          for (appAccount in AccountManager2.instance.getAccounts()) {
            if (appAccount.isGmail) {
              availableAccountViews.add(appAccount.email)
              deviceEmails.remove(appAccount.email)
            }
          }
          connectedAccountViews.addAll(deviceEmails)
          availableAccountViews.sort()
          connectedAccountViews.sort()
          AppExecutor.runOnMain(itemClickAction)
        },
        ConsumerAdapter(0, GoogleLoginLambda(this, 2))
    )
  }

  /**
   * The device's Google accounts; from API 26 the app must first be given access to them.
   */
  fun fetchGoogleAccounts(): Array<android.accounts.Account> {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // This runs inside the Single's callable, so an exception from it reaches the error consumer
      // instead of crashing.
      GoogleAuthUtil.requestGoogleAccountsAccess(this)
    }
    return accountManager.getAccountsByType("com.google")
  }

  /**
   * Asks the account manager for the mail (IMAP/SMTP) OAuth token of the signed-in account; an
   * answer without a token emits "" (reported as an error downstream).
   */
  fun requestAuthToken(signInAccount: GoogleSignInAccount, emitter: ObservableEmitter<String>) {
    try {
      // Passing the activity lets the account manager show its own consent screen if needed. The
      // outer catch covers synchronous throws, such as a null signInAccount.account.
      accountManager.getAuthToken(
          signInAccount.account!!,
          "oauth2:https://mail.google.com/ email profile",
          null,
          this,
          { future: AccountManagerFuture<Bundle> ->
            try {
              emitter.onNext(future.result.getString("authtoken") ?: "")
              emitter.onComplete()
            } catch (e: Exception) {
              // tryOnError is used so an error after the chain is disposed does not go to the
              // global Rx error handler.
              emitter.tryOnError(e)
            }
          },
          null
      )
    } catch (e: Exception) {
      emitter.tryOnError(e)
    }
  }

  fun startGoogleSignIn(email: String?) {
    val builder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestScopes(Scope("https://mail.google.com/"))
        .requestEmail()
        .requestProfile()

    // A null or empty email leaves the account unset, so Google shows its account chooser.
    if (email != null && email.length > 0) {
      builder.setAccountName(email)
    }

    try {
      // An earlier client is released first, since only one auto-managed client may be held.
      googleApiClient?.stopAutoManage(this)
      googleApiClient = GoogleApiClient.Builder(this)
          .enableAutoManage(this, GoogleConnectionFailedListener(this))
          .addApi(Auth.GOOGLE_SIGN_IN_API, builder.build())
          .build()
    } catch (ex: Exception) {
      // A client build failure is reported as a crash log, then ends the screen like any other
      // failed login.
      Logger2.writeCrashReport(logTag, ex.message ?: "", ex)
      failAccount(getString(R.string.error_auth_account_simple_message))
      return
    }
    val signInIntent =
        Auth.GoogleSignInApi.getSignInIntent(googleApiClient!!)
    // The result comes back to onActivityResult with request code 5001.
    startActivityForResult(
        signInIntent,
        5001
    )
  }

  companion object {

    // Runs a connection test for the signed-in account before it is added.
    @JvmStatic
    fun addAccount(
      activity: GoogleLoginActivity,
      newAccount: Account
    ) {
      val connectionTest =
          ConnectionFactory.createConnectionSingle(newAccount, true, true)
      val onConnected = connectionTest.doOnSuccess { result ->
        if (result.isSuccess) {
          // Saved, then verified; the verification result closes the screen (GoogleLoginLambda 0).
          if (AccountManager2.instance.saveAndResetAuthFailCount(newAccount) != -1L) {
            AccountManager2.instance.verifyAccount(activity, newAccount, GoogleLoginLambda(activity, 0))
          }
        } else {
          LoadingDialog.dismissSafely()
          // A failed connection test keeps the screen open and shows an error dialog. The result's
          // own message is added as a sub-message only when it is not blank.
          val builder = CustomDialogBuilder(activity)
          builder.setTitle(R.string.error_auth_account_title)
          builder.message = result.getResultMessage()
          builder.setRightButtonText(R.string.dialog_button_ok)
          if (result.message.isNotBlank()) {
            builder.subMessage = result.message
          }
          builder.createDefaultDialog().show()
        }
      }
      // The Single does nothing until it is subscribed here, so the save and verify steps in
      // doOnSuccess run only after this call.
      app.mail.util.MailUtils.subscribeSingleWithLog(onConnected, "connectionTestGoogle")
    }
  }
}
