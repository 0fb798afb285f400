/*
 * Converts a Bundle to a compact string and back: the Bundle is written to a Parcel, its
 * marshalled bytes are gzipped, and the result is Base64-encoded, while deserializeBundle runs
 * those steps in reverse. Each method obtains its own Parcel and recycles it in finally, and an
 * IOException yields null.
 */
package net.daum.android.solmail.util;

import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class SerializedUtils {

	private static final String TAG = SerializedUtils.class
			.getSimpleName();

	/**
	 * Bundle을 Parcel로 직렬화한 뒤 내부적으로 GZip으로 압축하며,
	 * Base64로 인코딩하여 String으로 변환합니다.
	 * 
	 * @return 실패시 null을 리턴한다.
	 */
	public static String serializeBundle(Bundle bundle) {
		Parcel parcel = Parcel.obtain();
		try {
			parcel.writeBundle(bundle);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			GZIPOutputStream gzipper = new GZIPOutputStream(
					new BufferedOutputStream(bos));
			gzipper.write(parcel.marshall());
			// Closing before toByteArray flushes the gzip trailer through the buffered stream;
			// reading bos earlier would give truncated, undecodable data.
			gzipper.close();

			return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
		} catch (IOException e) {
			LogUtils.makeCrashReport(TAG, "SERIALIZE_BUNDLE_ERROR", e);
			return null;
		} finally {
			parcel.recycle();
		}
	}

	/**
	 * {@link #serializeBundle(Bundle)} 로 직렬화한 문자열을 Base64 디코딩 및 GZip 해제하여
	 * Bundle로 역직렬화합니다.
	 * 
	 * @return 실패시 null을 리턴한다.
	 */
	public static Bundle deserializeBundle(String hashedBundle) {
		Parcel parcel = Parcel.obtain();
		try {
			byte[] buf = new byte[1024];
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(hashedBundle, Base64.DEFAULT)));

			int count;
			while ((count = in.read(buf)) != -1) {
				out.write(buf, 0, count);
			}
			in.close();

			byte[] bytes = out.toByteArray();

			parcel.unmarshall(bytes, 0, bytes.length);
			// unmarshall leaves the read position at the end of the data, so it is reset to 0
			// before readBundle.
			parcel.setDataPosition(0);

			return parcel.readBundle();

		} catch (IOException e) {
			LogUtils.makeCrashReport(TAG, "DESERIALIZE_BUNDLE_ERROR", e);
			return null;
		} finally {
			parcel.recycle();
		}
	}

}
