/*
 * Handles the result of a Kakao login UI for either an Activity or a Fragment. A success is passed
 * to the chained listener. When there is none, the loading indicator is stopped and the current
 * login status is delivered through LoginListenerManager. A failure opens the server's redirect
 * URL in the embedded browser. For error code 17 without a URL, it instead posts the Kakao access
 * token to the account link page, and any other failure without a URL shows the error message in a
 * dialog.
 */
package net.daum.mf.login.impl.kakao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.kakao.auth.Session;

import net.daum.mf.login.LoginStatus;
import net.daum.mf.login.MobileLoginLibrary;
import net.daum.mf.login.impl.LoginListenerManager;
import net.daum.mf.login.impl.LoginUiHelper;
import net.daum.mf.login.impl.core.LoginClientManager;
import net.daum.mf.login.impl.core.LoginClientResult;
import net.daum.mf.login.impl.core.LoginErrorResult;
import net.daum.mf.login.ui.LoadingIndicator;
import net.daum.mf.login.util.CommonUtils;

public class KakaoLoginListener implements LoginUiHelper.LoginUiHelperListener {
    private Activity activity;
    // 로그인 성공, 실패를 바깥으로 전달해주기 위해 리스너 체인. (listener chain)
    private LoginUiHelper.LoginUiHelperListener listener;
    private Fragment fragment ;

    public KakaoLoginListener(Activity activity, LoginUiHelper.LoginUiHelperListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public KakaoLoginListener(Fragment fragment, LoginUiHelper.LoginUiHelperListener listener) {
        this.fragment = fragment ;
        // The activity is taken from the fragment once, at construction, so the fragment should
        // already be attached when this listener is created.
        this.activity = fragment.getActivity();
        this.listener = listener;
    }

    @Override
    public Activity getLoginActivity() {
        return activity;
    }

    @Override
    public void onSuccessLoginUi(LoginClientResult result) {
        if (listener != null) {
            listener.onSuccessLoginUi(result);
        } else {
            LoadingIndicator.getInstance().stopLoadingIndicator(null);
            LoginStatus loginStatus = MobileLoginLibrary.getInstance().getLoginStatus();

            LoginListenerManager.getInstance().deliverLoginSuccess(loginStatus);
        }
    }

    @Override
    public void onFailureLoginUi(LoginErrorResult result) {
		// Error code 17 prefers the redirect URL but still opens the link page when the URL is
		// empty, while other codes open only a non-empty redirect URL.
		if (result.errorCode == 17) {
			String url = result.redirectUrl;
			if (!TextUtils.isEmpty(url)) {
				openEmbeddedBrowser(url);
			} else {
				startBrowserActivityKakaoLinkWhenLoggedOut();
			}
		} else if (!TextUtils.isEmpty(result.redirectUrl)) {
			openEmbeddedBrowser(result.redirectUrl);

		} else {
			// With no URL to open, the error message is shown in a dialog over the activity, and
			// its OK button only dismisses it.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(result.errorMessage);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
    }

    private void openEmbeddedBrowser(String url) {
        // The browser is launched from the fragment when one was given and otherwise from the
        // activity, with 3 as the last argument.
        if (fragment != null) {
            CommonUtils.startEmbeddedBrowserActivityForLoginResult(fragment, url, 3);
            
        } else {
            CommonUtils.startEmbeddedBrowserActivityForLoginResult(activity, url, 3);
        }
    }

    /**
     * 카카오 세션의 access_token 을 post form parameter 로 전달하여
     * 연동링크 페이지를 내장 브라우저로 연다.
     */
    public void startBrowserActivityKakaoLinkWhenLoggedOut() {
        // The POST body carries the current Kakao session's access token, and the service name
        // from LoginClientManager is placed inside the url field.
        String params = String.format("platform=android&access_token=%s&url=http://(*)%s", Session.getCurrentSession().getTokenInfo().getAccessToken(),
                (LoginClientManager.getInstance().getServcieName()));

        LoginStatus loginStatus = MobileLoginLibrary.getInstance().getLoginStatus();
        // The type stays -1 unless a login exists, in which case the logged-in account's type is
        // passed along as the last argument.
        int linkType = -1;
        if (loginStatus.isLoggedIn()) {
            linkType = loginStatus.getLoginAccount().getAccountType();
        }
        if (fragment != null) {
            CommonUtils.startEmbeddedBrowserActivityByPostForLoginResult(fragment, "https://member.daum.net/m/kakaoaccount/link.do", params, linkType);
        } else {
            CommonUtils.startEmbeddedBrowserActivityByPostForLoginResult(activity, "https://member.daum.net/m/kakaoaccount/link.do", params, linkType);
        }
    }
    
}
