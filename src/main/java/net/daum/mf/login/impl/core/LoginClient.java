/*
 * Fronts the login operations with one actor per call. Each actor-based method creates the
 * matching actor and passes on this client's timeouts. It registers the actor as current in the
 * shared LoginActorManager so cancel() can reach it, then runs it with arguments and the service
 * name. Finally it clears the registration and returns the actor's result. requestUrl instead uses
 * a SimpleRequester directly and registers nothing, so cancel() does not reach it.
 */
package net.daum.mf.login.impl.core;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.daum.mf.login.impl.actor.LoginActor;
import net.daum.mf.login.impl.actor.LoginActorDeleteToken;
import net.daum.mf.login.impl.actor.LoginActorGetLinkToken;
import net.daum.mf.login.impl.actor.LoginActorGetToken;
import net.daum.mf.login.impl.actor.LoginActorGetTokenFromCookie;
import net.daum.mf.login.impl.actor.LoginActorKakaoAuthToken;
import net.daum.mf.login.impl.actor.LoginActorKakaoWebLogin;
import net.daum.mf.login.impl.actor.LoginActorKakaoWebLogout;
import net.daum.mf.login.impl.actor.LoginActorLogin;
import net.daum.mf.login.impl.actor.LoginActorLogout;
import net.daum.mf.login.impl.actor.LoginActorManager;
import net.daum.mf.login.impl.actor.SimpleRequester;

/**
 * 로그인 관련 제어를 대행하는 클래스
 * <p/>
 * LoginClient 인스턴스는 {@link LoginClientManager#newLoginClient()}를 사용해 생성 한다.
 */
public class LoginClient {

	/**
	 * Set once in the constructor. service goes with every actor request, either in the parameter
	 * map or as a separate argument.
	 */
	Context context;
	String service;

	/**
	 * Both are zero until setNetworkTimeout is called. They are passed on unchanged, and the shown
	 * network code applies a timeout only when it is above zero.
	 */
	private int connectionTimeout;
	private int socketTimeout;

	/**
	 * Works through the process-wide LoginActorManager, so it acts on whatever actor is registered
	 * there, not only on ones started by this instance.
	 */
	public void cancel() {
		LoginActorManager.getInstance().cancelCurrentActor();
	}

	public LoginClient(Context context, String service) {
		this.context = context;
		this.service = service;
	}

	/**
	 * isSimpleLogin is sent under "simplelogin" as the text "true" or "false".
	 */
	public LoginClientResult requestToken(String loginId, String password,
			boolean isSimpleLogin) throws IOException {
		LoginActor actor = new LoginActorGetToken();
		actor.setNetworkTimeout(this.connectionTimeout, this.socketTimeout);

		LoginActorManager actorManager = LoginActorManager.getInstance();
		actorManager.setCurrentActor(actor);

		Map<String, String> params = new HashMap<String, String>();
		params.put("id", loginId);
		params.put("pw", password);
		params.put("service", this.service);
		params.put("simplelogin",
				String.valueOf(isSimpleLogin));

		LoginClientResult result = ((LoginActorGetToken) actor).doGetToken(
				this.context, params);

		// Clearing the registration after the call keeps cancel() from reaching a finished actor.
		actorManager.setCurrentActor(null);
		return result;
	}

	public LoginClientResult requestTokenFromCookie() throws IOException {
		LoginActor actor = new LoginActorGetTokenFromCookie();
		actor.setNetworkTimeout(this.connectionTimeout, this.socketTimeout);

		LoginActorManager actorManager = LoginActorManager.getInstance();
		actorManager.setCurrentActor(actor);

		Map<String, String> params = new HashMap<String, String>();
		params.put("service", this.service);

		LoginClientResult result = ((LoginActorGetTokenFromCookie) actor)
				.doGetToken(this.context, params);

		actorManager.setCurrentActor(null);
		return result;
	}

	/**
	 * 계정 연동 서비스 - 로그인과 같이 호출한다.
	 */
	public LoginClientResult requestLinkToken(String autoLoginId,
			String enUserKeyAndKakaoId) {
		// The second argument is sent as the "authtoken" value, and simplelogin is fixed to
		// "false" here, unlike requestToken where the caller chooses.
		LoginActor actor = new LoginActorGetLinkToken();
		actor.setNetworkTimeout(this.connectionTimeout, this.socketTimeout);

		LoginActorManager actorManager = LoginActorManager.getInstance();
		actorManager.setCurrentActor(actor);

		Map<String, String> params = new HashMap<String, String>();
		params.put("id", autoLoginId);
		params.put("authtoken", enUserKeyAndKakaoId);
		params.put("service", this.service);
		params.put("simplelogin", "false");
		
		LoginClientResult result = ((LoginActorGetLinkToken) actor)
				.doGetLinkToken(this.context, params);

		actorManager.setCurrentActor(null);
		return result;
	}

