/*
 * Adds a Google mail account, or re-authenticates an existing one, using Google Sign-In and an
 * OAuth2 access token. onCreate checks Play services and the GET_ACCOUNTS permission, then either
 * opens the add-account settings or calls startGoogleAuth, whose sign-in intent comes back to
 * onActivityResult. handleSignInResult checks the signed-in account, calls fetchGoogleAccount to
 * get a token and profile on a pool thread, and runs ProviderConnectionTestCommand on the
 * resulting Account. If the test passes, the account is added or saved and the activity finishes
 * with a result. The fields account, preset, signInResult and apiClient carry state between these
 * callbacks.
 */
package net.daum.android.solmail.activity.account;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import net.daum.android.solmail.BaseFragmentActivity;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.account.GoogleAccount;
import net.daum.android.solmail.account.GoogleAccountHelper;
import net.daum.android.solmail.command.ProviderConnectionTestCommand;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.AccountPreset;
import net.daum.android.solmail.permission.PermissionHelper;
import net.daum.android.solmail.permission.SPermissionListener;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;
import net.daum.android.solmail.widget.DefaultLoadingView;
import net.daum.mail.MailSecurity;

/**
 * 구글 계정 인증 액티비티
 */
public class GoogleWebAuthOldActivity extends BaseFragmentActivity {

    /** Google Sign-In. **/
    GoogleApiClient apiClient;

    /** Arguments.  **/
    static public final String ARG_ACCOUNT = "account";
    /**
     * Intent extra holding the preset that makeAccountByGoogleAccount uses when a new account is
     * created; ARG_ACCOUNT holds the account to re-authenticate.
     */
    static public final String ARG_PRESET = "preset";
    /**
     * Null means a new account is being added; non-null means an existing account is
     * re-authenticated. This choice decides the duplicate check, the email match check, and
     * whether the account is added or saved.
     */
    private Account account;
    private AccountPreset preset;

    /** 구글 계정 서버 인증을 진행할 때, 연결에 성공하면 전달되는 구글 계정 정보. **/
    private GoogleSignInResult signInResult;

    /** The loading view. **/
    private DefaultLoadingView loadingView;

    /**
     * Reads the extras, then starts sign-in only when Play services report SUCCESS; every other
     * status either shows the error dialog or finishes the activity.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_web_loading);
        loadingView = (DefaultLoadingView) findViewById(R.id.loading_view);

        Intent intent = getIntent();
        account = (Account) intent.getSerializableExtra(ARG_ACCOUNT);
        preset = (AccountPreset) intent.getSerializableExtra(ARG_PRESET);

        // 구글 플레이서비스를 체크한다.
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        boolean available = false;
        int status = apiAvailability.isGooglePlayServicesAvailable(this);
        if (status == ConnectionResult.SUCCESS) {
            available = true;
        } else {
            // A user-resolvable status shows the Play services dialog under request code 1002, and
            // onActivityResult finishes the activity when it returns, so sign-in is not started in
            // this run.
            if (apiAvailability.isUserResolvableError(status)) {
                apiAvailability.getErrorDialog(GoogleWebAuthOldActivity.this, status, 1002).show();
            } else {
                finish();
            }
        }

        if (available) {
            // For an existing account its email is preselected, so the device account check below
            // is skipped.
            if (account != null) {
                startGoogleAuth(account.getEmail());
            } else {
                // 권한 체크
                PermissionHelper permissionHelper = new PermissionHelper(this);
                permissionHelper.clean();
                permissionHelper.addPermissionListener(new SPermissionListener() {
                    @Override
                    public void onGranted(final List<String> permissions) {
                        android.accounts.Account[] googleAccounts = android.accounts.AccountManager
                                .get(GoogleWebAuthOldActivity.this).getAccountsByType("com.google");
                        // With no "com.google" account on the device, the settings screen is
                        // opened; its result (1003) finishes the activity, so the user has to
                        // start again.
                        if (googleAccounts.length == 0) {
                            startAddAccountSettings();
                        } else {
                            // A null email leaves the account choice to the sign-in screen.
                            startGoogleAuth(null);
                        }
                    }
                    @Override
                    public void onCanceled() {
                        // Denying the permission ends the flow.
                        finish();
                    }
                }).addPermission(Manifest.permission.GET_ACCOUNTS).validate();
            }
        }
    }

    /**
     * 구글 계정 추가 설정 화면을 연다.
     */
    private void startAddAccountSettings() {
        Intent intent = new Intent("android.settings.ADD_ACCOUNT_SETTINGS").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Limits the add-account screen to the Google account type.
        intent.putExtra("account_types", new String[]{"com.google"});
        startActivityForResult(intent, 1003);
    }

