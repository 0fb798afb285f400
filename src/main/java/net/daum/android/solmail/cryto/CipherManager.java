/*
 * Holds one process-wide AES key built from the device's Android ID and uses it to turn strings
 * into Base64 cipher text and back. The key is built when getInstance is first called, from the ID
 * saved in preferences on first use. After a decryption failure the key is rebuilt once from the
 * stored MD5 form of the ID and the same input is tried again. Failures go out as crash reports.
 */
package net.daum.android.solmail.cryto;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.push.PushManager;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.PreferenceUtils;

public class CipherManager {
    /**
     * Null when building the key failed; getCipher then returns null, and encrypt and decrypt hand
     * their input back unchanged.
     */
    private Key key = null;
    private String algorithm = "AES";
    private String androidIdSettingName = "android_id";
    
    private String keySeed = "DAUMMAILAPPSOLMAILAPPDAUMMAILAPPSOLMAILAPP";
    
    /**
     * Set by the first decryption failure and never cleared, so the key is rebuilt at most once
     * for the life of the instance.
     */
    boolean retried = false;

    public static CipherManager getInstance() {
        return InstanceHolder.instance;
    }
    
    static final class InstanceHolder {
        static volatile CipherManager instance = new CipherManager();
    }
    
    private CipherManager() {
        try {
            key = new SecretKeySpec(buildKeyBytes(true), algorithm);
        } catch (Exception e) {
            LogUtils.exception(e);
            LogUtils.makeCrashReport("fail to create secretkey", e);
            key = null;
        }
    }
    
    private byte[] buildKeyBytes(boolean useBackUp) {
        final Context context = MailApplication.getInstance().getApplicationContext();
        String androidID = Settings.Secure.getString(context.getContentResolver(), androidIdSettingName);
        if (TextUtils.isEmpty(androidID)) {
            androidID = "DaumMailApp12345";
        }
        
        String md5AndroidId = null;
        
        if (useBackUp) {
            // keep using the first stored android id even if the device reports another one later
            md5AndroidId = PreferenceUtils.getSharedPreference(context, "backup_android_id", null);
            if (TextUtils.isEmpty(md5AndroidId)) {
                // On first run the raw ID, not a digest, is stored and used as is.
                PreferenceUtils.putSharedPreference(context, "backup_android_id", androidID);
                md5AndroidId = androidID;
            }
            
            // When the live ID differs from the stored one, the stored ID wins and the change is
            // reported.
            if (!md5AndroidId.equals(androidID)) {
                LogUtils.makeCrashReport("Android ID Changed", new RuntimeException("AndroidIDChanged"));
                androidID = md5AndroidId;
            }
        } else {
            // This path keeps an MD5 of the ID under its own preference key, created on first use.
            md5AndroidId = PreferenceUtils.getSharedPreference(context, "androidIDMD5", null);
            if (md5AndroidId == null) {
                md5AndroidId = PushManager.getMD5(androidID);
                PreferenceUtils.putSharedPreference(context, "androidIDMD5", md5AndroidId);
            }
            
            // If the stored digest no longer matches the live ID, the stored digest string itself
            // becomes the ID fed into the key.
            if (!md5AndroidId.equals(PushManager.getMD5(androidID))) {
                LogUtils.makeCrashReport("Android ID Changed", new RuntimeException("not valid android ID"));
                androidID = md5AndroidId;
            }
        }
        
        String baseTemp = new String(Base64.encode(androidID.getBytes(), Base64.URL_SAFE));
        baseTemp += androidID;
        // Takes 16 characters from index 2; for a 16-character ID the Base64 text is 24 characters
        // long, so the slice falls wholly inside it.
        String finalSeed = baseTemp.substring(2, 18);
        
        byte[] seed = keySeed.substring(4, 20).getBytes();
        byte[] targetSeed = finalSeed.getBytes();
        
        byte[] bytes = new byte[16];
        int keyIdx = 0;
        // XORs each seed byte with the matching byte of the 16-byte slice of keySeed, giving a
        // 16-byte AES-128 key.
        for(byte b: targetSeed) {
            bytes[keyIdx] = (byte) (b ^ seed[keyIdx]);
            keyIdx++;
        }
        
        return bytes;
    }
    
    
    /**
     * Returns a cipher initialised with the current key for the given mode,
     * or null if there is no key or the cipher cannot be created.
     */
    public Cipher getCipher(int opmode) {
        Cipher cipher = null;
        if (key != null) {
            try {
                cipher = Cipher.getInstance(algorithm); 
                cipher.init(opmode, key);
                
            } catch (Exception e) {
                LogUtils.makeCrashReport(e.getMessage() + " mode:"+opmode, e);
                LogUtils.exception(e);
            }
        }
        return cipher;
    }
    
    public String encrypt(String plain) {
        Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
        try { 
            // Empty input and a missing cipher return the input as is; getCipher has already
            // reported its own failure.
            if (TextUtils.isEmpty(plain) || cipher == null) {
                return plain;
            }
            
            byte[] encode = cipher.doFinal(plain.getBytes());
            plain = new String(Base64.encode(encode, 0));
        } catch (Exception e) {
            // crash report + exception
            LogUtils.makeCrashReport("encrypt fail", e);
            LogUtils.exception(e);
            plain = null;
        }
        
        return plain;
    }
    
    public String decrypt(String encoded) {
        Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
        try {
            if (TextUtils.isEmpty(encoded) || cipher == null) {
                return encoded;
            }
            
            byte[] encrypt = Base64.decode(encoded.getBytes(), 0);
            encoded = new String(cipher.doFinal(encrypt));
        } catch (Exception e) {
            LogUtils.makeCrashReport("decrypt fail retry:"+retried, e);
            if (!retried) {
                retried = true;              
                // doFinal threw before the assignment, so encoded still holds the original text;
                // the retry decrypts it with the rebuilt key, and a second failure yields null.
                key = new SecretKeySpec(buildKeyBytes(false), algorithm);
                return decrypt(encoded);
            }
            encoded = null;
        }
        return encoded;
    }
}
