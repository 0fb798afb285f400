package net.daum.mf.login.impl.core;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;

import net.daum.mf.login.common.permission.PermissionUtils;

/***
 * 로그인을 관리하는 매니저 클래스
 * <p/>
 */
public final class LoginClientManager {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static final LoginClientManager instance = new LoginClientManager();

	// Private constructor. Subclassing also not allowed.
	private LoginClientManager() {
	}

	/**
	 * LoginClientManager Singleton Instance 를 리턴한다.
	 * 
	 * @return LoginClientManager Singleton Instance
	 */
	public static LoginClientManager getInstance() {
		return instance;
	}

	private String serviceName;
	private Context context;
	private int connectionTimeout;
	private int socketTimeout;

	public final String getServcieName() {
		return this.serviceName;
	}

	/**
	 * LoginClient 의 router 를 초기화하는 작업을 수행한다. <br/>
	 * 이 메서드에서 CookieSyncManager instance를 생성하거나 갖고있다면 보유하게 된다.
	 * 
	 * @param context
	 *            특정 엑티비티 context 또는 application-context.
	 * @param serviceName
	 *            서비스 이름
	 * @throws IllegalArgumentException
	 *             context 가 null 이거나 serviceName 이 비어 있는 경우
	 */
	public final void initialize(Context context, String serviceName)
			throws IllegalArgumentException {
		// The INTERNET permission check runs before the argument check.
		PermissionUtils.checkMandatoryPermission(context,
				Manifest.permission.INTERNET);

		if (context == null || TextUtils.isEmpty(serviceName)) {
			throw new IllegalArgumentException(
					"Null or empty parameter is not allowed.");
		}

		// Only the application context is kept, so an Activity passed in is not held after it
		// finishes.
		this.context = context.getApplicationContext();
		this.serviceName = serviceName;

		try {
			// getInstance throws IllegalStateException until an instance exists. In that case one
			// is created with the application context.
			CookieSyncManager.getInstance();
		} catch (IllegalStateException e) {
			CookieSyncManager.createInstance(this.context);
		}
	}

	/**
	 * 연결 시간 등의 설정을 한다.
	 * 
	 * @param connectionTimeout
	 *            네트워크 연결 타임아웃(밀리초). 0 이하이면 기본값이 적용된다.
	 * @param socketTimeout
	 *            네트워크 소켓 타임아웃(밀리초). 0 이하이면 기본값이 적용된다.
	 */
	public final void setNetworkTimeout(
			int connectionTimeout,
			int socketTimeout) {

		this.connectionTimeout = connectionTimeout;
		this.socketTimeout = socketTimeout;
	}

	/**
	 * Timeouts are kept. Clients created after this call get a null context and service name.
	 */
	public final void uninitialize() {
		this.context = null;
		this.serviceName = null;
	}

	/**
	 * 로그인 기능을 사용하기 위한 {@link LoginClient} 를 생성한다.
	 * 
	 * @return 새 LoginClient
	 * @throws IllegalArgumentException
	 */
	public final LoginClient newLoginClient() throws IllegalArgumentException {
		// Each client takes the current context, service and timeouts. Clients created earlier
		// keep the values they were given.
		LoginClient client = new LoginClient(this.context, this.serviceName);
		client.setNetworkTimeout(this.connectionTimeout, this.socketTimeout);

		return client;
	}

}
