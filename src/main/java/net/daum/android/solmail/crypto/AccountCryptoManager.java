/*
 * Encrypts and decrypts account strings with AES keyed from device identifiers, storing ciphertext
 * as lowercase hex. Each key seed is an MD5 hex string whose bytes pass through KeyDigest before
 * use as the AES key. Encryption always uses the ANDROID_ID seed; decryption tries that seed, then
 * the Wi-Fi MAC seed, then the seed of the literal text "null", and keeps the first non-null
 * result. Exceptions inside the cipher become null returns. The single instance is created on
 * first access to the holder class.
 */
package net.daum.android.solmail.crypto;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AccountCryptoManager {

	public static AccountCryptoManager getInstance(){
		return InstanceHolder.instance;
	}
	
	private static final class InstanceHolder{
		static volatile AccountCryptoManager instance		= new AccountCryptoManager();
	}

	private AccountCryptoManager(){};

	/**
	 * Null or empty input returns null without touching the cipher.
	 */
	public String getEncryptedData(Context context, String decryptedData)  {
		if(TextUtils.isEmpty(decryptedData))
			return null;
		return encryptAes(decryptedData, getMasterKey2(context));
	}
	
	public String getDecryptedData(Context context, String encryptedData)  {
		if(TextUtils.isEmpty(encryptedData))
			return null;
		
		// Each fallback runs only when the previous key returned null; if all three fail the
		// caller gets null.
		String decryptedData = decryptAes(encryptedData, getMasterKey2(context));
		if (decryptedData == null) {
			decryptedData = decryptAes(encryptedData, getMasterKey(context));
			if (decryptedData == null) {
				decryptedData = decryptAes(encryptedData, getNullMasterKey());
			}
		}
		return decryptedData;
	}
	
	private static byte[] deriveAesKey(byte[] seed) {
		byte[] digest = KeyDigest.digest(seed);
		SecretKeySpec original = new SecretKeySpec(digest, "AES");
		return original.getEncoded();
	}
	
	public String encryptAes(String data, String seed) { 
		try {
			// The key comes from the seed's default-charset bytes; any exception here, including
			// one from a null seed, makes the method return null.
			SecretKeySpec spec = new SecretKeySpec(deriveAesKey(seed.getBytes()), "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, spec); // 암호화
			return byteArrayToHex(cipher.doFinal(data.getBytes()));
		} catch (Exception e) {
			return null;
		}
	}
	
	public String decryptAes(String encrypted, String seed) { 
		try {
			SecretKeySpec spec = new SecretKeySpec(deriveAesKey(seed.getBytes()), "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, spec); //복호화
			// A key that does not match typically fails here with BadPaddingException; like every
			// other exception it becomes null, which getDecryptedData takes as the cue to try its
			// next key.
			return new String(cipher.doFinal(hexToByteArray(encrypted)));
		} catch (BadPaddingException e) {
			return null;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Returns the 16-byte MD5 digest as 32 hex characters, or null if MD5 is unavailable.
	 */
	private String md5Hex(String seed) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] seedBytes = seed.getBytes();
			md.update(seedBytes, 0, seedBytes.length);
			return byteArrayToHex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}	
	
	//키1.MAC_ADDRESS MD5 hex string
	public String getMasterKey(Context context) {
		WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = manager.getConnectionInfo();
		
		StringBuilder seed = new StringBuilder();
		// With no connection info, StringBuilder appends the text "null", so this seed then equals
		// the one in getNullMasterKey; the same happens when getMacAddress returns null.
		seed.append((info == null) ? null : info.getMacAddress());
		return md5Hex(seed.toString());
	}
	
	//키2.NULL MD5 hex string
	public String getNullMasterKey() {
		return md5Hex("null");
	}	

	//키3.ANDROID_ID MD5 hex string
	public String getMasterKey2(Context context) {
		StringBuilder seed = new StringBuilder();
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		// Without an ANDROID_ID the seed falls back to a fixed text built around Build.PRODUCT.
		if (androidId == null) {
			androidId = "xxxx" + Build.PRODUCT + "a23456790112345b";
		}
		
		seed.append(androidId);
		return md5Hex(seed.toString());
	}	
	
	public byte[] hexToByteArray(String hex) {
		byte[] bytes = null;
		if ((hex != null) && (hex.length() != 0)) {
			// Two characters make one byte, and an odd trailing character is dropped. Null or
			// empty input returns null. For example, "0aff" gives {0x0a, (byte)0xff}, which is -1
			// as a Java byte.
			bytes = new byte[hex.length() / 2];
			for (int i = 0; i < bytes.length; ++i)
				bytes[i] = (byte) hexToInt(hex.substring(i * 2, i * 2 + 2));
		}

		return bytes;
	}
	
	public String byteArrayToHex(byte[] byteArray) {
		StringBuffer sb = new StringBuffer(byteArray.length * 2);

		//toHexString에서 0x0f 번호일 경우 0x0와 같은 오류가 발생할 수 있다. 따라서 %02x 와같이 짝수로 표현해야한다.
		for (int i = 0; i < byteArray.length; i++){
			// Values below 16 get a leading zero, so 0x0f becomes "0f" while 0xab stays "ab".
			// Every byte therefore takes exactly two characters, matching what hexToByteArray
			// expects.
			if((byteArray[i]&0xFF) < 16) {
				sb.append("0");
			}
			sb.append(Long.toString(byteArray[i]&0xFF, 16));
		}
		return sb.toString();
	}
	
	/**
	 * Non-hex pairs decode as 0 instead of throwing, so "zz" yields a zero byte.
	 */
	private static int hexToInt(String hex) {
		int res = 0;
		try {
			res = Integer.parseInt(hex, 16);
		} catch (Exception nfe) {
			res = 0;
		}
		return res;
	}
}
