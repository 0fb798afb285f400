/*
 * Sends GET, HEAD and POST requests through Apache HttpClient for the web client API. Each request
 * method builds a request, adds connection, cookie and User-Agent headers plus the queued custom
 * headers, runs it on a DaumAppHttpClient created lazily on first use, and stores the response.
 * The instance keeps one current request and one response, so status, content, length and header
 * accessors report on the last request run, and cancel aborts that request. Timeouts are copied
 * into the client only when it is first created, so they must be set before the first request.
 */
package net.daum.mf.common.net.impl;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.net.ssl.SSLException;

import net.daum.mf.common.io.InputStreamUtils;
import net.daum.mf.common.net.DaumAppHttpClient;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * Apache HttpClient 를 이용한 HTTP 통신 클라이언트.
 */
public class ApacheWebClient extends AbstractWebClient {
    /**
     * Created by initClient on the first request and reused for all later requests.
     */
    private HttpClient httpClient;
    /**
     * Stored just before execution so cancel can abort the request in flight.
     */
    private HttpRequestBase currentRequest;

    /**
     * Header operations in the order they were queued; never cleared, so each one is replayed on
     * every later request.
     */
    private ArrayList<HeaderItem> headers = new ArrayList<HeaderItem>();

    /**
     * Reset to null before each execute, so a failed request leaves the accessors reporting no
     * response (-1 status, null content).
     */
    private HttpResponse response;

    private void initClient() {
        if (httpClient == null) {
            httpClient = new DaumAppHttpClient();
            HttpParams params = httpClient.getParams();
            // Timeouts are read from the base class only here; changing them after the client
            // exists does not reach it. The connection timeout also bounds the wait for a pooled
            // connection.
            HttpConnectionParams.setConnectionTimeout(params, getConnectionTimeout());
            HttpConnectionParams.setSoTimeout(params, getSocketTimeout());
            HttpConnectionParams.setStaleCheckingEnabled(params, true);
            ConnManagerParams.setTimeout(params, getConnectionTimeout());
        }
    }

    private void applyHeaders(HttpRequestBase request) {
        // Runs after the built-in headers, so a SET item overwrites a Connection, Cookie or
        // User-Agent header of the same name, while an ADD item adds another one.
        for (HeaderItem header : headers) {
            if (header.getMethod() == HeaderItemMethod.ADD) {
                request.addHeader(header.getName(), header.getValue());
            } else {
                request.setHeader(header.getName(), header.getValue());
            }
        }
    }

    /**
     * HTTP 조회 요청 메시지를 보낸다.
     *
     * @param url            요청 URL
     * @param cookieString   "이름=값;이름=값;..." 형식으로 Cookies 설정
     */
    private boolean doGet(String url, String cookieString)
            throws SSLException {
        boolean result = false;
        try {
            initClient();
            HttpGet request = new HttpGet(url);
            // Asks the server to keep or close the connection; DaumAppHttpClient reuses it only
            // when the response answers with keep-alive.
            if (keepAlive) {
                request.addHeader(HTTP.CONN_DIRECTIVE, HTTP.CONN_KEEP_ALIVE);
            } else {
                request.addHeader(HTTP.CONN_DIRECTIVE, HTTP.CONN_CLOSE);
            }

            if (!TextUtils.isEmpty(cookieString)) {
                // Sent as given, e.g. "a=1;b=2", replacing any Cookie header already on the
                // request.
                request.setHeader("Cookie", cookieString);
            }
            if (!TextUtils.isEmpty(userAgent)) {
                request.setHeader(HTTP.USER_AGENT, userAgent);
            }
            applyHeaders(request);
            currentRequest = request;
            response = null;
            response = httpClient.execute(request);
            // True only means no exception was thrown; whether the resource exists must be checked
            // with getStatusCode.
            result = true;
        } catch (SSLException e) {
            // SSL failures reach the caller, while other IOExceptions and NullPointerExceptions
            // just leave the result false.
            throw e;
        } catch (IOException e) {
        } catch (NullPointerException e) {
        }
        return result;
    }

    /**
     * HTTP 조회 요청 메시지를 보낸다.
     *
     * @param url
     * @return HTTP GET 으로 조회 요청을 보냈을 때, 에러가 발생하지 않았을 경우에는 true를 리턴한다. 리턴값이 true라고 해도,
     *         리소스를 실제로 존재 유무 검사는 별도로 해야하므로 주의. 이를 위해서 {@link #getStatusCode()} 응답코드를 참조.
     * @throws SSLException
     */
    public boolean requestGet(String url)
            throws SSLException {
        return doGet(url, null);
    }

    /**
     * HTTP 조회 요청 메시지를 보낸다.
     *
     * @param url
     * @param cookieString   "이름=값;이름=값;..." 형식으로 Cookies 설정
     * @return HTTP GET 으로 조회 요청을 보냈을 때, 에러가 발생하지 않았을 경우에는 true를 리턴한다. 리턴값이 true라고 해도,
     *         리소스를 실제로 존재 유무 검사는 별도로 해야하므로 주의. 이를 위해서 {@link #getStatusCode()} 응답코드를 참조.
     * @throws SSLException
     */
    public boolean requestGetWithCookie(String url, String cookieString)
            throws SSLException {
        return doGet(url, cookieString);
    }

