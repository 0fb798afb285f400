/*
 * Exchanges a Daum account credential for a service-bound auth token and returns the token,
 * redirect URL, associated Daum ID and validity term in a LoginClientResult. doGetLinkToken checks
 * the combination of id, password and token, then posts to the exchange endpoint with the service
 * name in the url query. If the first post fails it retries once with keep-alive forced on.
 * LoginActorResult parses the reply, and its result string selects the error code; on an error the
 * server's button and redirect URL are passed back to the caller. http.keepAlive is forced to
 * false around the posts and restored or cleared afterwards.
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
 * AuthToken 교환을 요청하여 authToken, redirectUrl을 응답받는다.
 */
public class LoginActorGetLinkToken extends LoginActor {
	
	public LoginActorGetLinkToken(){
	}
	
	@Override
	public int getLoginActionType() {
		// This fixed action type is stamped on every result this actor returns.
		return 4;
	}

    /**
     * authToken을 얻는 요청을 하고 authToken, redirectUrl을 응답받는다. 성공여부와 함께 LoginClientResult로 리턴.
     * @param context
     * @param daumAccountMap id, pw, authtoken, service, simplelogin
     * @return authToken, daumid, redirectUrl이 담긴 LoginClientResult
     */
    @SuppressWarnings({ "deprecation", "unchecked" })
	public LoginClientResult doGetLinkToken(Context context, Map<String, String> daumAccountMap) {

        final String defaultErrorMessage = CommonUtils.getResourceString(R.string.login_error_failed_message);
        String errorMessage = defaultErrorMessage;
        int errorCode = 0;

        String daumLoginId = daumAccountMap.get(LOGIN_PARAM_LOGIN_ID);
        String daumLoginPassword = daumAccountMap.get(LOGIN_PARAM_PASSWORD);
        String authToken = daumAccountMap.get(LOGIN_PARAM_AUTH_TOKEN);
        String serviceName = daumAccountMap.get(LOGIN_PARAM_SERVICE_NAME);
        // The simplelogin value is forwarded as it arrives. Keys absent from the map are added to
        // the request as pairs with null values.
        String isSimpleLogin = daumAccountMap.get(LOGIN_PARAM_SIMPLE_LOGIN);

        LoginActorResult  loginActorResult  = null;

        // 아이디가 없거나 비밀번호와 authToken이 모두 있으면 요청하지 않는다
        boolean exchangeTokenInvalidParam = (  TextUtils.isEmpty(daumLoginId) ||
                (!TextUtils.isEmpty(daumLoginPassword)  &&
                !TextUtils.isEmpty(authToken))  ) ;
        // Example: id "user" with both pw "p" and authtoken "t" is rejected with code 3. Id "user"
        // with only one of the two, or with neither, goes on to the request.
        if (exchangeTokenInvalidParam) {
            errorCode = 3; // incorrect account
            errorMessage = CommonUtils.getResourceString(R.string.login_error_incorrect_account_message);
            return LoginClientResult.getErrorResult(getLoginActionType(), errorCode, errorMessage, null);
        }

        boolean requestFailed = false;

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        // Both the password and the authtoken pairs are always added, even when one of them is
        // empty.
        params.add(new BasicNameValuePair(LoginActor.LOGIN_PARAM_LOGIN_ID, daumLoginId));
        params.add(new BasicNameValuePair(LoginActor.LOGIN_PARAM_PASSWORD, daumLoginPassword));
        params.add(new BasicNameValuePair(LoginActor.LOGIN_PARAM_AUTH_TOKEN, authToken));
        params.add(new BasicNameValuePair(LoginActor.LOGIN_PARAM_SIMPLE_LOGIN, isSimpleLogin));
        params.add(new BasicNameValuePair(LoginActor.LOGIN_PARAM_PLATFORM, "android"));
        params.add(new BasicNameValuePair(LoginActor.LOGIN_PARAM_VERSION, MobileLoginLibrary.getInstance().getVersion()));


        // Saves the JVM-wide http.keepAlive value before forcing "false"; it is restored, or
        // cleared if it was unset, once the request attempts finish.
        String keepAliveProperty = System.getProperty("http.keepAlive");
        System.setProperty("http.keepAlive", "false");

        webClient = new WebClient();
        setKeepAliveIfNeeded(webClient, false);
        webClient.setUserAgent(HttpProtocolUtils.getUserAgent(context, serviceName));

        try {
            // String.format appends serviceName after the fixed url prefix. A null service becomes
            // the text "null" in the query.
            String targetUrl = String.format(BASE_URL_PRODUCTION + "/accounts/exchangeauthtoken.do?url=http://(*)%s", serviceName);
            // A false return counts as one failed attempt. The retry formats the same URL again
            // and forces keep-alive on, and only its failure gives code 5. An SSLException from
            // either attempt gives code 6 with no further try.
            if (!webClient.requestPost(targetUrl, params, LoginCookieUtils.getLoginCookies())) {
                setKeepAliveIfNeeded(webClient, true);
                String url = String.format(BASE_URL_PRODUCTION + "/accounts/exchangeauthtoken.do?url=http://(*)%s", serviceName);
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

        // Network and SSL failures return before the body is read, with no title, button or
        // redirect.
        if (requestFailed) {
            return LoginClientResult.getErrorResult(getLoginActionType(), errorCode, errorMessage, null);
        } else {
            String jsonStr = webClient.getContentString(LoginActor.DEFAULT_ENCODING);

            // The parsed result's result field drives every branch below. The branches are tested
            // in order, and each test is a substring match.
            loginActorResult  = LoginActorResult.parseFromJsonString(jsonStr);
            String status = loginActorResult .getResult();
            String errorTitle = null;
            // Success is tested first. The 400, 405 and 404 statuses then map to code 3 with local
            // messages and a null title.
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
            } else if (!TextUtils.isEmpty(loginActorResult.getTitle()) && !TextUtils.isEmpty(loginActorResult.getMessage())) {
                // The server's title and message are used only when both are non-empty. The inner
                // checks give 4 for the captcha and blocked statuses, 7 for the restricted status,
                // and 2 for anything else, including 500. Example: "406 ..." with both texts
                // present gives code 4 and keeps the server's wording.
                errorTitle = loginActorResult.getTitle();
                errorMessage = loginActorResult.getMessage();
                if (
                           status.contains(LoginActor.LOGIN_STATUS_CAPTCHA)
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
                // If there is no usable server text, the result gets code 2 with the generic
                // message, and errorTitle stays null.
                errorCode = 2;
                errorMessage = CommonUtils.getResourceString(R.string.login_error_failed_message);
            }

            if (errorCode == 0) {
                LoginClientResult daumLoginResult = new LoginClientResult();
                daumLoginResult.setLoginAction(getLoginActionType());

                ArrayList cookieList = new ArrayList();
                // The Set-Cookie headers are attached only when the reply carries at least one.
                Header[] cookies = webClient.getHeaders(HTTP_HEADER_NAME_COOKIES);
                if (cookies != null && cookies.length > 0) {
                    Collections.addAll(cookieList, cookies);
                    daumLoginResult.setLoginCookies(cookieList);
                }

                // The success result copies the daumid, token, redirect URL and validity term from
                // the parsed reply. The login id is the one the caller sent.
                daumLoginResult.setAssociatedDaumId(loginActorResult.getDaumid());
                daumLoginResult.setLoginId(daumLoginId);
                daumLoginResult.setToken(loginActorResult.getAuthToken());
                daumLoginResult.setRedirectUrl(loginActorResult.getRedirectUrl());
                daumLoginResult.setTermOfLoginValidity(loginActorResult.getTermOfLoginValidity());

                // The client is cancelled only after its body and headers have been read, on both
                // the success path and the error path.
                webClient.cancel();
                return daumLoginResult;
            } else {
                webClient.cancel();
                 // Unlike the early network and SSL failures, this error result also passes the
                 // server's button list and redirect URL through to the caller.
                 return LoginClientResult.getErrorResult(getLoginActionType(), errorCode, errorTitle, errorMessage, loginActorResult .getButton(), loginActorResult .getRedirectUrl());
            }
        }
    }
}
