/*
 * Gets and renews OAuth 2.0 access tokens for Google mail accounts, either through the Android
 * AccountManager or by calling Google's token endpoint directly. In the web sign-in path,
 * makeRequestTokenUrl builds the consent URL, and getGoogleAccountWithApi trades the returned code
 * for tokens through getAuthFromCode and then fetches the user's email and name.
 * refreshAccessToken uses the account's stored expiry time and auth fail count to decide whether a
 * new token is needed. Accounts with a stored refresh token renew through
 * refreshGoogleAuthWithApi, and the others through the AccountManager. A new token is written into
 * both the incoming and SMTP passwords and saved back through the app's AccountManager singleton.
 */
package net.daum.android.solmail.account;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import io.fabric.sdk.android.services.network.HttpRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.mail.AuthenticationFailedException;

import net.daum.android.solmail.http.HttpClientFactory;
import net.daum.android.solmail.util.CommonUtils;
import net.daum.android.solmail.util.LogUtils;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class GoogleAccountHelper {
    private static final String TAG = "GoogleAccountHelper";
    /**
     * Account type under which the Android AccountManager keeps Google accounts; it is used both
     * to look up the account and to invalidate its cached token.
     */
    public static final String ACCOUNT_TYPE_GOOGLE = "com.google";

    /**
     * Space-separated scopes: full mail access plus email and profile. AccountManager calls prefix
     * it with "oauth2:" to form the auth token type, while the web flow sends it as the scope
     * parameter.
     */
    public static final String SCOPE = "https://mail.google.com/ email profile";

    @Deprecated
    public static void getAuthTokenWithCallback(Activity activity, String email,
            AccountManagerCallback<Bundle> callback) {
        android.accounts.AccountManager accountManager = android.accounts.AccountManager.get(activity);
        // Asynchronous call: the result bundle is handed to callback instead of being returned.
        // Because no Activity is passed, a bundle that needs user consent carries an intent rather
        // than prompting.
        accountManager.getAuthToken(new Account(email, ACCOUNT_TYPE_GOOGLE),
                "oauth2:" + SCOPE, null, null, callback, null);
    }

    /**
     * Needs a stored refresh token (acc.getToken()), so null is rejected up front. Authenticator
     * failures are rewrapped as AuthenticatorException, while network or parse errors come back as
     * a plain Exception, which lets refreshAccessToken report them apart.
     */
    public static GoogleAccount.Auth getAccessToken(Context context, net.daum.android.solmail.model.Account acc)
            throws Exception {
        if (acc.getToken() == null) {
            throw new AuthenticatorException("No token");
        }
        try {
            return refreshGoogleAuthWithApi(acc.getToken());
        } catch (AuthenticatorException e) {
            throw new AuthenticatorException(e);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    //request/getAccountInfo
    public static GoogleAccount getGoogleAccountWithApi(String code) {
        // Stays null if either request fails; the error is reported rather than thrown, so callers
        // must check for null.
        GoogleAccount account = null;
        try {
            GoogleAccount.Auth auth = getAuthFromCode(code);
            // The fresh access token is used at once to read the email and name that go into the
            // returned account.
            GoogleAccount.Info google = getGoogleInfoWithApi(auth.getAccessToken());

            account = new GoogleAccount();
            account.setAuth(auth);
            account.setInfo(google);
        } catch (Exception e) {
            LogUtils.makeCrashReport(TAG, "getGoogleAccountWithApi", e);
        }
        return account;
    }

    //request/authToken
    private static GoogleAccount.Auth getAuthFromCode(String authCode) throws Exception {
        String tokenUrl = "https://accounts.google.com/o/oauth2/token";
        HttpRequest request = HttpRequest.post(tokenUrl);
        request.header("Content-Type", "application/x-www-form-urlencoded");
        request.form("code", authCode);
        request.form("client_id", "YOUR_CLIENT_ID.apps.googleusercontent.com");
        request.form("redirect_uri", "http://localhost");
        request.form("grant_type", "authorization_code");
        // code() sends the request and waits for the status; the body is read only afterwards.
        int statusCode = request.code();
        if (statusCode != 200 && statusCode != 304) {
            String result = request.body();
            throw new Exception("API call fail(result:" + result + ")");
        }
        String result = request.body();
        try {
            JSONObject jsonResult = new JSONObject(result);
            String accessToken = jsonResult.getString("access_token");
            String refreshToken = jsonResult.getString("refresh_token");
            String expireIn = jsonResult.getString("expires_in");

            GoogleAccount.Auth auth = new GoogleAccount.Auth();
            auth.setAccessToken(accessToken);
            auth.setRefreshToken(refreshToken);
            auth.setExpireIn(expireIn);
            return auth;
        } catch (Exception e) {
            throw e;
        }
    }

    //request/accessToken
    public static GoogleAccount.Auth refreshGoogleAuthWithApi(String refresh) throws Exception {
        OkHttpClient httpClient = HttpClientFactory.createOkHttp(true, false);
        FormBody family = new FormBody.Builder()
                .add("client_id", "YOUR_CLIENT_ID.apps.googleusercontent.com")
                .add("refresh_token", refresh)
                .add("grant_type", "refresh_token")
                .build();

        Request request = new Request.Builder()
                .url("https://accounts.google.com/o/oauth2/token")
                .header("Content-Type", "application/x-www-form-urlencoded")
                .post(family)
                .build();
        Response response = httpClient.newCall(request).execute();

        int statusCode = response.code();
        if (statusCode != 200 && statusCode != 304) {
            if (statusCode == 400) {
                try {
                    final String result = response.body().string();
                    JSONObject jsonResult = new JSONObject(result);
                    String error = jsonResult.getString("error");
                    // The throw is inside the try, and the catch rethrows it, so it reaches the
                    // caller. A 400 body with no "error" field throws JSONException instead.
                    throw new AuthenticatorException("There was an error processing the token (" + error + ")");
                } catch (Exception e) {
                    throw e;
                }
            } else {
                final String result = response.body().string();
                LogUtils.d(TAG, "API call fail (" + result + ")");
                throw new Exception("API call fail(result:" + result + ")");
            }
        }
        final String result = response.body().string();

        GoogleAccount.Auth auth;
        try {
            JSONObject jsonResult = new JSONObject(result);
            String accessToken = jsonResult.getString("access_token");
            String expireIn = jsonResult.getString("expires_in");

            auth = new GoogleAccount.Auth();
            auth.setAccessToken(accessToken);
            // Only the access token and expires_in are read from the response, so the caller's
            // refresh token is carried over for the next renewal.
            auth.setRefreshToken(refresh);
            auth.setExpireIn(expireIn);
        } catch (Exception e) {
            throw e;
        }
        response.close();
        return auth;
    }

    //request/info
    public static GoogleAccount.Info getGoogleInfoWithApi(String token) throws Exception {
        String url = "https://www.googleapis.com/oauth2/v2/userinfo";

        Map<String, String> query = new HashMap<>();
        query.put("access_token", token);
        query.put("fields", "email,name");

        url = HttpRequest.append(url, CommonUtils.encodeQuery(query));
        HttpRequest request = HttpRequest.get(url);
        int statusCode = request.code();
        if (statusCode != 200 && statusCode != 304) {
            String result = request.body();
            throw new Exception("API call fail(result:" + result + ")");
        }
        final String result = request.body();
        try {
            JSONObject jsonInfo = new JSONObject(result);
            String email = jsonInfo.getString("email");
            String name = jsonInfo.getString("name");

            GoogleAccount.Info info = new GoogleAccount.Info();
            info.setName(name);
            info.setEmail(email);
            return info;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Builds the browser consent URL. response_type=code makes Google redirect back with an
     * authorization code for getGoogleAccountWithApi, and access_type=offline requests the refresh
     * token that getAuthFromCode reads. login_hint is added only when email is non-null.
     */
    public static String makeRequestTokenUrl(String email) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https")
                .authority("accounts.google.com")
                .path("/o/oauth2/auth")
                .appendQueryParameter("client_id", "YOUR_CLIENT_ID.apps.googleusercontent.com")
                .appendQueryParameter("redirect_uri", "http://localhost")
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("scope", SCOPE)
                .appendQueryParameter("access_type", "offline");
        if (email != null) {
            uriBuilder.appendQueryParameter("login_hint", email);
        }
        return uriBuilder.build().toString();
    }

    /**
     * Non-forced refresh: the token is renewed only when the checks in the three-argument overload
     * find it due.
     */
    public static boolean refreshAccessToken(final Context context, net.daum.android.solmail.model.Account account)
            throws AuthenticationFailedException {
        return refreshAccessToken(context, account, false);
    }

    /**
     * Returns true only when a new non-empty token was stored. An empty getToken() means there is
     * no refresh token, so the token comes from the Android AccountManager; otherwise the token
     * endpoint is called. Failures are logged rather than thrown, so false means either not due or
     * failed.
     */
    public static boolean refreshAccessToken(final Context context, net.daum.android.solmail.model.Account account,
            boolean forceUpdate) throws AuthenticationFailedException {
        boolean isRefresh = false;
        if (TextUtils.isEmpty(account.getToken())) {
            long currentRefreshTime = System.currentTimeMillis();
            long expireTime = account.getSettings().getTokenExpireTime();
            account.refresh(context);

            // Refresh when forced, when within five minutes (300,000 ms) of expiry, or when the
            // fail count is 1 or 2. Example: expiry at 10:00, now 9:56, and 9:56 + 5 min = 10:01
            // >= 10:00, so refresh. At 9:54 it is 9:59 < 10:00, so skip unless forced or failing.
            // A fail count of 3 or more no longer triggers this path.
            if (forceUpdate || currentRefreshTime + (1000 * 60 * 5) >= expireTime ||
                    (account.getSettings().getAuthFailCount() > 0 && account.getSettings().getAuthFailCount() < 3)) {
                LogUtils.i(TAG, account.getEmail() + " refresh Token failCount:" + account.getSettings().getAuthFailCount() + " updateForce:" + forceUpdate + " expire time gap:" + (expireTime - currentRefreshTime));

                android.accounts.AccountManager accountManager = android.accounts.AccountManager.get(context);
                // The current token, kept as the incoming password, is invalidated first;
                // otherwise getAuthToken would hand back the same cached value.
                accountManager.invalidateAuthToken(ACCOUNT_TYPE_GOOGLE, account.getIncomingPassword());

                try {
                    accountManager =  android.accounts.AccountManager.get(context);
                    // getResult() blocks until the AccountManager answers, so this path must not
                    // run on the main thread.
                    Bundle bundle = accountManager.getAuthToken(
                            new Account(account.getEmail(), ACCOUNT_TYPE_GOOGLE), "oauth2:" + SCOPE, null, null, null, null).getResult();
                    String authToken = bundle.getString(android.accounts.AccountManager.KEY_AUTHTOKEN);
                    if (!TextUtils.isEmpty(authToken)) {
                        account.setIncomingPassword(authToken);
                        account.setSmtpPassword(authToken);
                        AccountManager.getInstance().setAccount(account);
                        // No expiry is given here, so a fixed 55 minutes (3,300,000 ms) is
                        // assumed. With the five-minute margin, the next refresh is due 50 minutes
                        // later.
                        account.getSettings().setTokenExpireTime(currentRefreshTime + (1000 * 60 * 55));
                        isRefresh = true;
                        LogUtils.w(TAG, LogUtils.getMaskedEmail(account.getEmail()) + " [refresh token success]");
                    }
                } catch (OperationCanceledException e) {
                    LogUtils.exception(TAG, e.getMessage(), e);
                } catch (IOException e) {
                    LogUtils.exception(TAG, e.getMessage(), e);
                } catch (AuthenticatorException e) {
                    LogUtils.exception(TAG, e.getMessage(), e);
                }
            } else {
                LogUtils.w(TAG, LogUtils.getMaskedEmail(account.getEmail()) + " AccessToken is not expired. " + currentRefreshTime + ", " + expireTime + ", failCount:" + account.getSettings().getAuthFailCount());
            }
        } else {
            long currentRefreshTime = System.currentTimeMillis();
            long expireTime = account.getSettings().getTokenExpireTime();
            // Still valid for more than five minutes: return false without any network call.
            if (currentRefreshTime + (1000 * 60 * 5)  < expireTime ) {
                LogUtils.i(TAG, account.getEmail() + " AccessToken is not expired. " + currentRefreshTime + ", " + expireTime);
                return isRefresh;
            }
            try {
                LogUtils.w(TAG, LogUtils.getMaskedEmail(account.getEmail()) + " [refresh token] AccessToken is expired. refresh AccessToken. current : " + currentRefreshTime + " , expire : " + expireTime);
                GoogleAccount.Auth accessToken = getAccessToken(context, account);
                if (accessToken.getAccessToken() == null)
                    throw new AuthenticatorException("Cannot retrieve token");
                // nothing to update when the token did not change
                if (!TextUtils.equals(accessToken.getAccessToken(), account.getIncomingPassword())) {
                    if (!TextUtils.isEmpty(accessToken.getAccessToken())) {
                        account.setIncomingPassword(accessToken.getAccessToken());
                        account.setSmtpPassword(accessToken.getAccessToken());
                        AccountManager.getInstance().setAccount(account);
                        account.getSettings().setTokenExpireTime(currentRefreshTime + accessToken.getExpireTime());
                        isRefresh = true;
                        LogUtils.w(TAG, LogUtils.getMaskedEmail(account.getEmail()) + " [refresh token success]");
                    } else {
                        LogUtils.makeCrashReport("[refresh token fail] token is null", new AuthenticatorException("token is null"));
                    }
                }
            } catch (AuthenticatorException e) {
                // AuthenticatorException is caught first, so a refused refresh token is reported
                // apart from network or parse failures.
                LogUtils.makeCrashReport(TAG, "[refresh token fail] AuthenticatorException:" + e.getLocalizedMessage(), e);
            } catch (Exception e) {
                LogUtils.makeCrashReport(TAG, "[refresh token fail] accessToken refresh failed", e);
            }
        }
        return isRefresh;
    }
}