    /**
     * HTTP HEAD 요청 메시지를 보낸다.
     *
     * @param url
     * @return 응답 상태코드가 200 이 아닐 경우에는 true, 200 이거나 에러가 발생했을 경우에는 false를 리턴한다.
     * @throws SSLException
     */
    public boolean requestHead(String url)
            throws SSLException {
        boolean result = false;
        try {
            initClient();
            // HEAD gets no Connection or Cookie header here, only User-Agent and the queued
            // headers.
            HttpHead request = new HttpHead(url);
            if (!TextUtils.isEmpty(userAgent)) {
                request.setHeader(HTTP.USER_AGENT, userAgent);
            }
            applyHeaders(request);
            currentRequest = request;
            response = null;
            response = httpClient.execute(request);
            int status = response.getStatusLine().getStatusCode();
            // Any status other than 200, such as 204 or 404, gives true; 200 and errors give
            // false.
            if (status != 200) {
                result = true;
            }
        } catch (SSLException e) {
            throw e;
        } catch (IOException e) {
        } catch (NullPointerException e) {
        }
        return result;
    }

    /**
     * HTTP POST 요청 메시지를 보낸다.
     *
     * @param url
     * @param params
     * @param cookieString
     * @return HTTP POST 으로 조회 요청을 보냈을 떄, 에러가 발생하지 않았을 경우에는 true를 리턴한다.
     * @throws SSLException
     */
    @Override
    public boolean requestPost(String url, ArrayList<NameValuePair> params, String cookieString)
            throws SSLException {
        boolean result = false;
        try {
            initClient();
            HttpPost request = new HttpPost(url);
            if (keepAlive) {
                request.addHeader(HTTP.CONN_DIRECTIVE, HTTP.CONN_KEEP_ALIVE);
            } else {
                request.addHeader(HTTP.CONN_DIRECTIVE, HTTP.CONN_CLOSE);
            }
            // Stored before the body is built, so cancel can reach it even while the entity is
            // being created.
            currentRequest = request;
            if (params != null) {
                // Parameters are URL-encoded as UTF-8; an encoding failure is an IOException and
                // so yields false.
                HttpEntity entity = new UrlEncodedFormEntity(params, "utf-8");
                // The entity's Content-Type is copied onto the request as a header as well.
                request.addHeader(entity.getContentType());
                request.setEntity(entity);
            }

            if (!TextUtils.isEmpty(cookieString)) {
                // Unlike the GET path this adds rather than sets Cookie, so a queued SET item for
                // Cookie still overwrites it.
                request.addHeader("Cookie", cookieString);
            }

            if (!TextUtils.isEmpty(userAgent)) {
                request.setHeader(HTTP.USER_AGENT, userAgent);
            }
            applyHeaders(request);
            response = null;
            response = httpClient.execute(request);
            result = true;
        } catch (SSLException e) {
            throw e;
        } catch (IOException e) {
        } catch (NullPointerException e) {
        }
        return result;
    }

    public boolean requestPost(String url, ArrayList<NameValuePair> params) throws SSLException {
        // Posts without a cookie.
        return this.requestPost(url, params, null);
    }

//===================================================
// AbstractWebClient 추상 메소드
//===================================================

    @Override
    public void cancel() {
        // No effect before the first request or when the request is already aborted.
        if (currentRequest != null && !currentRequest.isAborted()) {
            currentRequest.abort();
        }
    }

    @Override
    public InputStream openContentStream() throws IllegalStateException, IOException {
        if (response == null) {
            return null;
        }
        // Throws a NullPointerException when the stored response has no entity.
        return response.getEntity().getContent();
    }

    @Override
    public String getContentString(String defaultCharset) {
        if (response == null) {
            return null;
        }
        HttpEntity entity = response.getEntity();
        // Content length is cut to int; -1 means unknown and is passed on as is.
        int length = (int) entity.getContentLength();
        InputStream inputStream = null;
        try {
            inputStream = entity.getContent();
        } catch (Exception e) {
        }
        String charset = defaultCharset;
        return InputStreamUtils.toString(inputStream, charset, length);
    }

    @Override
    public int getStatusCode() {
        if (response == null) {
            return -1;
        }
        return response.getStatusLine().getStatusCode();
    }

    @Override
    public long getContentLength() {
        if (response == null) {
            return -1L;
        }
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            // Without an entity the Content-Length header is parsed directly; a missing or
            // non-numeric value gives -1.
            Header header = response.getFirstHeader(HTTP.CONTENT_LEN);
            try {
                return header != null ? Long.parseLong(header.getValue().trim()) : -1L;
            } catch (NumberFormatException e) {
                return -1L;
            }
        }
        return entity.getContentLength();
    }

    @Override
    public Header[] getHeaders(String headerName) {
        if (response == null) {
            // Returns null, not an empty array, when no response is stored.
            return null;
        }
        return response.getHeaders(headerName);
    }

    @Override
    public void addHeader(String headerName, String headerValue) {
        // Only queued; it applies from the next request on and to every request after that.
        headers.add(new HeaderItemAdding(headerName, headerValue));
    }

    @Override
    public void setHeader(String headerName, String headerValue) {
        // Queued as a SET item and applied at request time; two calls for the same name queue
        // both, and the later one overwrites the earlier.
        headers.add(new HeaderItemSetting(headerName, headerValue));
    }
}
