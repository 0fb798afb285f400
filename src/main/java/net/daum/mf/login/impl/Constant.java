/*
 * Shared constants for the login module: names of an external authenticator service, request
 * codes, preference keys, account-service status codes, extra and result keys, custom-scheme
 * action URIs and web page addresses. The other files here use the NOUGAT alias and repeat the
 * cookie secure-key string as a literal.
 */
package net.daum.mf.login.impl;

public final class Constant {

    /**
     * Package and fully qualified class name that together identify the authenticator service
     * component in another app.
     */
    public static final String AUTHENTICATOR_PACKAGE_NAME = "net.daum.android.daum";
    public static final String AUTHENTICATOR_CLASS_NAME = "net.daum.android.daum.accountmanage.LoginAccountService";

    /**
     * Request codes are kept distinct so a result or permission callback can be matched to the
     * request that started it.
     */
    public static final int REQUEST_REDIRECT_URL = 2000;
    public static final int REQUEST_FILE_UPLOAD = 3000;   // file upload

    /**
     * The three permission codes are spaced 10 apart: 4000, 4010, 4020.
     */
    public static final int REQUEST_PERMISSON_CAMERA  = 4000; // permission request camera
    public static final int REQUEST_PERMISSON_READ_EXSTORAGE = 4010; // permission request sd card read
    public static final int REQUEST_PERMISSON_WRITE_EXSTORAGE = 4020; // permission request sd card write

    /**
     * Same string DaumCookieStore reads and writes as a literal for its boolean flag, which marks
     * stored cookies as encrypted with the current scheme from API 24 on.
     */
    public static final String KEY_COOKIE_SECURE_KEY = "net.daum.mf.login.cookie.secure.key";

    /**
     * Counterpart of the cookie key, for auth tokens.
     */
    public static final String KEY_AUTHTOKEN_SECURE_KEY = "net.daum.mf.login.authtoken.secure.key";

    /**
     * Status codes run 0 to 4 in sequence; INVALID stands apart at 9.
     */
    public static final int LOGIN_ACCOUNT_SERVICE_ENABLED = 0;
    public static final int LOGIN_ACCOUNT_SERVICE_MISSING = 1;
    public static final int LOGIN_ACCOUNT_SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int LOGIN_ACCOUNT_SERVICE_DISABLED = 3;
    public static final int LOGIN_ACCOUNT_SERVICE_NEED_TO_RUN = 4;
    public static final int LOGIN_ACCOUNT_SERVICE_INVALID = 9;

    // simple login 계정 지원이 가능한 최소 버전
    public static final int MIN_VERSION_CODE_SIMPLE_LOGIN_SUPPORT = 120;

    public static class TEXT {

        public static final String Empty = "";
    }

    public static class OS_VERSION_CODES {

        /**
         * Aliases the platform's N code, API level 24; DaumCookieStore compares SDK_INT with it to
         * pick the encryption scheme.
         */
        public static final int NOUGAT = android.os.Build.VERSION_CODES.N;
    }

    /**
     * Dotted string keys under which values are passed as extras.
     */
    public static final String EXTRA_KEY_REDIRECT_URL = "extra.key.redirect.url";
    public static final String EXTRA_KEY_ERROR_MESSAGE = "extra.key.error.message";
    public static final String EXTRA_SINGLE_CALLBACK_RESULT_RECEIVER = "extra.single.callback.result.receiver";

    /**
     * Keys under which error code, message, login id, account and link token are stored in a
     * result.
     */
    public static final String RESULT_KEY_ERROR_CODE = "result.key.error.code";
    public static final String RESULT_KEY_ERROR_MESSAGE = "result.key.error.message";
    public static final String RESULT_KEY_LOGIN_ID = "result.key.login.id";
    public static final String RESULT_KEY_LOGIN_ACCOUNT = "result.key.login.account";
    public static final String RESULT_KEY_LOGIN_LINK_TOKEN = "result.key.login.link.token";

