package net.daum.mf.login.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;

import net.daum.android.login.host.ILoginAccountService;
import net.daum.mf.login.util.CommonUtils;
import net.daum.mf.login.util.LoginUtil;

/**
 * ILoginAccountService interface 에  접근하기 위한  client 이다
 * 
 */
public class LoginAccountServiceClient {

    /** The callbacks. */
    private Callbacks callbacks;

    /** The context. */
    Context context;

    /** The connection. */
    ServiceConnectionImpl connection;

    /** The service. */
    ILoginAccountService service;

    /**
     * Both arguments are required. One connection object is created here and used for every bind
     * and unbind.
     */
    public LoginAccountServiceClient(Context context, Callbacks callbacks) {
        this.context = (Context) CommonUtils.checkNotNull(context);
        this.callbacks = (Callbacks) CommonUtils.checkNotNull(callbacks);
        connection = new ServiceConnectionImpl();
    }

    /**
     * Throws an exception if not connected to the client service.
     */
    protected final void checkConnected() {
        // Every remote call below goes through this, so an unconnected client fails at once
        // instead of reaching a null service; callers use waitConnected() first.
        if (!isConnected()) {
            throw new IllegalStateException(
                    "Not connected. Call connect() and wait for onConnected() to be called.");
        }
    }

    /**
     * ILoginAccountService에 bind 하기 위한 메소드
     * 
     * @return bind 요청이 받아들여지면 true
     */
    protected boolean bindToLoginAccountService() {
        // Only code 0 allows a bind; any other code returns false without binding.
        int typeCode = LoginUtil.isSimpleLoginAvailable(context);
        Logging.debug("LoginAccountServiceClient", "SimpleLogin Usage TypeCode : "
	            + typeCode);
        if (typeCode != 0) {
            return false;
        }
        Intent intent = new Intent();
        intent.setAction("net.daum.android.login.service.START");
        // Explicit component in the Daum app package, so only that app's service is bound.
        intent.setClassName("net.daum.android.daum",
                "net.daum.android.daum.accountmanage.LoginAccountService");
        return bindWithIntent(intent);
    }

