package net.daum.mf.login.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.daum.mf.account.AccountEncryptionUtils;
import net.daum.mf.login.impl.accountmanage.AccountManageUtils;

import org.apache.http.Header;

/**
 * 암호화되어 sharedpreference에 저장된 다음 쿠키를 가져오거나 쓰는 기능을 제공한다.
 */
public final class DaumCookieStore {

    /**
     * Must be set through setApplicationContext before any other method runs, or these throw
     * NullPointerException.
     */
    private static Context context;

    private DaumCookieStore() {
    }

    public static void setApplicationContext(Context context) {
        DaumCookieStore.context = context;
    }

    /**
     * @param daumId account id
     * @return AES 알고리즘으로 decrypt된 daum.net 쿠키. 획득에 실패시 null
     */
    public static ArrayList<String> getValidCookies(final String daumId) {
        // Per-account entries: "<id>.expired_date" holds epoch millis as a string, and
        // "<id>.cookies" holds the encrypted joined cookies.
        SharedPreferences sp = context.getSharedPreferences("net.daum.mf.login.cookie",
            Context.MODE_PRIVATE);
        String expiredTime = sp.getString(daumId + ".expired_date", null);
        String daumCookies = sp.getString(daumId + ".cookies", null);

        if (!TextUtils.isEmpty(expiredTime) && !TextUtils.isEmpty(daumCookies)) {
            // Below API 24 the AccountEncryptionUtils scheme is used. From 24, the secure-key flag
            // separates data written with decryptAesOld's scheme from the current one. The flag
            // covers the whole file, not a single account, so with the flag set another account's
            // entry may still be in the old format; it fails the current scheme and is read with
            // decryptAesOld instead.
            if (Build.VERSION.SDK_INT < Constant.OS_VERSION_CODES.NOUGAT) {
                daumCookies = AccountEncryptionUtils.decryptAes(daumCookies, daumId);
            } else {    // return false value if secure key not exists
                boolean secureKey = sp.getBoolean("net.daum.mf.login.cookie.secure.key", false);
                String storedCookies = daumCookies;
                daumCookies = secureKey ? AccountManageUtils.decryptAes(storedCookies, daumId) : null;
                boolean oldFormat = daumCookies == null;
                if (oldFormat) {
                    daumCookies = AccountManageUtils.decryptAesOld(storedCookies, daumId);
                }

                // re-encrypt cookies stored with the old method
                if (oldFormat && daumCookies != null) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(daumId + ".cookies", AccountManageUtils.encryptAes(daumCookies, daumId));
                    editor.putBoolean("net.daum.mf.login.cookie.secure.key", true);    // true if key used
                    editor.apply();
                }
            }

            // A failed decryption removes both entries, so the next call does not retry the same
            // data.
            if (daumCookies == null) {
                clearDaumCookieStore(daumId);
                return null; // null = exception
            }

            // A non-numeric stored expiry throws NumberFormatException here. Cookies close to
            // expiry are treated as expired, which forces a fresh login.
            if (LoginSessionExtender.isExpiringSoon(Long.parseLong(expiredTime))) {
                clearDaumCookieStore(daumId);
                return null;
            }

            // The writer appends ';' after each header value, and split drops the trailing empty
            // piece: "a=1;b=2;" gives [a=1, b=2]. A ';' inside a header value also splits that
            // value.
            return new ArrayList<>(Arrays.asList(daumCookies.split(";")));
        } else {
            return null;
        }
    }

    /**
     * @param daumId        account id
     * @param daumCookie       cookie headers to store
     */
    public static void writeDaumCookieStore(final String daumId, final List<Header> daumCookie) {
        if (daumCookie == null) {
            return;
        }

        Iterator<Header> headerCookiesIterator = daumCookie.iterator();
        StringBuilder cookieBuffer = new StringBuilder();
        String secureCookie;
        SharedPreferences sp;

        while (headerCookiesIterator.hasNext()) {
            cookieBuffer.append(headerCookiesIterator.next().getValue());
            cookieBuffer.append(';');
        }

        if (Build.VERSION.SDK_INT < Constant.OS_VERSION_CODES.NOUGAT) {
            secureCookie = AccountEncryptionUtils.encryptAes(cookieBuffer.toString(), daumId);
        } else {
            sp = context.getSharedPreferences("net.daum.mf.login.cookie", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // The flag is set before encryption, so it is true even when encryptAes returns null.
            editor.putBoolean("net.daum.mf.login.cookie.secure.key", true);
            editor.apply();
            secureCookie = AccountManageUtils.encryptAes(cookieBuffer.toString(), daumId);
        }

        if (secureCookie != null) { // null if algorithm failed
            sp = context.getSharedPreferences("net.daum.mf.login.cookie", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Expiry restarts from the time of writing: now plus the session term.
            long expiredTime = System.currentTimeMillis() + LoginSessionExtender.getLoginSessionTerm();
            editor.putString(daumId + ".expired_date", String.valueOf(expiredTime));
            editor.putString(daumId + ".cookies", secureCookie);
            editor.apply();
        }
    }

    public static void clearDaumCookieStore(String daumId) {
        // An empty id removes nothing.
        if (TextUtils.isEmpty(daumId)) {
            return;
        }

        SharedPreferences.Editor editor = context.getSharedPreferences("net.daum.mf.login.cookie", Context.MODE_PRIVATE).edit();
        editor.remove(daumId + ".expired_date");
        editor.remove(daumId + ".cookies");
        editor.apply();
    }
}
