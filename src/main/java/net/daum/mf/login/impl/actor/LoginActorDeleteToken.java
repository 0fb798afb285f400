/*
 * Asks the login server to delete an auth token for a Daum ID and turns the JSON reply into a
 * LoginClientResult. doDeleteToken checks that id and authtoken are present, then posts them with
 * platform and library version. If the first post fails it retries once with keep-alive forced on,
 * and it maps the reply's result string to an error code. The JVM http.keepAlive property is
 * forced to false only while the posts run. The actor's webClient carries the response from
 * posting through reading the body and the Set-Cookie headers, and it is cancelled once the reply
 * has been read.
 */
package net.daum.mf.login.impl.actor;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import javax.net.ssl.SSLException;

import net.daum.mf.login.MobileLoginLibrary;
import net.daum.mf.login.R;
import net.daum.mf.login.common.net.HttpProtocolUtils;
import net.daum.mf.login.common.net.WebClient;
import net.daum.mf.login.impl.core.LoginClientResult;
import net.daum.mf.login.util.CommonUtils;
import net.daum.mf.login.util.LoginCookieUtils;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActorDeleteToken extends LoginActor {
	
	private static final String URL_DELETE_AUTH_TOKEN = BASE_URL_PRODUCTION + "/accounts/deleteauthtoken.do";

	public LoginActorDeleteToken(){
	}
	
	@Override
	public int getLoginActionType() {
		// This fixed action type is stamped on every result this actor returns.
		return 3;
	}

    /**
     * authToken 삭제를 요청한다. 정상적으로 삭제했으면 LoginClientResult에 결과 리턴하고 실패했으면
     * LoginClientResult.errorCode를 세팅하여 리턴한다.
     *
     * @param context
     * @param daumAccountMap id, authtoken, service
     * @return 삭제 결과
     */
    @SuppressWarnings({"deprecation", "unchecked"})
    public LoginClientResult doDeleteToken(Context context, Map<String, String> daumAccountMap) {

        // errorMessage starts as the generic failure text, and each failure path below overwrites
        // it with its own message.
        final String defaultErrorMessage = CommonUtils.getResourceString(R.string.login_error_failed_message);
        String errorMessage = defaultErrorMessage;
        int errorCode = 0;
        String daumLoginId = daumAccountMap.get(LOGIN_PARAM_LOGIN_ID);
        String authToken = daumAccountMap.get(LOGIN_PARAM_AUTH_TOKEN);
        String serviceName = daumAccountMap.get(LOGIN_PARAM_SERVICE_NAME);

        // If either the id or the token is missing, the method returns at once with code 3 and
        // makes no network call. serviceName may be null because it only feeds the User-Agent.
        if (TextUtils.isEmpty(daumLoginId) || TextUtils.isEmpty(authToken)) {
            errorCode = 3; // incorrect account
            errorMessage = CommonUtils.getResourceString(R.string.login_error_incorrect_account_message);
            return LoginClientResult.getErrorResult(getLoginActionType(), errorCode, errorMessage, null);
        }

        boolean requestFailed = false;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(LoginActor.LOGIN_PARAM_LOGIN_ID, daumLoginId));
        params.add(new BasicNameValuePair(LoginActor.LOGIN_PARAM_AUTH_TOKEN, authToken));
        params.add(new BasicNameValuePair(LoginActor.LOGIN_PARAM_PLATFORM, "android"));
        params.add(new BasicNameValuePair(LoginActor.LOGIN_PARAM_VERSION, MobileLoginLibrary.getInstance().getVersion()));

        // http.keepAlive is JVM-wide. Its previous value is saved before forcing "false", and it
        // is put back, or cleared if it was unset, once the request attempts finish.
        String keepAliveProperty = System.getProperty("http.keepAlive");
        System.setProperty("http.keepAlive", "false");

        webClient = new WebClient();
        // The first attempt runs with keep-alive off. On the excluded device model
        // setKeepAliveIfNeeded leaves the client unchanged.
        setKeepAliveIfNeeded(webClient, false);

        webClient.setUserAgent(HttpProtocolUtils.getUserAgent(context, serviceName));

        try {

            // A false return from requestPost counts as one failed attempt. The retry reuses the
            // same client and parameters with keep-alive forced on, and only a second false sets
            // code 5. An SSLException from either attempt skips any further try and yields code 6.
            if (!webClient.requestPost(URL_DELETE_AUTH_TOKEN, params, LoginCookieUtils.getLoginCookies())) {
                setKeepAliveIfNeeded(webClient, true);
                String url = URL_DELETE_AUTH_TOKEN;
               if (!webClient.requestPost(url, params, LoginCookieUtils.getLoginCookies())) {
                errorCode = 5; // network error
                errorMessage = CommonUtils.getResourceString(R.string.login_error_network_message);
                requestFailed = true;
               }
            }
        } catch (SSLException e) {
            errorCode = 6; // ssl error
            errorMessage = CommonUtils.getResourceString(R.string.login_error_ssl_message);
            requestFailed = true;
        }

        //restore user-defined http.keepalive property
        if (keepAliveProperty != null) {
            System.setProperty("http.keepAlive", keepAliveProperty);
        } else {
            System.clearProperty("http.keepAlive");
        }

        // Network and SSL failures return before the body is read. Their error result carries only
        // the message, with no title, button or redirect.
        if (requestFailed) {
            return LoginClientResult.getErrorResult(getLoginActionType(), errorCode, errorMessage, null);
        } else {

            JSONObject daumAuthMap = null;
            String jsonStr = webClient.getContentString(LoginActor.DEFAULT_ENCODING);
            // A null body becomes "", which JSONObject rejects; the catch then substitutes an
            // empty object, so optString returns "" for every key. Example: an empty reply gives
            // status "" and an empty title, matches no branch, and falls through to code 2 with
            // the generic failure message.
            if (jsonStr == null)
                jsonStr = "";
            try {
                daumAuthMap = new JSONObject(jsonStr);
            } catch (JSONException e) {
                daumAuthMap = new JSONObject();
            }

            String status = daumAuthMap.optString(LoginActor.KEY_RESULT_CODE);
            String errorTitle = daumAuthMap.optString(LoginActor.KEY_TITLE);
            errorMessage = daumAuthMap.optString(LoginActor.KEY_MESSAGE);
            // The branches are tested in order with substring matching. Success is checked first,
            // then the three code-3 statuses, and each code-3 branch replaces the server message
            // with a local one and drops the title.
            if (status.contains(LoginActor.LOGIN_STATUS_SUCCESS)) {
                errorTitle = null;
                errorMessage = null;
                errorCode = 0; // success
            } else if (status.contains(LoginActor.LOGIN_STATUS_BAD_REQUEST)) {
                errorCode = 3;
                errorTitle = null;
                errorMessage = CommonUtils.getResourceString(R.string.login_error_incorrect_account_message);
            } else if (status.contains(LoginActor.LOGIN_STATUS_PWD_MISMATCH)) {
                errorCode = 3;
                errorTitle = null;
                errorMessage = CommonUtils.getResourceString(R.string.login_error_incorrect_pwd_message);
            } else if (status.contains(LoginActor.LOGIN_STATUS_SERVER_NOT_FOUND)) {
                errorCode = 3;
                errorTitle = null;
                errorMessage = CommonUtils.getResourceString(R.string.login_error_incorrect_id_message);
            } else if (!TextUtils.isEmpty(errorTitle) && !TextUtils.isEmpty(errorMessage)) {
                // The server's title and message are kept only when both are non-empty, and the
                // inner checks only choose the code. For example, "408 ..." gives 4, "410 ..."
                // gives 7, and "500 ..." or any other status gives 2.
                if (status.contains(LoginActor.LOGIN_STATUS_CAPTCHA)
                        || status.contains(LoginActor.LOGIN_STATUS_NEWLY_BLOCKED)
                        || status.contains(LoginActor.LOGIN_STATUS_TEMPORARILY_BLOCKED)
                        || status.contains(LoginActor.LOGIN_STATUS_ABUSING_IP_BLOCKED)
                        || status.contains(LoginActor.LOGIN_STATUS_GLOBAL_BLACK_IP_BLOCKED)
                        ) {
                    errorCode = 4; // captcha or blocked
                } else if (status.contains(LoginActor.LOGIN_STATUS_LOGIN_RESTRICT)) {
                    errorCode = 7; // login restricted
                } else if (status.contains(LoginActor.LOGIN_STATUS_INTERNAL_SERVER_ERROR)) {
                    errorCode = 2;
                } else {
                    errorCode = 2; // failed
                }
            } else {
                // If the server text is missing, the result falls back to code 2 with the generic
                // message and a null title.
                errorCode = 2;
                errorMessage = CommonUtils.getResourceString(R.string.login_error_failed_message);
                errorTitle = null;
            }

            if (errorCode == 0) {
                LoginClientResult daumLoginResult = new LoginClientResult();
                daumLoginResult.setLoginAction(getLoginActionType());

                ArrayList cookieList = new ArrayList();
                // The Set-Cookie headers are attached only when the reply has at least one;
                // otherwise the result's cookies stay unset.
                Header[] cookies = webClient.getHeaders(HTTP_HEADER_NAME_COOKIES);
                if (cookies != null && cookies.length > 0) {
                    Collections.addAll(cookieList, cookies);
                    daumLoginResult.setLoginCookies(cookieList);
                }

                daumLoginResult.setLoginId(daumLoginId);
                // After a successful delete, the token is reported as an empty string alongside
                // the caller's login id.
                daumLoginResult.setToken("");

                webClient.cancel();
                return daumLoginResult;
            } else {
                webClient.cancel();
                // This error result carries the chosen title and message but passes null for the
                // button and the redirect URL.
                return LoginClientResult.getErrorResult(getLoginActionType(), errorCode, errorTitle, errorMessage, null, null);
            }
        }
	}
}
