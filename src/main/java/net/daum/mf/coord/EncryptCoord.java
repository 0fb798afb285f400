package net.daum.mf.coord;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class EncryptCoord {

	/** 숫자를 주어진 문자 집합을 자릿수로 쓰는 진법의 문자열로 변환합니다. */
	private static String toCustomBase(long baseNum, String base32) {
		String retVal = "";
		long divide = baseNum;
		int mod = 0;

		int baseCount = base32.length();

		while (divide > 0) {
			mod = (int) (divide % baseCount);
			retVal = base32.charAt(mod) + retVal;
			divide = divide / baseCount;
		}

		return retVal;
	}

	/**
	 * 위경도 값을 입력받아 엔코딩된 문자열을 리턴하는 static 메소드
	 * 
	 * @param lat
	 *            위도
	 * @param lng
	 *            경도
	 * @return 엔코딩된 값
	 */
	public static String encrypt(double lat, double lng) {
		String sLat = String.valueOf(lat).replace(".", "");
		String sLng = String.valueOf(lng).replace(".", "");
		if (sLat.length() < 16) {
			sLat = String.format("", sLat).replace(' ', '0');
		} else if (sLat.length() > 16) {
			sLat = sLat.substring(0, 16);
		}

		if (sLng.length() < 17) {
			sLng = String.format("", sLng).replace(' ', '0');
		} else if (sLng.length() > 17) {
			sLng = sLng.substring(0, 17);
		}

		String baseChar = "0123456789acbdfeghijklmnopqrstuvwxyzABCDEFGHJKILMNOPQRSTUVWXYZ~!#$^&*_+|";
		String s1 = EncryptCoord.toCustomBase(Long.valueOf(sLat), baseChar);
		String s2 = EncryptCoord.toCustomBase(Long.valueOf(sLng), baseChar);

		String encryptUrl = "";
		try {
			encryptUrl = URLEncoder.encode((s1 + s2), "utf-8");
		} catch (UnsupportedEncodingException e) {
		}

		return encryptUrl;
	}

	/**
	 * 위경도 값을 입력받아 엔코딩된 문자열을 리턴하는 static 메소드(오버로드용)
	 * 
	 * @param coord
	 *            위도나 경도
	 * @return 엔코딩된 값
	 */
	public static String encryptCoord(double coord) {
		return encryptCoord(String.valueOf(coord));
	}

	/**
	 * 위경도 값을 입력받아 엔코딩된 문자열을 리턴하는 static 메소드(오버로드용)
	 * 
	 * @param coord
	 *            위도나 경도
	 * @return 엔코딩된 값
	 */
	public static String encryptCoord(String coord) {
		byte[] encByte = coord.getBytes();
		int coordLeng = encByte.length;
		byte[] enc = new byte[coordLeng];

		int j = 0;
		for (int i = 0; i < coordLeng; i++) {
			int index = i % keyLength;
			enc[j++] = (byte) (encByte[i] ^ key[index]);
		}
		return encode(enc);
	}

	/**
	 * 엔코딩된 값을 디코딩하는 메소드
	 * 
	 * @param encCoord
	 *            엔코딩된 값
	 * @param type
	 *            위도와 경도를 구분하기 위함( 위도 = "1")
	 * @return 디코딩된 값 (위도 or 경도)
	 */
	public static String decrypt(String encCoord, String type) {
		byte[] encByte = EncryptCoord.key;
		int dLength = keyLength;

		if (type.equals("1")) {
			// 위도
			encByte = EncryptCoord.key;
			dLength = keyLength;
		}

		byte dec[];
		try {
			encCoord = URLDecoder.decode(encCoord, "UTF-8");
			byte[] decByte = encCoord.getBytes();
			int coordLeng = decByte.length;
			dec = new byte[coordLeng];

			int j = 0;
			for (int i = 0; i < coordLeng; i++) {
				int idx = i % dLength;
				dec[j++] = (byte) (decByte[i] ^ encByte[idx]);
			}

			return new String(dec);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/** 바이트 배열을 URL 인코딩 형식의 문자열로 변환합니다. */
	public static String encode(byte[] text) {
		StringBuilder src = new StringBuilder(16 + text.length);
		for (int i = 0; i < text.length; i++) {
			char ch = (char) text[i];
			if ((('a' <= ch && ch <= 'z')) || (('A' <= ch && ch <= 'Z')) || (('0' <= ch && ch <= '9')) || (".-*_".indexOf(ch) >= 0)) {
				src.append(ch);
			} else if (' ' == ch) {
				src.append('+');
			} else {
				byte[] encodebyte = new String(new char[] { ch }).getBytes();
				for (int j = 0; j < encodebyte.length; j++) {
					src.append('%');
					src.append("0123456789ABCDEF".charAt((encodebyte[j] & 0xF0) >> 4));
					src.append("0123456789ABCDEF".charAt(encodebyte[j] & 0x0F));
				}
			}
		}
		return src.toString();
	}

	/** xor 연산에 사용될 바이트 키 */
	private final static byte key[] = "".getBytes();
	private final static int keyLength = key.length;
}
