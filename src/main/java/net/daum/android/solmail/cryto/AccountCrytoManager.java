package net.daum.android.solmail.cryto;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts with the android id key. Decrypts by trying the android id key, then the Wi-Fi MAC key,
 * then the "null" key, so data written with any of them still reads back.
 */
public class AccountCrytoManager {
    private AccountCrytoManager() {}

    /**
     * The holder class creates the instance when getInstance first runs.
     */
    public static AccountCrytoManager getInstance() {
        return InstanceHolder.instance;
    }
    
    /**
     * try to get encrypted data.
     */
    public String getEncryptedData(Context context, String origin) {
        // Empty or null input gives null, not a cipher text.
        if (TextUtils.isEmpty(origin)) {return null;}
        return encryptAes(origin, getMasterKey2(context));
    }
    
    /**
     * try to get decrypted data.
     * first with the android id key, then with the mac address key,
     * last with the key made from the "null" string.
     */
    public String getDecryptedData(Context context, String crypt) {
        if (TextUtils.isEmpty(crypt)) {return null;}
        // Each decryptAes failure returns null, and that null is what moves the search on to the
        // next key.
        String ret = decryptAes(crypt, getMasterKey2(context));
        if (ret == null) {
            ret = decryptAes(crypt, getMasterKey(context));
            if (ret == null) {
                ret = decryptAes(crypt, getNullMasterKey());
            }
        }
        return ret;
    }
    
    /**
     * derive key bytes
     * @param rawKey aes key string
     * @return derived key bytes
     */
    private static byte[] deriveKeyBytes(byte[] rawKey) {
        // The derived bytes pass through SecretKeySpec only to come back as raw key bytes.
        byte[] key = net.daum.android.solmail.cryto.CryptoKeyHelper.deriveKey(rawKey);
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        return skeySpec.getEncoded();
    }
    
    /**
     * aes encryption
     * @param origin origin text
     * @param masterKey key
     * @return encrypted string
     */
    public String encryptAes(String origin, String masterKey) {
        // Any failure, such as a null key or a cipher error, gives null instead of throwing.
        String result = null;
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(deriveKeyBytes(masterKey.getBytes()), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            // The String is encoded with the platform default charset; decryptAes decodes with the
            // same one.
            byte[] encrypted = cipher.doFinal(origin.getBytes());
            // Cipher bytes are stored as lowercase hex, two characters per byte.
            return byteArrayToHex(encrypted);
        } catch (Exception e) {
            return result;
        }    
    }
    
    /**
     * aes decryption
     * @param origin crypt text
     * @param masterKey key
     * @return decrypted string
     */
    public String decryptAes(String origin, String masterKey) {
        String result = null;
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(deriveKeyBytes(masterKey.getBytes()), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            // The input must be hex as byteArrayToHex writes it. Bad digits become zero bytes and
            // usually make doFinal fail, which returns null.
            byte[] encrypted = cipher.doFinal(hexToByteArray(origin));
            return new String(encrypted);
        } catch (Exception e) {
            return result;
        }
    }
    
    /**
     * md5 hex string
     * @param origin origin string
     * @return result string
     */
    private String md5Hex(String origin) {
        // The result is 32 hex characters, or null if MD5 is unavailable.
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = origin.getBytes();
            md.update(bytes, 0, bytes.length);
            return byteArrayToHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            return result;
        }
    }
    
    /**
     * master key made from the wifi mac address
     * @param context application context
     * @return md5 hex of the mac address
     */
    public String getMasterKey(Context context) {
        StringBuilder sb = new StringBuilder();
        WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        // With no connection info, the StringBuilder appends the text "null", so this key equals
        // getNullMasterKey().
        sb.append(connectionInfo == null ? null : connectionInfo.getMacAddress());
        return md5Hex(sb.toString());
    }
    
    /**
     * @return master key made from the "null" string
     */
    public String getNullMasterKey() {
        // Kept as the last fallback, matching getMasterKey when there was no connection info.
        return md5Hex("null");
    }
    
    /**
     * get master key 2
     * @param context application context
     * @return md5 hex of the android id, or of a fallback built from Build.PRODUCT when it is empty
     */
    public String getMasterKey2(Context context) {
        StringBuilder sb = new StringBuilder();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty ANDROID_ID falls back to a value built from Build.PRODUCT, so the key stays the
        // same on that product.
        if (TextUtils.isEmpty(androidId)) {
            androidId = "xxxx" + Build.PRODUCT + "a23456790112345b";
        }
        sb.append(androidId);
        return md5Hex(sb.toString());
    }
    
    /**
     * hex string to byte array
     * @param hexString hex string
     * @return byte array
     */
    public byte[] hexToByteArray(String hexString) {
        // Null or empty input gives null.
        if(hexString == null || hexString.length() == 0) { return null; }
        // An odd length drops the last character: "abcde" gives two bytes.
        byte[] ba = new byte[hexString.length() / 2];
        for(int i = 0; i < ba.length; i++) { ba[i] = (byte) parseHexByte(hexString.substring(2 * i, 2 * i + 2)); }
        return ba;
    }
    
    /**
     * byte array to hex string
     * @param ba byte array
     * @return hex string
     */
    public String byteArrayToHex(byte[] ba) {
        StringBuffer sb = new StringBuffer(ba.length * 2);
        for(int x = 0; x < ba.length; x++) {
            // Pads to two digits: byte 5 becomes "05" and byte -1 (0xff) becomes "ff".
            if((ba[x] & 0xff) < 0x10) sb.append("0");
            sb.append(Long.toString(ba[x] & 0xff, 0x10));
        }
        return sb.toString();
    }
    
    /**
     * parse hex byte
     * @param value hex string
     * @return parsed value, or 0 if it cannot be parsed
     */
    private static int parseHexByte(String value) {
        int ch = 0;
        try {
            // Unparsable pairs such as "zz" give 0 and do not throw.
            ch = Integer.parseInt(value, 0x10);
        } catch(Exception e) {
            // number format exception
        }

        return ch;
    }
    
    static final class InstanceHolder {
        static volatile AccountCrytoManager instance = new AccountCrytoManager();
    }
}
