/*
 * Keeps a single registry of three listener sets, for login/logout events, for account-link events
 * and for the kakaoAccountLinkListeners events, and fans each event out to every listener in the
 * matching set. Callers register through the add methods, which drop duplicates. Each deliver
 * method copies the live set at call time and calls one callback on every listener in the copy.
 * Adding a login listener also pushes the current status from MobileLoginLibrary to that listener
 * right away, so it does not have to wait for the next event.
 */
package net.daum.mf.login.impl;

import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArraySet;

import net.daum.mf.login.LoginAccountLinkListener;
import net.daum.mf.login.LoginAccountLinkStatus;
import net.daum.mf.login.LoginKakaoAccountLinkListener;
import net.daum.mf.login.LoginKakaoAccountLinkStatus;
import net.daum.mf.login.LoginListener;
import net.daum.mf.login.LoginStatus;
import net.daum.mf.login.MobileLoginLibrary;

public class LoginListenerManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile LoginListenerManager instance = null;
    /**
     * Listeners are matched by equals/hashCode, so registering the same object twice keeps one
     * entry and it gets one callback per event; the order of callbacks is unspecified.
     */
    private HashSet<LoginListener> loginListeners = new HashSet<LoginListener>();
    private HashSet<LoginAccountLinkListener> accountLinkListeners = new HashSet<LoginAccountLinkListener>();
    private HashSet<LoginKakaoAccountLinkListener> kakaoAccountLinkListeners = new HashSet<LoginKakaoAccountLinkListener>();

    private LoginListenerManager() {
    }

    /**
     * Double-checked locking: the unsynchronized first check skips the class lock once the
     * instance exists, and the second check inside the lock stops two threads that both saw null
     * from each creating an instance.
     */
    public static LoginListenerManager getInstance() {
        if (instance == null) {
            synchronized (LoginListenerManager.class) {
                if (instance == null) {
                    instance = new LoginListenerManager();
                }
            }
        }
        return instance;
    }

    public static final int LISTENER_ID_NOID = -1;
    public static final int LISTENER_ID_ON_LOGIN_SUCCESS = 0;
    public static final int LISTENER_ID_ON_LOGIN_FAILURE = 1;
    public static final int LISTENER_ID_ON_LOGOUT_START = 2;
    public static final int LISTENER_ID_ON_LOGOUT_SUCCESS = 3;
    public static final int LISTENER_ID_ON_LOGOUT_FAILURE = 4;
    public static final int LISTENER_ID_ON_AUTO_LOGIN_START = 5;
    public static final int LISTENER_ID_ON_LOGIN_ACCOUNT_LINK_SUCCESS = 6;
    public static final int LISTENER_ID_ON_LOGIN_ACCOUNT_LINK_FAILURE = 7;

    public void deliverLoginSuccess(LoginStatus loginStatus) {
        // Iterating a copy means a callback that calls addLoginListener or removeLoginListener
        // does not cause a ConcurrentModificationException here; a listener added during delivery
        // misses this event, and one removed during delivery still receives it.
        HashSet<LoginListener> copiedListeners = new HashSet<LoginListener>(this.loginListeners);
        for (LoginListener loginListener : copiedListeners) {
            loginListener.onLoginSuccess(loginStatus);
        }
        // This empties only the local snapshot; the registered listeners stay in place.
        copiedListeners.clear();
    }

    /**
     * Uses the same snapshot-then-iterate steps as deliverLoginSuccess and passes the status and
     * message unchanged to onLoginFail.
     */
    public void deliverLoginFail(int status, String message) {
        HashSet<LoginListener> copiedListeners = new HashSet<LoginListener>(this.loginListeners);
        for (LoginListener loginListener : copiedListeners) {
            loginListener.onLoginFail(status, message);
        }
        copiedListeners.clear();
    }

    public void deliverLogoutStart(LoginStatus loginStatus) {
        HashSet<LoginListener> copiedListeners = new HashSet<LoginListener>(this.loginListeners);
        for (LoginListener loginListener : copiedListeners) {
            loginListener.onLogoutStart(loginStatus);
        }
        copiedListeners.clear();
    }

    public void deliverLogoutSuccess(LoginStatus loginStatus) {
        HashSet<LoginListener> copiedListeners = new HashSet<LoginListener>(this.loginListeners);
        for (LoginListener loginListener : copiedListeners) {
            loginListener.onLogoutSuccess(loginStatus);
        }
        copiedListeners.clear();
    }

    public void deliverLogoutFail(int errorCode, String message) {
        HashSet<LoginListener> copiedListeners = new HashSet<LoginListener>(this.loginListeners);
        for (LoginListener loginListener : copiedListeners) {
            loginListener.onLogoutFail(errorCode, message);
        }
        copiedListeners.clear();
    }

    public void deliverLoginAccountLinkSuccess(LoginAccountLinkStatus loginAccountLinkStatus) {
        // The snapshot here is a CopyOnWriteArraySet, but like the HashSet copies elsewhere it is
        // built once from the live set, so changes made during delivery are not seen by this loop.
        CopyOnWriteArraySet<LoginAccountLinkListener> copiedListeners = new CopyOnWriteArraySet<LoginAccountLinkListener>(this.accountLinkListeners);
        for (LoginAccountLinkListener loginAccountLinkListener : copiedListeners) {
            loginAccountLinkListener.onLinkSuccess(loginAccountLinkStatus);
        }
        copiedListeners.clear();
    }

    /**
     * Passes the numeric error code, the string code and the message to each account-link listener
     * as given.
     */
    public void deliverLoginAccountLinkFail(int errorCode, String code, String message) {
        HashSet<LoginAccountLinkListener> copiedListeners = new HashSet<LoginAccountLinkListener>(this.accountLinkListeners);
        for (LoginAccountLinkListener loginAccountLinkListener : copiedListeners) {
            loginAccountLinkListener.onLinkFail(errorCode, code, message);
        }
        copiedListeners.clear();
    }

    /**
     * Delivers to the kakaoAccountLinkListeners set only; login and account-link listeners are not
     * called for this event.
     */
    public void deliverLoginKakaoAccountLinkSuccess(LoginKakaoAccountLinkStatus loginKakaoAccountLinkStatus) {
        HashSet<LoginKakaoAccountLinkListener> copiedListeners = new HashSet<LoginKakaoAccountLinkListener>(this.kakaoAccountLinkListeners);
        for (LoginKakaoAccountLinkListener loginKakaoAccountLinkListener : copiedListeners) {
            loginKakaoAccountLinkListener.onKakaoLinkSuccess(loginKakaoAccountLinkStatus);
        }
        copiedListeners.clear();
    }

    /**
     * The fail callbacks for this set take no arguments, so listeners learn only that the attempt
     * failed.
     */
    public void deliverLoginKakaoAccountLinkFail() {
        HashSet<LoginKakaoAccountLinkListener> copiedListeners = new HashSet<LoginKakaoAccountLinkListener>(this.kakaoAccountLinkListeners);
        for (LoginKakaoAccountLinkListener loginKakaoAccountLinkListener : copiedListeners) {
            loginKakaoAccountLinkListener.onKakaoLinkFail();
        }
        copiedListeners.clear();
    }

    public void deliverLoginKakaoAccountUnLinkSuccess(LoginKakaoAccountLinkStatus loginKakaoAccountLinkStatus) {
        HashSet<LoginKakaoAccountLinkListener> copiedListeners = new HashSet<LoginKakaoAccountLinkListener>(this.kakaoAccountLinkListeners);
        for (LoginKakaoAccountLinkListener loginKakaoAccountLinkListener : copiedListeners) {
            loginKakaoAccountLinkListener.onKakaoUnLinkSuccess(loginKakaoAccountLinkStatus);
        }
        copiedListeners.clear();
    }

    public void deliverLoginKakaoAccountUnLinkFail() {
        HashSet<LoginKakaoAccountLinkListener> copiedListeners = new HashSet<LoginKakaoAccountLinkListener>(this.kakaoAccountLinkListeners);
        for (LoginKakaoAccountLinkListener loginKakaoAccountLinkListener : copiedListeners) {
            loginKakaoAccountLinkListener.onKakaoUnLinkFail();
        }
        copiedListeners.clear();
    }

    /**
     * A null listener is ignored and a duplicate returns early, so only a newly added listener
     * receives the immediate onLoginStatus call with the current status from MobileLoginLibrary.
     */
    public void addLoginListener(LoginListener loginListener) {
        if (loginListener == null) {
            return;
        }
        if (loginListeners.contains(loginListener)) {
            return;
        }

        loginListeners.add(loginListener);
        loginListener.onLoginStatus(MobileLoginLibrary.getInstance().getLoginStatus());
    }

    /**
     * Removing a listener that is not registered returns early and has no effect.
     */
    public void removeLoginListener(LoginListener loginListener) {
        if (loginListeners.contains(loginListener) == false) {
            return;
        }

        loginListeners.remove(loginListener);
    }

    /**
     * Drops every login listener; the two account-link sets are left as they are.
     */
    public void clearLoginListeners() {
        loginListeners.clear();
    }

    /**
     * Only duplicates are filtered here; unlike addLoginListener there is no null check and no
     * immediate status callback.
     */
    public void addLoginAccountLinkListener(LoginAccountLinkListener loginListener) {
        if (accountLinkListeners.contains(loginListener)) {
            return;
        }
        accountLinkListeners.add(loginListener);
    }

    public void removeLoginAccountLinkListener(LoginAccountLinkListener loginListener) {
        if (accountLinkListeners.contains(loginListener) == false) {
            return;
        }
        accountLinkListeners.remove(loginListener);
    }

    public void clearLoginAccountLinkeListeners() {
        accountLinkListeners.clear();
    }

    /**
     * Uses the same duplicate-only check as addLoginAccountLinkListener and sends no initial
     * callback.
     */
    public void addKakaoAccountLinkListener(LoginKakaoAccountLinkListener loginKakaoAccountLinkListener) {
        if (kakaoAccountLinkListeners.contains(loginKakaoAccountLinkListener)) {
            return;
        }
        kakaoAccountLinkListeners.add(loginKakaoAccountLinkListener);
    }

    public void removeKakaoAccountLinkListener(LoginKakaoAccountLinkListener loginKakaoAccountLinkListener) {
        if (kakaoAccountLinkListeners.contains(loginKakaoAccountLinkListener) == false) {
            return;
        }
        kakaoAccountLinkListeners.remove(loginKakaoAccountLinkListener);
    }

    /**
     * Empties only the kakaoAccountLinkListeners set.
     */
    public void clearKakaoAccountLinkeListeners() {
        kakaoAccountLinkListeners.clear();
    }
}