    /**
     * 구글 로그인 인증을 시작한다.
     * @param email 이메일 주소
     */
    private void startGoogleAuth(String email) {
        // 구글 로그인 옵션 설정.
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestScopes(new Scope("https://mail.google.com/"))
        .requestEmail()
        .requestProfile()
        .requestServerAuthCode("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com");
        // An empty or null email leaves the account unselected.
        if (!TextUtils.isEmpty(email)) {
            builder.setAccountName(email);
        }
        GoogleSignInOptions signin = builder.build();

        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle;
        // connection failures are only logged.
        apiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                LogUtils.e("GoogleWebAuthOldActivity", "onConnectionFailed    connectionResult  :" + connectionResult.getErrorMessage());
            }
        }).addApi(Auth.GOOGLE_SIGN_IN_API, signin).build();

        // 권한 체크
        PermissionHelper permissionHelper = new PermissionHelper(this);
        // The permission is checked again here because the existing-account path reaches this
        // method without the check in onCreate.
        permissionHelper.clean();
        permissionHelper.addPermissionListener(new SPermissionListener() {
            @Override
            public void onGranted(final List<String> permissions) {
                // The result of this intent comes back to onActivityResult under request code
                // 1000.
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
                startActivityForResult(signInIntent, 1000);
            }

            @Override
            public void onCanceled() {
                finish();
            }
        }).addPermission(Manifest.permission.GET_ACCOUNTS).validate();
    }

    /**
     * Shows loading.
     */
    final void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation();
    }

    /**
     * Hides loading.
     */
    final void hideLoading() {
        loadingView.stopAnimation();
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes: 1000 is the sign-in screen, 1001 is the recovery screen started from
        // fetchGoogleAccount, 1002 is the Play services dialog, and 1003 is the add-account
        // settings. resultCode is not checked on any path.
        if (requestCode == 1000) {
            // 서버와 연동하였다.
            signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // The result is kept in signInResult so that a 1001 return can run the same handling
            // again without a new sign-in.
            handleSignInResult(signInResult);
        } else if (requestCode == 1001) {
            // 연동한 사용자 계정으로 다시 인증을 진행한다.
            handleSignInResult(signInResult);
        } else if (requestCode == 1002) {
            finish();
        } else if (requestCode == 1003) {
            finish();
        }
    }

    /**
     * Sign out and finish.
     */
    final void signOutAndFinish() {
        // Loading is hidden first because each failure path ends here, some of them after
        // showLoading.
        hideLoading();

        // A sign-out failure is only logged, so finish always runs.
        try {
            Auth.GoogleSignInApi.signOut(apiClient);
        } catch (Exception ex) {
            LogUtils.w(ex.getMessage());
        }
        apiClient = null;
        finish();
    }

    /**
     * 로그인한 계정을 체크한다.
     * @param result GoogleSignInResult
     */
    private void handleSignInResult(GoogleSignInResult result) {
        LogUtils.d("GoogleWebAuthOldActivity", "handleSignInResult Result : " + result.isSuccess() + ", " + result.getStatus());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            LogUtils.d("GoogleWebAuthOldActivity", "[handleSignInResult] email:" + acct.getEmail() + " getId:" + acct.getId());

            // 이미 존재하는 계정인지 체크
            if (this.account == null && AccountManager.getInstance().isExists(acct.getEmail())) {
                Toast.makeText(this, getString(R.string.account_duplicate_message_finish), Toast.LENGTH_SHORT).show();
                signOutAndFinish();
            } else {
                showLoading();
                // 사용자 정보를 가져온다.....
                GoogleAccount googleAccount = fetchGoogleAccount(acct);
                if (googleAccount != null) {

                    final Account makeAccount;
                    if (this.account != null) {
                        // 다른 계정으로 로그인했을 경우 알림을 한다.
                        if (!this.account.getIncomingUserid().equals(googleAccount.getInfo().getEmail())) {

                            LogUtils.e("GoogleWebAuthOldActivity", "Google Account not matched");
                            Toast.makeText(getApplicationContext(), R.string.error_auth_account_simple_message, Toast.LENGTH_SHORT).show();

                            signOutAndFinish();
                            return;
                        } else {
                            // 계정을 수정한다.
                            makeAccount = this.account;
                            makeAccount.setToken(googleAccount.getAuth().getRefreshToken());
                            // The access token serves as the password for both IMAP and SMTP, and
                            // both security settings switch to OAUTH2 so the token is sent as
                            // OAuth2 credentials.
                            makeAccount.setIncomingPassword(googleAccount.getAuth().getAccessToken());
                            makeAccount.setSmtpPassword(googleAccount.getAuth().getAccessToken());
                            makeAccount.setIncomingSecurity(MailSecurity.OAUTH2.getValue());
                            makeAccount.setSmtpSecurity(MailSecurity.OAUTH2.getValue());
                            makeAccount.setSmtpPort(587);
                        }
                    } else {
                        // A new account is built from the Google info and the preset passed in the
                        // intent.
                        makeAccount = AccountManager.makeAccountByGoogleAccount(getApplicationContext(), googleAccount, preset);
                    }

                    new ProviderConnectionTestCommand(this).setParams(makeAccount, true, true).setCallback(new ProviderConnectionTestCommand.Callback() {
                        @Override
                        public void onStart() {

                        }
                        @Override
                        public void onComplete(boolean success, String imapProviderType) {
                            LogUtils.d("GoogleWebAuthOldActivity", "[Account Add Finished!] success:" + success + " provider:" + imapProviderType);

                            // The account is stored only after the connection test succeeds. A new
                            // account goes through AccountManager.addAccount, and an existing one
                            // is updated with save.
                            if (success) {
                                // 테스트에 성공했으면, 계정을 저장한다.
                                if (account == null) {
                                    AccountManager accountManager = AccountManager.getInstance();
                                    accountManager.addAccount(makeAccount);
                                } else {
                                    makeAccount.save();
                                }

                                // 세팅 설정
                                Intent intent = new Intent();
                                intent.putExtra("result", true);
                                // -1 equals Activity.RESULT_OK; the caller also receives "result"
                                // set to true.
                                setResult(-1, intent);
                                finish();

                            } else {
                                // 테스트에 실패
                                AlertDialog dialog = new AlertDialog.Builder(GoogleWebAuthOldActivity.this).create();
                                final View dialogView = getLayoutInflater().inflate(R.layout.dialog_title, null);
                                ((TextView) dialogView.findViewById(R.id.title)).setText(getString(R.string.error_cannot_using_permission_account));
                                dialog.setCustomTitle(dialogView);
                                // The dialog cannot be cancelled, so the OK button, which signs
                                // out and finishes, is its only exit.
                                dialog.setCancelable(false);
                                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        signOutAndFinish();
                                    }
                                });
                                dialog.show();
                            }
                        }
                    }).execute(this);

                } else {
                    LogUtils.e("GoogleWebAuthOldActivity", "Google auth is null");
                    Toast.makeText(getApplicationContext(), R.string.error_auth_account_simple_message, Toast.LENGTH_SHORT).show();

                    signOutAndFinish();
                }
            }
        } else {
            // 아직 동의를 안해서  이지만, 이전에 추가한 계정이었다면, 다시 추가하라고 메세지를 한다.
            if (this.account != null) {
                // Sign-in failed for an existing account, so the device accounts are searched for
                // its email to choose which message to show.
                final android.accounts.AccountManager googleAm = android.accounts.AccountManager.get(this);
                final android.accounts.Account[] accounts = googleAm.getAccountsByType("com.google");
                boolean isExists = false;
                for (android.accounts.Account deviceAccount : accounts) {
                    if (deviceAccount.name.equals(this.account.getEmail())) {
                        isExists = true;
                    }
                }

                // If the Google account is gone from the device, the user is told to delete and
                // register the account again instead of getting the generic error.
                if (!isExists) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_auth_account_delete_and_register_message), Toast.LENGTH_SHORT).show();
                    signOutAndFinish();
                    return;
                }
            }

            // The generic error covers both new accounts and existing accounts whose device
            // account is still present.
            Toast.makeText(getApplicationContext(), getString(R.string.error_auth_account_simple_message), Toast.LENGTH_SHORT).show();

            signOutAndFinish();
        }
    }

    /**
     * 구글 계정 정보를 가져온다.
     * @param signInAccount 로그인 정보
     * @return 구글 계정 정보
     */
    private GoogleAccount fetchGoogleAccount(final GoogleSignInAccount signInAccount) {
        // Runs on a pool thread because AccountManagerFuture.getResult blocks and may not be
        // called on the main thread.
        Callable<GoogleAccount> task = new Callable<GoogleAccount>() {
            @Override
            public GoogleAccount call() {
                try {
                    // 토큰 취득.
                    android.accounts.AccountManager accountManager = android.accounts.AccountManager.get(GoogleWebAuthOldActivity.this);
                    // Passing the activity lets AccountManager show the consent screen itself if
                    // the scope is not yet granted.
                    Bundle bundle = accountManager.getAuthToken(signInAccount.getAccount(), "oauth2:https://mail.google.com/ email profile", null, GoogleWebAuthOldActivity.this, null, null).getResult();
                    String token = bundle.getString(android.accounts.AccountManager.KEY_AUTHTOKEN);
                    LogUtils.v("GoogleWebAuthOldActivity", " 1 token received: " + (token != null));

                    // The first token may be a cached one that has already expired. Invalidating
                    // it forces the second request below to return a fresh token.
                    accountManager.invalidateAuthToken("com.google", token);

                    bundle = accountManager.getAuthToken(signInAccount.getAccount(), "oauth2:https://mail.google.com/ email profile", null, GoogleWebAuthOldActivity.this, null, null).getResult();
                    token = bundle.getString(android.accounts.AccountManager.KEY_AUTHTOKEN);
                    LogUtils.v("GoogleWebAuthOldActivity", " 2 token received: " + (token != null));

                    GoogleAccount googleAccount = new GoogleAccount();

                    GoogleAccount.Auth auth = new GoogleAccount.Auth();
                    auth.setAccessToken(token);
                    // Only an access token is obtained on this path, so the refresh token is set
                    // to an empty string.
                    auth.setRefreshToken("");

                    GoogleAccount.Info googleAccountInfo = null;

                    try {
                        // 새 api를 이용해서 얻어온다.
                        googleAccountInfo = GoogleAccountHelper.getGoogleInfoWithApi(token);
                    } catch (UserRecoverableAuthException authIntent) {
                        // Starts the recovery screen under request code 1001, whose return calls
                        // handleSignInResult again with the stored signInResult.
                        startActivityForResult(authIntent.getIntent(), 1001);
                        return null;
                    } catch (Exception e) {
                        // 실패하면 로그인 정보로 채운다.
                        googleAccountInfo = new GoogleAccount.Info();
                        googleAccountInfo.setEmail(signInAccount.getEmail());
                        googleAccountInfo.setName(signInAccount.getDisplayName());

                        LogUtils.w("GoogleWebAuthOldActivity", "getGoogleInfoWithApi fail", e);
                    }

                    // 계정 정보를 세팅한다.
                    googleAccount.setAuth(auth);
                    googleAccount.setInfo(googleAccountInfo);

                    return googleAccount;
                } catch (Exception e) {
                    // Any failure while getting the token, including a null bundle, makes the task
                    // return null.
                    LogUtils.w("GoogleWebAuthOldActivity", "error google auth", e);
                }
                return null;
            }
        };

        Future<GoogleAccount> future = MailThreadPool.getPool().submit(task);
        try {
            // A timeout after 15 seconds raises TimeoutException, which the last catch turns into
            // a null result.
            GoogleAccount googleAccount = future.get(15, TimeUnit.SECONDS);
            return googleAccount;
        } catch (InterruptedException e) {
            LogUtils.w("GoogleWebAuthOldActivity", "error google auth", e);
        } catch (ExecutionException e) {
            LogUtils.w("GoogleWebAuthOldActivity", "error google auth", e);
        } catch (Exception e) {
            LogUtils.w("GoogleWebAuthOldActivity", "error google auth", e);
        }

        return null;
    }

    @Override
    public void finish() {
        // Both transition arguments are 0, so the activity closes with no exit animation.
        super.finish();
        // 애니메이션 없이 종료한다.
        overridePendingTransition(0, 0);
    }

    /**
     * 뷰 홀더.
     */
    final class ViewHolder {
        /** 아이콘.  **/
        ImageView iconView;

        /** 타이틀.   **/
        TextView titleView;
    }
}