    private boolean bindWithIntent(Intent intent) {
        boolean result;
        try {
            // BIND_AUTO_CREATE starts the service if it is not running. A SecurityException is
            // reported as a refused bind.
            result = context.bindService(intent, connection,
                    Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            return false;
        }

        if (!result) {
            return false;
        }

        return true;
    }

    /**
     * ILoginAccountService 에 unbind하기위한 메소드
     * 
     * @return unbind 시도를 하면 true
     */
    public boolean unbindService() {
        try {
            // unbindService() throws IllegalArgumentException for a connection that is not bound;
            // that is logged and the method still returns true.
            context.unbindService(connection);

        } catch (Exception e) {
            Logging.error("LoginAccountServiceClient",
                    "unbindService to net.daum.android.daum.accountmanage.LoginAccountService failed :", e);
        }
        return true;
    }

    /**
     * ILoginAccountService 에서 계정 추가시에 ID와 연결된 DaumID를 같이 넣는방법.
     * 
     * @param daumId 다음의 loginId
     * @param associatedDaumId 연결된 다음 아이디
     * @param token 토큰값
     * @return 성공하면 true
     */
    public boolean addAccountWithAssociatedDaumId(String daumId,
            String associatedDaumId, String token) {

        // In this and the calls below, a RemoteException is logged and turned into a false or null
        // result, never rethrown.
        checkConnected();

        try {
            return service.addAccountWithAssociatedDaumId(daumId,
                    associatedDaumId, token);
        } catch (RemoteException e) {
            Logging.error("LoginAccountServiceClient",
                    "addAccountWithAssociatedDaumId failed", e);
        }

        return false;
    }

    /**
     * ILoginAccountService 에 계정 추가적용을 위한 메소드
     * 
     * @param idString 계정 아이디
     * @param passwordString 계졍 패스워드
     * @return 성공하면 true
     */
    public boolean addAccount(String idString, String passwordString) {

        checkConnected();

        try {
            return service.addAccount(idString, passwordString);
        } catch (RemoteException e) {
            Logging.error("LoginAccountServiceClient",
                    "addSimpleLoginAccount failed", e);
        }

        return false;
    }

    /**
     * ILoginAccountService 에 토큰값 저장하기
     * 
     * @param idString 계정 아이디
     * @param passwordString token 값
     * @return 성공하면 true
     */
    public boolean updateToken(String idString, String passwordString) {

        checkConnected();

        try {
            return service.updateToken(idString, passwordString);
        } catch (RemoteException e) {
            Logging.error("LoginAccountServiceClient", "updateToken failed", e);
        }

        return false;
    }

    /**
     * ILoginAccountService 에 토큰값 얻어오기
     * 
     * @param idString 계정 아이디를 넣어 token 값을 찾는다
     * @return token 값, 실패하면 null
     */
    public String getToken(String idString) {

        checkConnected();

        try {
            return service.getToken(idString);
        } catch (RemoteException e) {
            Logging.error("LoginAccountServiceClient", "getToken failed", e);
        }

        return null;
    }

    /**
     * @param idString 계정 아이디
     * @return the password, or null on failure
     */
    @Deprecated
    public String getPassword(String idString) {

        checkConnected();

        try {
            return service.getPassword(idString);
        } catch (RemoteException e) {
            Logging.error("LoginAccountServiceClient", "getPassword failed", e);
        }

        return null;
    }

    /**
     * @param idString 계정 아이디
     * @return the associated Daum ID, or null on failure
     */
    public String getAssociatedDaumId(String idString) {

        checkConnected();

        try {
            return service.getAssociatedDaumId(idString);
        } catch (RemoteException e) {
            Logging.error("LoginAccountServiceClient", "getPassword failed", e);
        }

        return null;
    }

    /**
     * Returns whether or not the client is connected to the ILoginAccountService.
     * 
     * @return true the client is connected to the ILoginAccountService.
     */
    public boolean isConnected() {
        // Set in onServiceConnected() and cleared in onServiceDisconnected().
        return service != null;
    }

	/**
	 * @param idString 계정 아이디
	 * @return 삭제되면 {@code true}, 아니면 {@code false}
	 */
    public boolean removeAccount(String idString) {

        checkConnected();
        try {
            return service.removeAccount(idString);
        } catch (RemoteException e) {
            Logging.error("LoginAccountServiceClient", "removeAccount failed",
                    e);
        }
        return false;
    }

    /**
     * @return the account IDs, or null on failure
     */
    public List<String> getAccounts() {
        checkConnected();

        List<String> result = null;
        try {
            // Null on remote failure; callers treat null like an empty list.
            result = service.getAccounts();
        } catch (RemoteException e) {
            Logging.error("LoginAccountServiceClient", "getAccounts failed", e);
        }

        return result;
    }

    /**
     * @return the old account IDs, or null on failure
     */
    @Deprecated
    public List<String> getOldAccounts() {
        checkConnected();

        List<String> result = null;
        try {
            result = service.getOldAccounts();
        } catch (RemoteException e) {
            Logging.error("LoginAccountServiceClient", "getOldAccounts failed",
                    e);
        }

        return result;
    }

	/**
	 * Returns whether or not the user has the given account.
	 */
    public boolean hasAccount(String idString) {
        checkConnected();

        try {
            return service.hasAccount(idString);
        } catch (RemoteException e) {
            Logging.error("LoginAccountServiceClient", "hasAccount failed", e);
        }

        return false;
    }

    /**
     * Notified when the service connection is established or lost.
     */
    public interface Callbacks {

        /**
         * This is called when the service connection has been connected. You can now call methods on the service.
         */
        public abstract void onConnected();

        /**
         * This is called when the service connection has been disconnected.
         */
        public abstract void onDisconnected();
    }

    /**
     * @see {@link ServiceConnection}
     */
    final class ServiceConnectionImpl implements ServiceConnection {

        @Override
		public final void onServiceConnected(ComponentName component,
                IBinder binder) {
            // The service is stored before the callback so isConnected() is already true when
            // waiters wake in LoginAccountManager.
            service = ILoginAccountService.Stub.asInterface(binder);
            callbacks.onConnected();
        }

        @Override
		public final void onServiceDisconnected(ComponentName component) {
            // Cleared before the callback, so calls made from onDisconnected() fail
            // checkConnected().
            service = null;
            callbacks.onDisconnected();
        }
    }
}
