package net.daum.mf.login.common.io;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.daum.mf.common.io.CloseableUtils;

public final class InputStreamUtils {

	private InputStreamUtils() {
		// hidden
	}

	/**
	 * Reads the whole stream line by line, ending each line with "\n".
	 * 
	 * @param inputStream
	 * @param charset
	 * @param bufferSize
	 *            initial StringBuilder capacity when > 0
	 * @return null if an exception occurred. The stream is always closed.
	 */
	public static String toString(InputStream inputStream, String charset,
			int bufferSize) {

		StringBuilder sb = null;
		try {
			if (bufferSize > 0) {
				sb = new StringBuilder(bufferSize);
			} else {
				sb = new StringBuilder();
			}

			BufferedReader br = new BufferedReader(new InputStreamReader(
					inputStream, charset));
			String line = null;
			while (true) {
				line = br.readLine();
				if (line == null) {
					break;
				}
				sb.append(line);
				// Every line, the last included, gets "\n", so "a\r\nb" comes back as "a\nb\n".
				sb.append("\n");
			}

			return sb.toString();
		} catch (Exception e) {
			// Any failure, such as an unsupported charset name or a read error, gives null and
			// never partial text.
			return null;
		} finally {
			CloseableUtils.closeQuietly(inputStream);
		}
	}
}
