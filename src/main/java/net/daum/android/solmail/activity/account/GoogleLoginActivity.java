/*
 * Links a Google account to the mail app, either as a new account or by re-authenticating the
 * Account passed in the intent. Once Play Services and the GET_ACCOUNTS permission check out, it
 * lists the device's Google accounts in two groups: those already registered as Gmail accounts and
 * those still available. A tap on an available account starts Google sign-in with that account
 * preselected. A successful sign-in leads to an OAuth2 token from the system AccountManager, then
 * a profile lookup on a worker thread, then addAccount, which fills in the Account and hands it to
 * ProviderConnectionTestCommand with AddAccountCallback. Results of the launched screens come back
 * through onActivityResult, keyed by the request codes below, and a recoverable auth error sends
 * the user to Google's recovery screen before the step is retried.
 */
package net.daum.android.solmail.activity.account;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.GoogleAccount;
import net.daum.android.solmail.account.GoogleAccountHelper;
import net.daum.android.solmail.command.ProviderConnectionTestCommand;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.AccountPreset;
import net.daum.android.solmail.permission.PermissionHelper;
import net.daum.android.solmail.permission.PermissionListener;
import net.daum.android.solmail.util.FontUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;
import net.daum.android.solmail.widget.LoadingDialog;
import net.daum.android.solmail.widget.MailLayoutInflater;
import net.daum.android.solmail.widget.MailSnackbar;
import net.daum.android.solmail.widget.MailToast;
import net.daum.mail.MailSecurity;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GoogleLoginActivity extends BaseAccountActivity implements View.OnClickListener {
    /**
     * Intent extras: a serialized Account to re-authenticate, absent for a new registration, and
     * an AccountPreset used when building a new account.
     */
    public static final String ARG_ACCOUNT = "account";
    public static final String ARG_PRESET = "preset";
    static final String TAG = "GoogleLoginActivity";

    /**
     * Request codes for startActivityForResult. onActivityResult branches on all of them except
     * REQUEST_CODE_ADD_ACCOUNT, whose result only resets the shared flags; after that screen the
     * lists are refreshed from onStart instead.
     */
    private static final int REQUEST_CODE_RESOLUTION = 5001;
    private static final int REQUEST_CODE_RECOVERY = 5002;
    private static final int REQUEST_CODE_PLAY_SERVICES_ERROR = 5003;
    private static final int REQUEST_CODE_ADD_ACCOUNT = 5004;
    private static final int REQUEST_CODE_RECOVERY_FROM_AUTH = 5005;

    @BindView(R.id.layout_available_account)
    LinearLayout mLayoutAvailableAccount;

    @BindView(R.id.layout_connected_account)
    LinearLayout mLayoutConntectAccount;

    /**
     * The Android system AccountManager, used to list device Google accounts and to get their
     * tokens; the app's own AccountManager is always written with its full package name in this
     * class.
     */
    private AccountManager accountManager;
    private AccountPreset preset;


    /**
     * Rebuilt by loadAccounts on each call. The first holds emails of the app's Gmail accounts and
     * the second holds device Google accounts not yet registered; both are sorted before the views
     * are drawn.
     */
    private List<String> connectedEmails = new ArrayList<>();
    private List<String> availableEmails = new ArrayList<>();

    /**
     * Set when a list row starts sign-in so that a second tap is ignored; cleared in
     * onActivityResult whatever the request code.
     */
    private boolean authInProgress = false;

    private GoogleApiClient apiClient;
    /**
     * Last sign-in result, kept so that REQUEST_CODE_RECOVERY can replay it after the user
     * resolves a recoverable token error.
     */
    private GoogleSignInResult signInResult;
    /**
     * Null for a new registration; otherwise the existing account being re-authenticated, which
     * changes the branches taken in handleSignInResult and addAccount.
     */
    private Account account;

    // 서버 인증 코드 요청용 웹 클라이언트 ID
    private static final String WEB_CLIENT_ID = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";

    Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_google_login);
        // Fills the two list layouts and wires the add button to onClick; the Unbinder is released
        // in onDestroy.
        unbinder = ButterKnife.bind(this);

        Intent intent = getIntent();
        account = (Account) intent.getSerializableExtra(ARG_ACCOUNT);
        preset = (AccountPreset) intent.getSerializableExtra(ARG_PRESET);

        accountManager = AccountManager.get(this);

        setStatusBarStyleLight(true);

        // 구글 플레이서비스 유효성 체크
        boolean googlePlayServiceOk = true;
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        // Any result other than SUCCESS stops the flow. A resolvable error shows Google's dialog,
        // and both its REQUEST_CODE_PLAY_SERVICES_ERROR result and its cancel finish the activity;
        // an unresolvable error finishes the activity at once.
        final int resultCode = availability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {

            if (availability.isUserResolvableError(resultCode)) {
                Dialog dialog = availability.getErrorDialog(this, resultCode, REQUEST_CODE_PLAY_SERVICES_ERROR);
                dialog.setOnCancelListener(this::onCancelDialog);
                dialog.show();
            } else {
                finish();
            }

            googlePlayServiceOk = false;

        }

        if (googlePlayServiceOk) {
            //Permission 얻기
            PermissionHelper permissionHelper = new PermissionHelper(this);
            permissionHelper.clean();
            permissionHelper.addPermissionListener(new PermissionListener() {
                @Override
                public void onPermissionGrant() {
                    // On grant the lists are loaded. In re-authentication mode sign-in also starts
                    // straight away with the account's email, without waiting for a tap.
                    reverseTransition();

                    if (account != null)
                        startGoogleSignIn(account.getEmail());
                }

                @Override
                public void onPermissionDeny(List<String> deniedPermissions) {
                    finish();
                }
            }).addPermission(Manifest.permission.GET_ACCOUNTS).validate();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtils.d(TAG, "onActivityResult requestCode:" + requestCode + " " +
                    "resultCode:" + resultCode + " data:" + data);

        if (requestCode == REQUEST_CODE_RESOLUTION) {
            // The parsed result is saved so that REQUEST_CODE_RECOVERY can run it again later.
            signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(signInResult);
        } else if (requestCode == REQUEST_CODE_RECOVERY) {
            // Return from the recovery screen launched in handleSignInResult; replaying the saved
            // result requests the token again.
            handleSignInResult(signInResult);
        } else if (requestCode == REQUEST_CODE_PLAY_SERVICES_ERROR) {
            finish();
        } else if (requestCode == REQUEST_CODE_RECOVERY_FROM_AUTH) {
            // Return from the recovery screen posted by loadAccounts; after 1000 ms on the
            // application handler the lists are reloaded and sign-in restarts.
            MailApplication.getInstance().getApplicationHandler()
                .postDelayed(this::refreshAndSignIn, 1000);
        }

        // Reset for every request code, including REQUEST_CODE_ADD_ACCOUNT, so list taps work
        // again and the MailApplication flag set before each launch is cleared.
        authInProgress = false;
        MailApplication.getInstance().setIgnorePasswordTemporary(false);
    }

    // 재인증을 다시 처리한다.
    private void refreshAndSignIn() {
        // Same steps as the permission-grant path: reload the lists, and sign in again only in
        // re-authentication mode.
        reverseTransition();

        if (account != null)
            startGoogleSignIn(account.getEmail());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns off the transition animation whenever the screen resumes.
        overridePendingTransition(R.anim.none, R.anim.none);
    }

    /**
     * Set by the add account button so that coming back from the system screen reloads the lists
     * in onStart.
     */
    boolean pendingAccountRefresh = false;

    @Override
    public void onStart() {
        super.onStart();
        if (pendingAccountRefresh) {
            reverseTransition();
            pendingAccountRefresh = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The MailApplication flag is cleared here as well, because onActivityResult is not
        // reached if the activity is destroyed first.
        MailApplication.getInstance().setIgnorePasswordTemporary(false);

        if (unbinder != null) {
            unbinder.unbind();
        }
    }


    /**
     * 계정 추가 버튼 클릭 처리
     */
    @OnClick(R.id.btn_google_add_account) @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_google_add_account) {
            // Set before the launch so that onStart refreshes the lists whether or not a result
            // comes back.
            pendingAccountRefresh = true;
            Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
            // Limits the system add account screen to Google accounts.
            intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] { "com.google" });

            // If no app handles the settings action, Google sign-in opens with no preselected
            // account instead.
            if (intent.resolveActivity(getPackageManager()) != null) {
                MailApplication.getInstance().setIgnorePasswordTemporary(true);
                startActivityForResult(intent, REQUEST_CODE_ADD_ACCOUNT);
            } else {
                startGoogleSignIn((String) null);
            }
        }
    }

    /**
     * 구글 계정 목록을 가져오는 함수
     */
    private void loadAccounts(@NonNull Runnable callback) {

        // Cleared up front and refilled only in onNext.
        connectedEmails.clear();
        availableEmails.clear();

        final Observable<android.accounts.Account[]> observable =
                Observable.create(this::fetchGoogleAccounts);
        // fetchGoogleAccounts runs on the mail thread pool, and its result is delivered on the
        // main thread, where the views can be changed.
        observable.subscribeOn(Schedulers.from(MailThreadPool.getPool()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<android.accounts.Account[]>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        LogUtils.exception(throwable);

                        // Only UserRecoverableAuthException is acted on; other errors are only
                        // logged.
                        if(throwable instanceof UserRecoverableAuthException) {
                            Intent recoveryIntent =
                                    ((UserRecoverableAuthException)throwable).getIntent();
                            // One runnable is reused, and any copy still queued is removed before
                            // posting, so at most one recovery launch is queued at a time.
                            if( authRecoveryRunnable == null ) {
                                authRecoveryRunnable = new AuthRecoveryRunnable(recoveryIntent);
                            } else {
                                authRecoveryRunnable.intent = recoveryIntent;
                            }
                            LogUtils.e(TAG, "on Exception here");
                            MailApplication.getInstance().getApplicationHandler()
                                    .removeCallbacks(authRecoveryRunnable);
                            MailApplication.getInstance().getApplicationHandler()
                                    .post(authRecoveryRunnable);
                        }
                    }

                    @Override
                    public void onNext(android.accounts.Account[] googleAccounts) {

                        // Keyed by account name, so duplicate names on the device collapse into
                        // one entry.
                        Map<String, android.accounts.Account> availableAccounts = new HashMap<>();

                        if (googleAccounts != null && googleAccounts.length > 0) {
                            for (android.accounts.Account gAccount : googleAccounts) {
                                availableAccounts.put(gAccount.name, gAccount);
                            }
                        }

                        List<Account> accounts = net.daum.android.solmail.account.AccountManager.getInstance().getAccounts();
                        // Example: device accounts named a and b, with the app holding Gmail
                        // account b, give connectedEmails [b] and availableEmails [a]. A Gmail
                        // account that is not on the device still counts as connected.
                        for (Account account : accounts) {
                            if (account.isGmail()) {
                                connectedEmails.add(account.getEmail());

                                if (availableAccounts.containsKey(account.getEmail())
                                    )
                                    availableAccounts.remove(account.getEmail());

                            }
                        }

                        for (android.accounts.Account item : availableAccounts.values()) {
                            availableEmails.add(item.name);
                        }

                        Collections.sort(connectedEmails);
                        Collections.sort(availableEmails);

                        // The callback runs only after both lists are sorted; reverseTransition
                        // passes updateAccountViews.
                        callback.run();
                    }
                });
    }

    private void fetchGoogleAccounts(rx.Subscriber<? super android.accounts.Account[]> subscriber) {
        // From API 26 the access request runs first. Its errors, such as the
        // UserRecoverableAuthException handled in loadAccounts, go to onError, and no account
        // array is emitted.
        if (Build.VERSION.SDK_INT >= 26) {
                // api 26 이상부터는 requestGoogleAccountsAccess가 필요합니다.
            try {
                LogUtils.v(TAG, "requestGoogleAccountsAccess");
                GoogleAuthUtil.requestGoogleAccountsAccess(this);
            } catch (GoogleAuthException e) {
                subscriber.onError(e);
                return;
            } catch (IOException e) {
                subscriber.onError(e);
                return;
            }
        }

        subscriber.onNext(this.accountManager.getAccountsByType("com.google"));
        subscriber.onCompleted();
    }


    /**
     * List View 에 계정 목록을 추가하는 함수
     */
    private void addAccountItem(ViewGroup viewGroup, String email, boolean isConnected, View.OnClickListener listener) {
        View itemView = MailLayoutInflater.inflate(this,
                R.layout.google_account_item_view, viewGroup, false);
        // The connected label is hidden on rows for available accounts.
        if (!isConnected) {
            itemView.findViewById(R.id.google_account_item_connected_label)
                    .setVisibility(View.GONE);
        }
        TextView textView = itemView.findViewById(R.id.google_account_item_name);
        textView.setText(email);
        FontUtils.applyFakeBold(textView, true);

        // Only clickable rows store their email in the tag, which onAccountItemClick reads back.
        if (null != listener) {
            itemView.setTag(email);
            itemView.setOnClickListener(listener);
        }

        viewGroup.addView(itemView);
    }

    /**
     * 계정 목록을 다시 읽어 화면을 갱신한다.
     */
    private void reverseTransition() {
        loadAccounts(this::updateAccountViews);
    }

    private void updateAccountViews() {

        // Each section is emptied first and shows a single placeholder row when its list is empty;
        // only rows for available accounts get a click listener.
        mLayoutConntectAccount.removeAllViews();
        if (connectedEmails.size() == 0) {
            View itemView = MailLayoutInflater.inflate(this,
                    R.layout.google_account_item_empty_view, mLayoutConntectAccount, false);
            TextView textView = itemView.findViewById(R.id.google_account_item_name);
            textView.setText(R.string.account_google_no_connected_account);
            mLayoutConntectAccount.addView(itemView);
        } else {
            for (String connectedAccount : connectedEmails) {
                addAccountItem(mLayoutConntectAccount, connectedAccount, true, null);
            }
        }

        mLayoutAvailableAccount.removeAllViews();
        if (availableEmails.size() == 0) {
            View itemView = MailLayoutInflater.inflate(this,
                    R.layout.google_account_item_empty_view, mLayoutAvailableAccount, false);
            TextView textView = itemView.findViewById(R.id.google_account_item_name);
            textView.setText(R.string.account_google_no_available_account);
            mLayoutAvailableAccount.addView(itemView);
        } else {
            for (String availableAccount : availableEmails) {
                addAccountItem(mLayoutAvailableAccount, availableAccount, false, view -> onAccountItemClick(view));
            }
        }
    }

    private void onAccountItemClick(View view) {
        // A second tap while sign-in is open does nothing; the flag is cleared in
        // onActivityResult.
        if (!authInProgress) {
            authInProgress = true;
            String email = (String) view.getTag();
            startGoogleSignIn(email);
        }
    }

    private void onCancelDialog(DialogInterface dialog) {
        finish();
    }

    /**
     * 구글의 로그인 화면 띄우는 함수
     *
     * @param selectedEmail 구글 계정
     */
    private void startGoogleSignIn(String selectedEmail) {
        // Requests the full mail access scope, email, profile and a server auth code.
        GoogleSignInOptions.Builder gsoBuilder =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://mail.google.com/"))
                .requestEmail()
                .requestProfile()
                .requestServerAuthCode(WEB_CLIENT_ID);

        // 기본 아이디 설정
        if (!TextUtils.isEmpty(selectedEmail)) {
            // A null or empty email leaves the choice to Google's account picker.
            gsoBuilder.setAccountName(selectedEmail);
        }

        try {
            // enableAutoManage ties a client to this activity, so the previous client is released
            // before a new one is built on each sign-in.
            if (apiClient != null) {
                apiClient.stopAutoManage(this);
            }
            apiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, GoogleLoginActivity::logConnectionFailure)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gsoBuilder.build())
                    .build();
        } catch ( Exception e ) {
            // Errors while building are only reported; the code still goes on to request the
            // sign-in intent.
            LogUtils.makeCrashReport(TAG, e.getMessage(), e);
        }

        Intent signIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
        // The MailApplication flag stays set while Google's screen is open and is cleared in
        // onActivityResult.
        MailApplication.getInstance().setIgnorePasswordTemporary(true);
        startActivityForResult(signIntent, REQUEST_CODE_RESOLUTION);
    }

    /**
     * Only logs; a failed connection does not stop the flow here.
     */
    private static void logConnectionFailure(ConnectionResult connectionResult) {

        LogUtils.e(TAG,
                "onConnectionFailed" + "    " + "connectionResult  :" +
                        connectionResult.getErrorMessage());
    }

    private void updateSystemUi() {
        try {
            // Signs the Google client out; any exception is logged and dropped, so callers can run
            // this on every exit path.
            Auth.GoogleSignInApi.signOut(apiClient);
        } catch (Exception e) {
            LogUtils.w(e.getMessage());
        }
    }

    /**
     * Shared exit path: signs the Google client out, then closes the activity. Used by
     * AddAccountCallback and by the duplicate, missing-account, null and mismatch branches in this
     * class.
     */
    void setTransparentStatusBar() {
        updateSystemUi();
        finish();
    }

    private void handleSignInResult(GoogleSignInResult googleSignInResult) {
        LogUtils.d(TAG, "handleSignInResult Result : " + googleSignInResult.isSuccess() +
                    ", " + googleSignInResult.getStatus());
        // Stays false on every path that does not start the token request, so that the loading
        // dialog is hidden at the end.
        boolean successful = false;

        if (googleSignInResult.isSuccess()) {
            GoogleSignInAccount account = googleSignInResult.getSignInAccount();

            LogUtils.d(TAG, "[handleSignInResult] token:" + LogUtils.getTokenLog(account.getIdToken())
                + " email:" +
                    account.getEmail() + " getId:" + account.getId() +
                    " authcode:" + LogUtils.getTokenLog(account.getServerAuthCode()) +
                    " accountName:" + account.getAccount().name);

            // 등록에서 구글 신규 계정이 이미 등록되어 있는 경우 종료 처리
            if (this.account == null) {
                if (net.daum.android.solmail.account.AccountManager.getInstance().isExists(account.getEmail())) {
                    MailSnackbar.getInstance().lazySnackbar(
                            account.getAccount().name +
                                    getString(R.string.account_duplicate_message_finish),
                            null, 0, null);
                    setTransparentStatusBar();
                    LoadingDialog.hideLoading();
                    return;
                }
            }

            successful = true;
            // The loading dialog stays up across the token and profile requests; it is hidden on
            // the error paths that follow.
            LoadingDialog.showLoading(this);

            // Pipeline: requestAuthToken emits the access token from the system AccountManager
            // callback, concatMap passes it to fetchGoogleAccountInfo on the thread pool, and the
            // resulting GoogleAccount reaches addAccount on the main thread.
            final Observable<String> tokenObservable =
                    Observable.create(subscriber -> this.requestAuthToken(account, subscriber));
            final Observable<GoogleAccount> accountObservable =
                    tokenObservable.concatMap(
                            GoogleLoginActivity::fetchGoogleAccountInfo);

            accountObservable.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber<GoogleAccount>() {
                        @Override
                        public void onCompleted() {
                            // Signs out after completion whether or not the account was added.
                            updateSystemUi();
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            updateSystemUi();
                            LogUtils.exception(throwable);

                            // A recoverable token error opens Google's consent or recovery screen,
                            // and its REQUEST_CODE_RECOVERY result replays signInResult. Any other
                            // error closes the screen.
                            if(throwable instanceof UserRecoverableAuthException) {
                                MailApplication.getInstance().setIgnorePasswordTemporary(true);
                                startActivityForResult(
                                        ((UserRecoverableAuthException)throwable).getIntent(),
                                        REQUEST_CODE_RECOVERY);
                            } else {
                                LoadingDialog.hideLoading();
                                finish();
                            }
                        }

                        @Override
                        public void onNext(GoogleAccount googleAccount) {
                            addAccount(googleAccount);
                        }
                    });

        } else {
            // In re-authentication mode a failed sign-in checks the account against the device's
            // Google accounts. If its email is no longer there, the user is told to delete and
            // re-add the account and the screen closes.
            if (this.account != null) {
                boolean isOk = false;
                android.accounts.Account[] accounts = accountManager.getAccountsByType("com.google");
                for (android.accounts.Account rowAccount : accounts) {
                    if (rowAccount.name.equals(this.account.getEmail())) {
                        isOk = true;
                    }
                }

                if (!isOk) {
                    // 삭제후 계정등록해주세요.
                    MailSnackbar.getInstance().lazySnackbar(
                            getString(R.string.error_auth_account_delete_and_register_message),
                            null, 1, null);
                    setTransparentStatusBar();
                    return;
                }
            }

            // Otherwise a short toast is shown and the screen stays open for another try.
            MailToast.makeText(getApplicationContext(),
                    getString(R.string.error_auth_account_simple_message), Toast.LENGTH_SHORT).show();
        }

        if (!successful) {
            LoadingDialog.hideLoading();
        }

    }

     /**
     * 인증토큰 요청
     */
    private void requestAuthToken(final GoogleSignInAccount signInAccount,
                                             final rx.Subscriber subscriber) {
        try {
            AccountManager accountManager = AccountManager.get(this);
            Bundle options = null;
            // With an Activity passed, getAuthToken shows any needed prompt itself, and with a
            // null handler the callback runs on the main thread. The token type asks for the full
            // mail scope plus email and profile, in the oauth2: form.
            accountManager
                    .getAuthToken(signInAccount.getAccount(),
                            "oauth2:https://mail.google.com/ email profile",
                             options, this,
                            (future) -> extractAuthToken(subscriber, future),
                            null);
        } catch (Exception e) {
            subscriber.onError(e);
        }

    }

    private static void extractAuthToken( rx.Subscriber subscriber,
            AccountManagerFuture future) {
        try {
            // getResult does not block here, because the callback fires only once the request is
            // done; the token is read from the authtoken key of the returned Bundle.
            Bundle bundle = (Bundle) future.getResult();
            String token = bundle.getString("authtoken");
            subscriber.onNext(token);
        } catch (OperationCanceledException e) {
            subscriber.onError(e);
        } catch (Exception e) {
            subscriber.onError(e);
        } finally {
            subscriber.onCompleted();
        }
    }

    private static Observable<GoogleAccount> fetchGoogleAccountInfo(String token) {

        final Observable<GoogleAccount> fetchObservable = Observable.create(
            subscriber -> GoogleLoginActivity.fetchAccountInfo(token, subscriber));

        // subscribeOn moves the profile request off the main thread and onto the mail thread pool.
        return fetchObservable.subscribeOn(Schedulers.from(MailThreadPool.getPool()));
    }

    /**
     * 인증토큰을 이용해서 구글 계정의 상세정보 구하는 함수
     *
     * @param token GoogleLoginActivity.requestAuthToken 에서 구함.
     */
    private static void fetchAccountInfo(String token, rx.Subscriber<? super GoogleAccount> subscriber) {
        try {
            LogUtils.d(TAG, "token=" + LogUtils.getTokenLog(token));

            // An empty token emits null, which addAccount reports as an auth error before closing
            // the screen.
            if (!TextUtils.isEmpty(token)) {
                GoogleAccount googleAccount = new GoogleAccount();
                GoogleAccount.Auth googleAccountAuth = new GoogleAccount.Auth();
                googleAccountAuth.setAccessToken(token);

                // 구글 계정 정보 가져오기
                GoogleAccount.Info googleAccountInfo =
                        GoogleAccountHelper.getGoogleInfoWithApi(token);

                googleAccount.setAuth(googleAccountAuth);
                googleAccount.setInfo(googleAccountInfo);
                subscriber.onNext(googleAccount);
            } else {
                subscriber.onNext(null);
            }

        } catch (Exception e) {
            // Any exception, including one from the profile lookup, goes to the onError of the
            // subscriber in handleSignInResult.
            subscriber.onError(e);
        } finally {
            subscriber.onCompleted();
        }
    }

    private void addAccount(GoogleAccount googleAccount) {
        if (googleAccount == null) {
            LogUtils.e(TAG, "Google auth is null");
            MailSnackbar.getInstance().lazySnackbar(
                    getString(R.string.error_auth_account_simple_message),
                    null, 1, null);
            setTransparentStatusBar();
            LoadingDialog.hideLoading();
            return;
        }

        // 재인증 용도로 사용
        if (this.account != null) {
            // Re-authentication proceeds only when the account's incoming user id equals the email
            // Google returned, so a different Google account cannot overwrite it.
            String incomingId = account.getIncomingUserid();
            if (incomingId.equals(googleAccount.getInfo().getEmail())) {
                Account account = this.account;
                // Both incoming mail and SMTP switch to OAUTH2 with the access token as the
                // password, and SMTP is set to port 587.
                account.setToken(googleAccount.getAuth().getRefreshToken());
                account.setIncomingPassword(googleAccount.getAuth().getAccessToken());
                account.setSmtpPassword(googleAccount.getAuth().getAccessToken());
                account.setIncomingSecurity(MailSecurity.OAUTH2.getValue());
                account.setSmtpSecurity(MailSecurity.OAUTH2.getValue());
                account.setSmtpPort(587);

                // The connection test with these settings decides, in AddAccountCallback, whether
                // the account is saved.
                ProviderConnectionTestCommand command = new ProviderConnectionTestCommand(this);
                command.setParams(account, true ,true)
                        .setCallback(new AddAccountCallback(this, account))
                        .execute(GoogleLoginActivity.this);
            } else {
                LogUtils.e(TAG, "Google Account not matched");
                MailSnackbar.getInstance().lazySnackbar(
                        getString(R.string.error_auth_account_simple_message),
                        null, 1, null);
                setTransparentStatusBar();
                LoadingDialog.hideLoading();
            }
            // Re-authentication never falls through to creating a new account.
            return;
        }

        // New registration: the account is built from the Google data and the preset. It is tested
        // only if its email is not already registered; otherwise nothing further happens here.
        Account account = net.daum.android.solmail.account.AccountManager.
                makeAccountByGoogleAccount(getApplicationContext(), googleAccount, preset);

        if (!net.daum.android.solmail.account.AccountManager.getInstance().isExists(account.getEmail())) {
            ProviderConnectionTestCommand command = new ProviderConnectionTestCommand(this);
            command.setParams(account, true ,true)
                    .setCallback(new AddAccountCallback(this, account))
                    .execute(GoogleLoginActivity.this);
        }
    }


    @Override
    public void finish() {
        super.finish();
        // Closes without a transition animation.
        overridePendingTransition(0, 0);
    }

    /**
     * Holds the latest recovery intent from loadAccounts; when posted to the application handler,
     * it launches that intent for REQUEST_CODE_RECOVERY_FROM_AUTH.
     */
    final class AuthRecoveryRunnable implements Runnable {
        Intent intent;

        public AuthRecoveryRunnable(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void run() {
            startActivityForResult(intent, REQUEST_CODE_RECOVERY_FROM_AUTH);
        }
    }

    /**
     * Created on the first recoverable error and reused after that.
     */
    AuthRecoveryRunnable authRecoveryRunnable;
}