	public LoginClientResult deleteToken(String loginId, String authToken)
			throws IOException {
		LoginActor actor = new LoginActorDeleteToken();
		actor.setNetworkTimeout(this.connectionTimeout, this.socketTimeout);

		LoginActorManager actorManager = LoginActorManager.getInstance();
		actorManager.setCurrentActor(actor);

		Map<String, String> params = new HashMap<String, String>();
		params.put("service", this.service);
		params.put("id", loginId);
		params.put("authtoken", authToken);

		LoginClientResult result = ((LoginActorDeleteToken) actor)
				.doDeleteToken(this.context, params);
		actorManager.setCurrentActor(null);
		return result;
	}

	public LoginClientResult login(String loginId, String authToken)
			throws IOException {
		LoginActor actor = new LoginActorLogin();
		actor.setNetworkTimeout(this.connectionTimeout, this.socketTimeout);

		LoginActorManager actorManager = LoginActorManager.getInstance();
		actorManager.setCurrentActor(actor);

		Map<String, String> params = new HashMap<String, String>();
		params.put("service", this.service);
		params.put("id", loginId);
		params.put("authtoken", authToken);

		LoginClientResult result = ((LoginActorLogin) actor).doLogin(
				this.context, params);

		actorManager.setCurrentActor(null);

		return result;
	}

	public LoginClientResult logout(String cookie) throws IOException {
		// No parameter map is built; the service name and the caller's cookie go straight to
		// doLogout, which posts its own parameters.
		LoginActor actor = new LoginActorLogout();
		actor.setNetworkTimeout(this.connectionTimeout, this.socketTimeout);

		LoginActorManager actorManager = LoginActorManager.getInstance();
		actorManager.setCurrentActor(actor);

		LoginClientResult result = ((LoginActorLogout) actor).doLogout(
				this.context, this.service, cookie);

		actorManager.setCurrentActor(null);
		return result;
	}

	public LoginClientResult logoutForKakao(String targetUrl, String mobileApi)
			throws IOException {
		// As with logout, targetUrl and mobileApi go to the actor as arguments rather than through
		// a map.
		LoginActor actor = new LoginActorKakaoWebLogout();
		actor.setNetworkTimeout(this.connectionTimeout, this.socketTimeout);

		LoginActorManager actorManager = LoginActorManager.getInstance();
		actorManager.setCurrentActor(actor);

		LoginClientResult result = ((LoginActorKakaoWebLogout) actor).doLogout(
				this.context, this.service, targetUrl, mobileApi);

		actorManager.setCurrentActor(null);
		return result;
	}

	public LoginClientResult requestKakaoAuthToken(String authString) {
		// authString is sent as "access_token" together with the service name.
		LoginActor actor = new LoginActorKakaoAuthToken();
		actor.setNetworkTimeout(this.connectionTimeout, this.socketTimeout);

		LoginActorManager actorManager = LoginActorManager.getInstance();
		actorManager.setCurrentActor(actor);

		Map<String, String> params = new HashMap<String, String>();
		params.put("service", this.service);
		params.put("access_token", authString);

		LoginClientResult result = ((LoginActorKakaoAuthToken) actor).doLogin(
				this.context, params);

		actorManager.setCurrentActor(null);
		return result;
	}

	/**
	 * 카카오 계정 전용 로그인을 진행한다.
	 * 
	 * @param targetUrl
	 *            요청할 url ("url" 파라미터)
	 * @param mobileApi
	 *            "continue" 파라미터 값
	 * @return 로그인 진행에 따른 결과
	 */
	public LoginClientResult requestKakaoWebLogin(String targetUrl,
			String mobileApi) {
		LoginActor actor = new LoginActorKakaoWebLogin();
		actor.setNetworkTimeout(this.connectionTimeout, this.socketTimeout);

		LoginActorManager actorManager = LoginActorManager.getInstance();
		actorManager.setCurrentActor(actor);

		Map<String, String> params = new HashMap<String, String>();
		params.put("service", this.service);
		params.put("url", targetUrl);
		params.put("continue", mobileApi);

		LoginClientResult result = ((LoginActorKakaoWebLogin) actor).doLogin(
				this.context, params);

		actorManager.setCurrentActor(null);
		return result;
	}

	/**
	 * Failures inside the requester's try block are caught there and turn into FAIL, and so into
	 * false here.
	 */
	public boolean requestUrl(String targetUrl) throws IOException {

		SimpleRequester requester = new SimpleRequester();
		int resultCode = requester.request(this.context, targetUrl,
				this.service, this.connectionTimeout, this.socketTimeout);

		// Only an exact 200 counts as success. A 302 or the requester's FAIL value returns false.
		if (resultCode == SimpleRequester.SUCCESS)
			return true;
		else
			return false;
	}

	/**
	 * Affects only actors started after this call; a request already in flight keeps its timeouts.
	 */
	public void setNetworkTimeout(
			int connectionTimeoutMilliseconds,
			int socketTimeoutMilliseconds) {
		this.connectionTimeout = connectionTimeoutMilliseconds;
		this.socketTimeout = socketTimeoutMilliseconds;
	}
}
