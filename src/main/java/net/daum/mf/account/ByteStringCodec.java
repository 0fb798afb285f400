package net.daum.mf.account;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Key and text helpers for {@link AccountEncryptionUtils}: the per-device key string and the hex
 * form in which encrypted bytes are stored.
 */
public final class ByteStringCodec {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private ByteStringCodec() {
		super();
	}

	/**
	 * The key of this device, made from its ANDROID_ID. A missing id gives the same key as
	 * getKey("null").
	 */
	public static String getKey(final Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return getKey(String.valueOf(androidId));
	}

	/**
	 * The key made from a seed string: the SHA-256 digest of its UTF-8 bytes, in hex. The same seed
	 * always gives the same key.
	 */
	public static String getKey(final String seed) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			return encode(digest.digest(seed.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			return seed;
		}
	}

	/**
	 * Bytes as upper-case hex, two characters a byte.
	 */
	public static String encode(final byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
			chars[i * 2 + 1] = HEX[bytes[i] & 0x0F];
		}
		return new String(chars);
	}

	/**
	 * The bytes of a hex string written by {@link #encode(byte[])}; either case is read. An odd
	 * length or a non-hex character throws IllegalArgumentException.
	 */
	public static byte[] decode(final String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length: " + hex.length());
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(hex.charAt(i * 2), 16);
			int low = Character.digit(hex.charAt(i * 2 + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("not hex: " + hex.substring(i * 2, i * 2 + 2));
			}
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}
}
