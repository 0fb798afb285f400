/*
 * Stores an auth token and a password value, encrypted, in one SharedPreferences file and caches
 * both in fields read once by the constructor. Below API 24 values go through
 * AccountEncryptionUtils; from API 24 on they go through AccountManageUtils. A boolean flag in the
 * same file marks whether stored data already uses the newer scheme. Reading an entry that still
 * uses the older scheme decrypts it with getDecryptedDataOld and rewrites it with the newer
 * encryption.
 */
package net.daum.mf.login.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import net.daum.mf.account.AccountEncryptionUtils;
import net.daum.mf.login.impl.accountmanage.AccountManageUtils;
import net.daum.mf.login.util.SharedPreferenceUtil;

public class LoginTokenStore {
    private Context context;

    public static final String PREF_LOGIN_ACCOUNTS = "net.daum.mf.ex.login";


    private String token;
    private String password;
    private String passwordKey;
    /**
     * The flag is read once, on the first non-empty value, and cached; because migrating the token
     * sets the stored flag to true, the password read that follows still uses this cached false
     * and is migrated too.
     */
    private Boolean secureFlagAtLoad;

    public static final String KEY_TOKEN = "key_token";

    public LoginTokenStore(Context context, String passwordKey) {
        this.context = context.getApplicationContext();
        this.passwordKey = passwordKey;
        this.token = readStoredValue(KEY_TOKEN);
        this.password = readStoredValue(this.passwordKey);
    }

    private String readStoredValue(String key) {
        SharedPreferences pref = SharedPreferenceUtil.getSharedPref(context, PREF_LOGIN_ACCOUNTS);
        String encryptedValue = pref.getString(key, null);
        if (TextUtils.isEmpty(encryptedValue)) {
            return null;
        }
        if (Build.VERSION.SDK_INT < 24) {
            return AccountEncryptionUtils.getDecryptedData(context, encryptedValue);
        } else {
            if (secureFlagAtLoad == null) {
                secureFlagAtLoad = pref.getBoolean("net.daum.mf.login.authtoken.secure.key", false);
            }
            Boolean isSecureVersion = secureFlagAtLoad;
            String decryptedValue = isSecureVersion ? AccountManageUtils.getDecryptedData(context, encryptedValue) : AccountManageUtils.getDecryptedDataOld(context, encryptedValue);
            if (!isSecureVersion) {
                SharedPreferences.Editor editor = pref.edit();
                // Rewrites the entry with apply, which saves asynchronously while the decrypted
                // value is returned at once.
                editor.putString(key, AccountManageUtils.getEncryptedData(context, decryptedValue));
                editor.putBoolean("net.daum.mf.login.authtoken.secure.key", true);
                editor.apply();
            }
            return decryptedValue;
        }
    }

    public String getToken() {
        return token;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Saving a token also deletes the stored password entry.
     */
    public void setToken(String token) {
        this.token = token;
        SharedPreferences pref = SharedPreferenceUtil.getSharedPref(context, PREF_LOGIN_ACCOUNTS);
        SharedPreferences.Editor editor = pref.edit();
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            editor.putBoolean("net.daum.mf.login.authtoken.secure.key", true);
            editor.putString(KEY_TOKEN, AccountManageUtils.getEncryptedData(context, token));
        } else {
            editor.putString(KEY_TOKEN, AccountEncryptionUtils.getEncryptedData(context, token));
        }
        editor.remove(passwordKey);
        // apply exists only from API 9, so older versions save synchronously with commit.
        if (Build.VERSION.SDK_INT < 9) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /**
     * Removes both entries and the cached token; the flag for the newer scheme is kept.
     */
    public void removeToken() {
        this.token = null;
        SharedPreferences pref = SharedPreferenceUtil.getSharedPref(context, PREF_LOGIN_ACCOUNTS);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(KEY_TOKEN);
        editor.remove(passwordKey);
        if (Build.VERSION.SDK_INT < 9) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
