/*
 * Issues an auth token from a Daum ID and password. doGetToken rejects a missing id or password,
 * then posts both with simplelogin, platform and version to the create endpoint for the given
 * service. If the first post fails it retries once with keep-alive forced on. LoginActorResult
 * parses the reply, and its result string maps to an error code; for blocked and corporate-auth
 * statuses the server's texts are replaced with local strings. Set-Cookie headers are gathered
 * before branching and attached to both success and error results. A successful result also
 * carries the daumid, redirect URL, Kakao link fields and validity term.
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

/**
 * Daum 계정의 아이디, 패스워드로 authToken을 발급받는다.
 */
public class LoginActorGetToken extends LoginActor {
	
	public LoginActorGetToken(){
	}

	@Override
	public int getLoginActionType() {
		// This fixed action type is stamped on every result this actor returns.
		return 2;
	}

    /**
     * Daum계정 정보를 전송하여 authToken, daumid를 응답받아 LoginClientResult에 세팅하여 리턴한다.
     *
     * @param context
     * @param daumAccountMap id, pw, service, simplelogin
     */
    @SuppressWarnings({"deprecation", "unchecked"})
    public LoginClientResult doGetToken(Context context, Map<String, String> daumAccountMap) {

        final String defaultErrorMessage = CommonUtils.getResourceString(R.string.login_error_failed_message);
        String errorMessage = defaultErrorMessage;
        int errorCode = 0;

        String daumLoginId = daumAccountMap.get(LOGIN_PARAM_LOGIN_ID);
        String daumLoginPassword = daumAccountMap.get(LOGIN_PARAM_PASSWORD);
        String serviceName = daumAccountMap.get(LOGIN_PARAM_SERVICE_NAME);
        String isSimpleLogin = daumAccountMap.get(LOGIN_PARAM_SIMPLE_LOGIN);
        boolean isLoginIdValid = !TextUtils.isEmpty(daumLoginId);

        // A missing id returns code 3 with the generic failure text, fetched through
        // context.getString rather than the incorrect-account text. Both input checks run before
        // any network call.
        if (!isLoginIdValid) {
            errorCode = 3; // incorrect account
            return LoginClientResult.getErrorResult(getLoginActionType(), errorCode,
                    context.getString(R.string.login_error_failed_message),
                    null);
        }

        boolean isPasswordValid = !TextUtils.isEmpty(daumLoginPassword);
        // A missing password also returns code 3, but with the incorrect-password text.
        if (!isPasswordValid) {
            errorCode = 3;
            return LoginClientResult.getErrorResult(getLoginActionType(), errorCode, CommonUtils.getResourceString(R.string.login_error_incorrect_pwd_message), null);
        }

        boolean requestFailed = false;

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        // No authtoken pair is sent here, so the password is the only credential in the request.
        params.add(new BasicNameValuePair(LOGIN_PARAM_LOGIN_ID, daumLoginId));
        params.add(new BasicNameValuePair(LOGIN_PARAM_PASSWORD, daumLoginPassword));

        params.add(new BasicNameValuePair(LOGIN_PARAM_SIMPLE_LOGIN, isSimpleLogin));
        params.add(new BasicNameValuePair(LOGIN_PARAM_PLATFORM, "android"));
        params.add(new BasicNameValuePair(LOGIN_PARAM_VERSION, MobileLoginLibrary.getInstance().getVersion()));


        // Saves the JVM-wide http.keepAlive value before forcing "false"; it is restored, or
        // cleared if it was unset, once the request attempts finish.
        String keepAliveProperty = System.getProperty("http.keepAlive");
        System.setProperty("http.keepAlive", "false");

        webClient = new WebClient();
        setKeepAliveIfNeeded(webClient, false);
        webClient.setUserAgent(HttpProtocolUtils.getUserAgent(context, serviceName));

        try {


            // String.format inserts serviceName into the url query. A null service becomes the
            // text "null".
            String targetUrl = String.format(BASE_URL_PRODUCTION + "/accounts/createauthtoken.do?url=http://(*)%s", serviceName);

            // A false return counts as one failed attempt. The retry formats the URL again and
            // forces keep-alive on, and only its failure gives code 5. An SSLException from either
            // attempt gives code 6.
            if (!webClient.requestPost(targetUrl, params, LoginCookieUtils.getLoginCookies())) {
                setKeepAliveIfNeeded(webClient, true);
                String url = String.format(BASE_URL_PRODUCTION + "/accounts/createauthtoken.do?url=http://(*)%s", serviceName);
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

        // Network and SSL failures return before the body is read, with no title, button, redirect
        // or cookies.
        if (requestFailed) {
            return LoginClientResult.getErrorResult(getLoginActionType(), errorCode, errorMessage, null);
        } else {
            String jsonStr = webClient.getContentString(LoginActor.DEFAULT_ENCODING);

            LoginActorResult loginResult = LoginActorResult.parseFromJsonString(jsonStr);

            // The branches are tested in order with substring matching. On success errorMessage
            // keeps its default text, but the success result built below does not use it.
            String status = loginResult.getResult();
            String errorTitle = null;
            if (status.contains(LoginActor.LOGIN_STATUS_SUCCESS)) {
                errorCode = 0; // success
            } else if (status.contains(LoginActor.LOGIN_STATUS_BAD_REQUEST)) {
                // The 400, 405 and 404 statuses map to code 3 with local messages, and errorTitle
                // stays null.
                errorCode = 3;
                errorMessage = CommonUtils.getResourceString(R.string.login_error_incorrect_account_message);
            } else if (status.contains(LoginActor.LOGIN_STATUS_PWD_MISMATCH)) {
                errorCode = 3;
                errorMessage = CommonUtils.getResourceString(R.string.login_error_incorrect_pwd_message);
            } else if (status.contains(LoginActor.LOGIN_STATUS_SERVER_NOT_FOUND)) {
                errorCode = 3;
                errorMessage = CommonUtils.getResourceString(R.string.login_error_incorrect_id_message);
            } else if (!TextUtils.isEmpty(loginResult.getTitle()) && !TextUtils.isEmpty(loginResult.getMessage())) {
                // The server's title and message are taken only when both are non-empty. The inner
                // checks below may overwrite them.
                errorTitle = loginResult.getTitle();
                errorMessage = loginResult.getMessage();
                if (status.contains(LoginActor.LOGIN_STATUS_CAPTCHA)
                        || status.contains(LoginActor.LOGIN_STATUS_NEWLY_BLOCKED)
                        || status.contains(LoginActor.LOGIN_STATUS_TEMPORARILY_BLOCKED)
                        || status.contains(LoginActor.LOGIN_STATUS_ABUSING_IP_BLOCKED)
                        || status.contains(LoginActor.LOGIN_STATUS_GLOBAL_BLACK_IP_BLOCKED)
                        ) {
                    // Among the captcha and blocked statuses, ABUSING_IP_BLOCKED gets the black-IP
                    // texts and a retitled first button, while the others get the generic blocked
                    // texts. All of them give code 4. Example: "420 ..." with both server texts
                    // present gives code 4 with the local black-IP title and message.
                    if (status.contains(LoginActor.LOGIN_STATUS_ABUSING_IP_BLOCKED)) {
                        errorMessage = CommonUtils.getResourceString(R.string.login_error_blackip_message);
                        errorTitle = CommonUtils.getResourceString(R.string.login_error_blackip_title);

                        // The first button in the parsed list is cast to LoginActorResult.Button
                        // and retitled in place. The error result built later therefore carries
                        // the local help label.
                        LoginActorResult.Button butCcm = (LoginActorResult.Button) loginResult.getButton().get(0);
                        butCcm.setTitle(CommonUtils.getResourceString(R.string.login_error_help_botton));
                    } else {
                        errorMessage = CommonUtils.getResourceString(R.string.login_error_blocked_message);
                        errorTitle = CommonUtils.getResourceString(R.string.login_error_blocked_title);
                    }
                    errorCode = 4; // captcha or blocked
                } else if (status.contains(LoginActor.LOGIN_STATUS_LOGIN_RESTRICT)) {
                    errorCode = 7; // login restricted
                } else if (status.contains(LoginActor.LOGIN_STATUS_INTERNAL_SERVER_ERROR)) {
                    errorCode = 2;
                } else if (status.contains(LoginActor.LOGIN_STATUS_CORP_AUTH_REQUIRED)){
                    // CORP_AUTH_REQUIRED keeps code 2 but swaps in the local corporate title and
                    // message. This check only runs after the restricted and 500 checks fail.
                    errorCode = 2;
                    errorMessage = CommonUtils.getResourceString(R.string.login_error_invalid_corp_message);
                    errorTitle = CommonUtils.getResourceString(R.string.login_error_invalid_corp_title);
                } else {
                    errorCode = 2; // failed
                }
            } else {
                // If there is no server title and message, the result gets code 2 with the generic
                // message, and errorTitle stays null.
                errorCode = 2;
                errorMessage = CommonUtils.getResourceString(R.string.login_error_failed_message);
            }

            // The cookies are gathered before branching because the success result and the error
            // result both attach them when present.
            ArrayList cookieList = new ArrayList();
            Header[] cookies = webClient.getHeaders(HTTP_HEADER_NAME_COOKIES);
            if (cookies != null && cookies.length > 0) {
                Collections.addAll(cookieList, cookies);
            }

            if (errorCode == 0) {
                LoginClientResult daumLoginResult = new LoginClientResult();
                daumLoginResult.setLoginAction(getLoginActionType());
                if (!cookieList.isEmpty()) {
                    daumLoginResult.setLoginCookies(cookieList);
                }
                daumLoginResult.setAssociatedDaumId(loginResult.getDaumid());
                daumLoginResult.setLoginId(daumLoginId);
                daumLoginResult.setToken(loginResult.getAuthToken());
                daumLoginResult.setRedirectUrl(loginResult.getRedirectUrl());
                daumLoginResult.setKakaoAccountLinked(loginResult.isKakaoAccountLinked());
                // The Kakao email id is passed through
                // LoginClientResult.getStatusCheckedKakaoEmailId together with the
                // kakaoWebLoginAPI value, rather than being copied straight from the reply.
                daumLoginResult.setKakaoEmailId(LoginClientResult.getStatusCheckedKakaoEmailId(loginResult.getKakaoWebLoginAPI(), loginResult.getKakaoEmailId()));

                daumLoginResult.setKakaoWebLoginAPI(loginResult.getKakaoWebLoginAPI());
                daumLoginResult.setTermOfLoginValidity(loginResult.getTermOfLoginValidity());

                webClient.cancel();
                return daumLoginResult;
            } else {
                // This error result carries the possibly replaced title and message, the server's
                // button list (with any retitled first button), the redirect URL and any cookies.
                LoginClientResult result = LoginClientResult.getErrorResult(getLoginActionType(), errorCode, errorTitle, errorMessage, loginResult.getButton(), loginResult.getRedirectUrl());
                if (!cookieList.isEmpty()) {
                    result.setLoginCookies(cookieList);
               }
                // The client is cancelled only after its body and headers have been read, on both
                // the success path and the error path.
                webClient.cancel();
                return result;
            }
        }
    }
}