    /**
     * Each action URI shares one custom scheme and the login host, and differs only in its action
     * query value; the error entry uses an error host with no action.
     */
    public static final String LOGIN_GLUE_KEEP_WEBVIEW_LOGIN = "daumloginglue://login?action=keepwebviewlogin";
    public static final String LOGIN_GLUE_WEBVIEW_LOGIN = "daumloginglue://login?action=webviewlogin";
    public static final String LOGIN_GLUE_KAKAO_AUTHTOKEN = "daumloginglue://login?action=kakaoauthtoken";
    public static final String LOGIN_GLUE_KAKAO_LOGIN = "daumloginglue://login?action=kakaologin";
    public static final String LOGIN_GLUE_KAKAO_ACCOUNT_UNLINK = "daumloginglue://login?action=kakaoaccountunlink";
    public static final String LOGIN_GLUE_OPEN_MEMBER_HOME = "daumloginglue://login?action=openmemberhome";
    public static final String LOGIN_GLUE_POST_KAKAO_ACCOUNT_LINK = "daumloginglue://login?action=postkakaoaccountlink";
    public static final String LOGIN_GLUE_WITHDRAW_MEMBER = "daumloginglue://login?action=withdrawmember";
    public static final String LOGIN_GLUE_ERROR = "daumloginglue://error";

    public static final String EXTRA_KEY_ACCOUNT_TYPE_FOR_COOKIELOGIN = "extra.key.account.type";
    public static final String EXTRA_KEY_NO_UI = "extra.key.no.ui";
    public static final String EXTRA_KEY_KAKAO_LOGIN = "extra.key.kakao.login";

    /**
     * The logout page has both a secure and a plain-http form.
     */
    public static final String WEB_LOGINVIEW_NEW_URL = "https://logins.daum.net/accounts/loginform.do";
    public static final String WEB_LOGOUT_NEW_URL = "https://logins.daum.net/accounts/logout.do";
    public static final String WEB_LOGOUT_NEW_NOSSL_URL = "http://logins.daum.net/accounts/logout.do";
    /**
     * Unlike the other addresses, these two have no scheme, only host and path.
     */
    public static final String WEB_KAKAO_ACCOUNT_XLOGOUT_URL = "accounts.kakao.com/xlogout";
    public static final String WEB_KAKAO_ACCOUNT_LOGOUT_URL = "accounts.kakao.com/logout";
    /**
     * Link and link-form pages; most sit under the mobile path, and the last one differs from the
     * one before it only by lacking it.
     */
    public static final String WEB_KAKAO_ACCOUNT_LINK_URL_WITH_LOGGEDOUT_USER = "https://member.daum.net/m/kakaoaccount/link.do";
    public static final String WEB_KAKAO_ACCOUNT_LINK_URL_WITH_LOGGEDIN_USER = "https://member.daum.net/m/kakaoaccount/link.daum";
    public static final String WEB_KAKAO_ACCOUNT_LINK_URL_OPEN_MEMBER_HOME = "https://member.daum.net/m/kakaoaccount/openhome.do";
    public static final String WEB_KAKAO_ACCOUNT_SSO_CAMPAIGN = "https://member.daum.net/m/campaign/kaccountsso.daum";
    public static final String WEB_KAKAO_ACCOUNT_LINK_FORM_URL = "https://member.daum.net/m/kakaoaccount/linkform.daum";
    public static final String WEB_KAKAO_ACCOUNT_LINK_FORM_URL_WITH_LOGOUT_MOBILE = "https://member.daum.net/m/kakaoaccount/loginform.do";
    public static final String WEB_KAKAO_ACCOUNT_LINK_FORM_URL_WITH_LOGOUT = "https://member.daum.net/kakaoaccount/loginform.do";

    /**
     * Account home page, and pages for finding an id or password and for joining.
     */
    public static final String MY_INFO_URL = "https://member.daum.net/m/home.daum";

    public static final String FIND_ID_URL = "https://member.daum.net/m/find/id.do";
    public static final String FIND_PASSWORD_URL = "https://member.daum.net/m/find/password.do";
    public static final String JOIN_BY_PHONE_URL = "https://member.daum.net/m/join/terms";
    /**
     * JOIN_HELP_URL and CUSTOMER_SERVICE_URL hold the same value.
     */
    public static final String JOIN_HELP_URL = "https://cs.daum.net/m/faq/site/297";

    public static final String KAKAOCORP_URL = "https://www.kakaocorp.com/main";
    /**
     * PRIVACY_URL and SERVICE_POLICY_URL use plain http, unlike most pages here.
     */
    public static final String PRIVACY_URL = "http://policy.daum.net/docs/privacy";
    /**
     * 회원 약관
     */
    public static final String SERVICE_POLICY_URL = "http://policy.daum.net/docs/policy";

    public static final String CUSTOMER_SERVICE_URL = "https://cs.daum.net/m/faq/site/297";

}
