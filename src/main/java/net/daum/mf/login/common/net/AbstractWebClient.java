/*
 * Base for an HTTP client whose instances share one static thread pool and each carry their own
 * timeouts, keep-alive flag and user agent. newInstance returns the concrete subclass it names.
 * Request methods report success as a boolean. Status code, headers, content length and body are
 * read through separate getters.
 */
package net.daum.mf.login.common.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

public abstract class AbstractWebClient {

	/**
	 * Two core threads, no upper bound. A SynchronousQueue stores no tasks, so each submission
	 * with no idle thread starts a new one. Threads above the core two end after 60 idle seconds.
	 */
	private final static ExecutorService executor = new ThreadPoolExecutor(2,
			Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
			new SynchronousQueue<Runnable>());

	/**
	 * Defaults of 30 000 and 60 000, written as seconds times 1000; the setters accept any int
	 * unchecked.
	 */
	private int connectionTimeout = 30 * 1000;
	private int socketTimeout = 60 * 1000;

	/**
	 * Package-private with no getter for keepAlive, so subclasses in this package read these
	 * fields directly.
	 */
	boolean keepAlive = true;
	String userAgent;

	/**
	 * Package-private, so only classes in this package can extend it or call it.
	 */
	AbstractWebClient() {

	}

	/**
	 * Runs r on the static pool, which every client instance shares.
	 */
	public void execute(Runnable r) {
		executor.execute(r);
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public static AbstractWebClient newInstance() {
		return new DaumLoginWebClient();
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public int getSocketTimeout() {
		return socketTimeout;
	}

	public void setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
	}

	public void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	/**
	 * Accepts the 2xx range only: 200 and 299 give true, 199 and 300 give false.
	 */
	public static boolean isSuccessStatusCode(int statusCode) {
		return statusCode >= 200 && statusCode < 300;
	}

	protected enum HeaderItemMethod {
		ADD, SET
	}

	/**
	 * Records whether a header goes alongside existing ones (ADD) or replaces them (SET).
	 */
	protected static class HeaderItem {

		private HeaderItemMethod method;
		private String name;
		private String value;

		public HeaderItem(HeaderItemMethod method, String name, String value) {
			this.method = method;
			this.name = name;
			this.value = value;
		}

		public HeaderItemMethod getMethod() {
			return method;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Fixes the method to ADD so callers pass only name and value; SetHeaderItem does the same for
	 * SET.
	 */
	static final class AddHeaderItem extends HeaderItem {
		public AddHeaderItem(String name, String value) {
			super(HeaderItemMethod.ADD, name, value);
		}
	}

	static final class SetHeaderItem extends HeaderItem {
		public SetHeaderItem(String name, String value) {
			super(HeaderItemMethod.SET, name, value);
		}
	}

	public abstract InputStream openContentStream() throws IllegalStateException,
			IOException;

	/**
	 * http protocol header에 name/value pair를 추가.
	 */
	public abstract void addHeader(String name, String value);

	/**
	 * 기존 header를 삭제하고 name/value pair로 대체.
	 */
	public abstract void setHeader(String name, String value);

	/**
	 * Sends a GET request to url with cookies.
	 * 
	 * @param url
	 * @param cookie
	 * @throws SSLException
	 */
	public abstract boolean requestGetWithCookie(String url, String cookie)
			throws SSLException;

	public abstract boolean requestPost(String url,
			ArrayList<NameValuePair> params, String charset)
			throws SSLException;

	public abstract int getStatusCode();

	/**
	 * 
	 * @param url
	 * @return 성공: true 실패: false
	 */
	public abstract boolean requestHead(String url) throws SSLException;

	public abstract long getContentLength();

	public abstract Header[] getHeaders(String headerName);

	public abstract String getContentString(String encoding);

	public abstract void cancel();
}
