package net.daum.mf.common.net.impl;

import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;

/**
 * HTTP 통신을 위한 클라이언트.
 */
public abstract class AbstractWebClient {
    /**
     * Shared by all clients. Two threads stay alive, and the SynchronousQueue holds no waiting
     * tasks. Each task that finds no idle thread starts a new one with no upper bound, and extra
     * idle threads end after 60 seconds.
     */
    protected static final ExecutorService executor = new ThreadPoolExecutor(2, Integer.MAX_VALUE, 60L,
            TimeUnit.SECONDS, new SynchronousQueue<Runnable>());

    /**
     * Defaults are 30 s to connect and 60 s to read, both in milliseconds.
     */
    private int connectionTimeout = 30 * 1000;
    private int socketTimeout = 60 * 1000;
    protected String userAgent;

    /**
     * ApacheWebClient sends Connection: keep-alive or close on GET and POST from this flag.
     */
    boolean keepAlive = true;

    protected AbstractWebClient() {
    }

    public void execute(Runnable r) {
        executor.execute(r);
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * 요청할 때 사용할 User-Agent를 설정. HttpProtocolUtils.getUserAgent(Context, String) 를 참조.
     */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * (컨넥션이) 열러있거나, 처리 중인 모든 연결을 중단.
     */
    public abstract void cancel();

    /**
     * HTTP GET 으로 조회 요청.
     *
     * @param url
     * @param cookie
     * @return HTTP GET 으로 조회 요청을 보냈을 떄, 에러가 발생하지 않았을 경우에는 true를 리턴
     * @throws SSLException
     */
    public abstract boolean requestGetWithCookie(String url, String cookie) throws SSLException;

    /**
     * HTTP HEAD 으로 조회 요청.
     *
     * @param url
     * @throws SSLException
     */
    public abstract boolean requestHead(String url) throws SSLException;

    /**
     * HTTP POST 요청.
     *
     * @param url
     * @param params
     * @param cookie
     * @return HTTP POST 으로 조회 요청을 보냈을 떄, 에러가 발생하지 않았을 경우에는 true를 리턴
     * @throws SSLException
     */
    public abstract boolean requestPost(String url, ArrayList<NameValuePair> params, String cookie) throws SSLException;

    /**
     * 새로운 연결 설정시 사용할 제한 시간(milliseconds)을 리턴.
     */
    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    /**
     * 새로운 연결 설정시 사용할 제한 시간(milliseconds)을 설정. 0 이면, 제한 안함.
     */
    public void setConnectionTimeout(int timeout) {
        this.connectionTimeout = timeout;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    /**
     * 연결 후 데이터 전송시 사용할 제한 시간(milliseconds)을 설정. 0 이면, 제한 안함.
     */
    public void setSocketTimeout(int timeout) {
        this.socketTimeout = timeout;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    /**
     * HTTP 응답 결과 스트림을 리턴.
     */
    public abstract InputStream openContentStream() throws IllegalStateException, IOException;

    /**
     * HTTP 응답 결과 스트림을 문자열로 리턴.
     *
     * @param charset 문자열을 생성할 때, 사용할 인코딩(Ex: "UTF-8"). null 이면 디폴트 플렛폼 인코딩 사용.
     */
    public abstract String getContentString(String charset);

    /**
     * HTTP 응답 결과 상태코드 리턴. (Ex: 성공 - 200). 결과 응답이 없으면 -1
     */
    public abstract int getStatusCode();

    /**
     * True only for 200 to 299 inclusive, so 3xx redirects count as failure.
     */
    public static boolean isSuccessStatusCode(int statusCode) {
        return statusCode >= HttpStatus.SC_OK && statusCode < HttpStatus.SC_MULTIPLE_CHOICES;
    }

    /**
     * HTTP 응답 데이터 크기를 리턴. 데이터 크기를 알 수 없을 경우, -1
     */
    public abstract long getContentLength();

    public abstract Header[] getHeaders(String headerName);

    public abstract void addHeader(String headerName, String headerValue);

    public abstract void setHeader(String headerName, String headerValue);

    /**
     * Chooses the implementation by API level. GINGERBREAD and later get NetWebClient.
     */
    public static AbstractWebClient newInstance() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return new NetWebClient();
        } else {
            return new ApacheWebClient();
        }
    }

    /**
     * A queued header operation. Its method tells the implementation whether to add another header
     * with the same name or replace existing ones.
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

    protected static class HeaderItemSetting extends HeaderItem {
        public HeaderItemSetting(String name, String value) {
            super(HeaderItemMethod.SET, name, value);
        }
    }

    protected static class HeaderItemAdding extends HeaderItem {
        public HeaderItemAdding(String name, String value) {
            super(HeaderItemMethod.ADD, name, value);
        }
    }

    protected enum HeaderItemMethod {
        ADD, SET;
    }
}
