package net.daum.mf.account;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 계정 관련 암호화 유틸리티 <br>
 */
public final class AccountEncryptionUtils {
	private AccountEncryptionUtils() {
		super();
	}

	/**
	 * 입력 문자열을 암호화하여 반환한다.<br>
	 * 
	 * @param context
	 *            Context
	 * @param source
	 *            암호화할 데이터
	 * @return 암호화 문자열. 입력이 비어 있으면 <code>null</code>.
	 */
	public static String getEncryptedData(final Context context, final String source) {

		if (TextUtils.isEmpty(source)) {
			return null;
		}

		return encryptAes(source, ByteStringCodec.getKey(context));
	}

	/**
	 * 암호화된 문자열을 복호화하여 반환한다.<br>
	 * 실패하면 Wi-Fi MAC 주소 기반 키, 이어서 "null" 문자열 기반 키로 다시 복호화를 시도한다.
	 * 
	 * @param context
	 *            Context
	 * @param source
	 *            복호화할 데이터
	 * @return 복호화 문자열. 실패시 <code>null</code>.
	 */
	public static String getDecryptedData(final Context context, final String source) {

		if (TextUtils.isEmpty(source)) {
			return null;
		}

		String decrypted = decryptAes(source, ByteStringCodec.getKey(context));
		if (decrypted == null) {
			StringBuilder sb = new StringBuilder();
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			sb.append(wifiInfo != null ? wifiInfo.getMacAddress() : null);

			decrypted = decryptAes(source, ByteStringCodec.getKey(sb.toString()));

			if (decrypted == null) {
				decrypted = decryptAes(source, ByteStringCodec.getKey("null"));
			}
		}
		return decrypted;
	}

	/**
	 * 입력 바이트를 seed로 128bit AES 키를 생성한다.
	 * 
	 * @param keyBytes
	 *            seed
	 * @return 생성된 키. 실패시 빈 배열.
	 */
	private static byte[] deriveAesKey(final byte[] keyBytes) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			return Arrays.copyOf(digest.digest(keyBytes), 16);
		} catch (NoSuchAlgorithmException ex) {
			return new byte[0];
		}
	}

	/**
	 * AES 암호화.
	 * 
	 * @param source
	 *            암호화할 데이터
	 * @param key
	 *            키 문자열
	 * @return 암호화 문자열. 실패시 <code>null</code>.
	 */
	public static String encryptAes(final String source, final String key) {
		String encrypted = null;
		try {
			SecretKeySpec sks = new SecretKeySpec(deriveAesKey(key.getBytes()), "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, sks);
			encrypted = ByteStringCodec.encode(cipher.doFinal(source.getBytes()));
		} catch (Exception e) {
			encrypted = null;
		}

		return encrypted;
	}

	/**
	 * AES 복호화.
	 * 
	 * @param source
	 *            복호화할 데이터
	 * @param key
	 *            키 문자열
	 * @return 복호화 문자열. 실패시 <code>null</code>.
	 */
	public static String decryptAes(final String source, final String key) {
		String decrypted = null;
		try {
			SecretKeySpec sks = new SecretKeySpec(deriveAesKey(key.getBytes()), "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, sks);
			decrypted = new String(cipher.doFinal(ByteStringCodec.decode(source)));
		} catch (Exception e) {
			decrypted = null;
		}

		return decrypted;
	}

}
