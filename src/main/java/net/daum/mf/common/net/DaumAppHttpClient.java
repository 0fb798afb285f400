/*
 * An Apache DefaultHttpClient with its own rule for whether a connection may be reused after a
 * response. The rule keeps a connection only when the response header explicitly asks for
 * keep-alive and the body length can be known without closing the connection. Responses with no
 * Connection or Proxy-Connection header therefore never lead to reuse, whatever the protocol
 * version.
 */
package net.daum.mf.common.net;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpConnection;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.ProtocolVersion;
import org.apache.http.TokenIterator;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class DaumAppHttpClient extends DefaultHttpClient {
    @Override
    protected ConnectionReuseStrategy createConnectionReuseStrategy() {
        return new KeepAliveStrategy();
    }

    static final class KeepAliveStrategy extends DefaultConnectionReuseStrategy {
        public final boolean keepAlive(HttpResponse response, HttpContext context) {
            if (response == null) {
                throw new IllegalArgumentException("HTTP response may not be null.");
            } else if (context == null) {
                throw new IllegalArgumentException("HTTP context may not be null.");
            }
            // A connection that is already closed cannot be reused, whatever the headers say.
            HttpConnection conn = (HttpConnection) context.getAttribute(ExecutionContext.HTTP_CONNECTION);
            if (conn != null && !conn.isOpen()) {
                return false;
            }
            HttpEntity entity = response.getEntity();
            ProtocolVersion ver = response.getStatusLine().getProtocolVersion();
            // A body of unknown length ends only when the connection closes, unless it is chunked
            // on a version above HTTP/1.0, so such a connection is never kept.
            if ((entity != null) && (entity.getContentLength() < 0) && ((entity.isChunked() == false) || (ver.lessEquals(HttpVersion.HTTP_1_0)))) {
                return false;
            }
            // Proxy-Connection is consulted only when the response has no Connection header at
            // all.
            HeaderIterator hit = response.headerIterator("Connection");
            if (!hit.hasNext()) {
                hit = response.headerIterator("Proxy-Connection");
            }
            if (hit.hasNext()) {
                try {
                    TokenIterator ti = createTokenIterator(hit);
                    boolean keepalive = false;
                    // A close token anywhere wins at once, even after keep-alive; e.g.
                    // "keep-alive, close" returns false.
                    while (ti.hasNext()) {
                        String token = ti.nextToken();
                        if (HTTP.CONN_CLOSE.equalsIgnoreCase(token)) {
                            return false;
                        } else if (HTTP.CONN_KEEP_ALIVE.equalsIgnoreCase(token)) {
                            keepalive = true;
                        }
                    }
                    if (keepalive) {
                        return true;
                    }
                } catch (ParseException px) {
                }
                // Reached when the tokens held no keep-alive or could not be parsed; both mean no
                // reuse.
                return false;
            }
            return false;
        }
    }
}
