/*
 * Builds OkHttpClient instances with optional debug logging, redirect control and connect and read
 * timeouts. The two shorter overloads use a 10000 ms connect timeout and a 30000 ms read timeout.
 * Logging is added only when enabledLogging is set and the build is a debug build. The application
 * interceptor prints request and response headers and text bodies under a single shared lock. The
 * network interceptor prints each URL that actually goes out on the network.
 */
package net.daum.android.solmail.http;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.daum.android.solmail.util.LogUtils;
import net.daum.mf.common.BuildSettings;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class HttpClientFactory {
    public static final String TAG = "HttpClientFactory";

    // shared lock object that keeps log output of concurrent calls apart
    static final class InstanceHolder {
        /**
         * Only this object's monitor is used, in LoggingInterceptor.intercept.
         */
        static volatile HttpClientFactory instance = new HttpClientFactory();
    }

    public static OkHttpClient createOkHttp(boolean enabledLogging, boolean logBody) {
        return createOkHttp(enabledLogging, logBody, 10000, 30000, false);
    }

    public static OkHttpClient createOkHttp(boolean enabledLogging, boolean logBody, boolean followSslRedirect) {
        return createOkHttp(enabledLogging, logBody, 10000, 30000, followSslRedirect);
    }

    public static OkHttpClient createOkHttp(boolean enabledLogging,
                                            boolean logBody,
                                            int timeoutConnect,
                                            int timeoutRead,
                                            boolean followSslRedirect) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (enabledLogging && BuildSettings.getInstance().isDebug()) {
            builder.addInterceptor(new LoggingInterceptor(logBody));
            // A network interceptor runs once per network exchange, so each redirect or retry gets
            // its own URL line.
            builder.addNetworkInterceptor(chain -> {
                LogUtils.v(TAG, "intercept url:" + chain.request().url());

                return chain.proceed(chain.request());
            });
        }
        // Despite the parameter name, true turns both plain and SSL redirects off, so 3xx
        // responses are handed back to the caller unchanged.
        if (followSslRedirect) {
            builder.followRedirects(false);
            builder.followSslRedirects(false);
        }

        // Passing -1 keeps OkHttp's default timeout instead of setting one.
        if (timeoutConnect != -1) {
            builder.connectTimeout(timeoutConnect, TimeUnit.MILLISECONDS);
        }

        if (timeoutRead != -1) {
            builder.readTimeout(timeoutRead, TimeUnit.MILLISECONDS);
        }

        return builder.build();
    }


    // LoggingInterceptor Implementation
    static final class LoggingInterceptor implements Interceptor {
        /**
         * Entries are matched as substrings of the Content-Type header, so "text/" covers every
         * text subtype.
         */
        Set<String> contentTypes = new HashSet<>();
        boolean logBody = false;

        public LoggingInterceptor(boolean logBody) {
            super();
            this.logBody = logBody;
            contentTypes.add("text/"); // catch-all
            contentTypes.add("application/json");
            contentTypes.add("application/json;charset=utf-8");
            contentTypes.add("application/x-www-form-urlencoded");
        }

        /**
         * For example, "application/json; charset=UTF-8" matches through "application/json",
         * "image/png" matches nothing, and a missing header is never loggable.
         */
        private boolean isLoggableType(String contentType) {
            if (contentType == null)
                return false;

            for (String type : contentTypes) {
                if (contentType.contains(type))
                    return true;
            }

            return false;
        }

        /**
         * Serialises the body into a buffer and reads it as UTF-8; this gives "" when there is no
         * body and "did not work" on an IOException.
         */
        private static String readRequestBody(final Request request) {
            try {
                final Request copy = request.newBuilder().build();
                final Buffer buffer = new Buffer();
                if (copy.body() != null) {
                    copy.body().writeTo(buffer);
                }
                return buffer.readUtf8();
            } catch (final IOException e) {
                return "did not work";
            }
        }

        @Override
        public final Response intercept(Interceptor.Chain chain) throws IOException {
            // The lock is held across chain.proceed, so requests through every logging client are
            // sent one at a time as well as logged, keeping each request and response block
            // together.
            synchronized (InstanceHolder.instance) {
                Request request = chain.request();

                LogUtils.v(TAG, "-------------------------");
                LogUtils.v(TAG, String.format("REQUEST %s %s on %s%n%s",
                        request.method(), request.url(), chain.connection(), request.headers()));

                // logBody forces request body logging for any content type, but it has no effect
                // on response bodies below.
                if (isLoggableType(request.header("Content-Type")) || logBody) {
                    String bodyString = readRequestBody(request);

                    LogUtils.v(TAG, String.format("\n ## BODY ## \n%s", bodyString));
                }

                LogUtils.v(TAG, "-------------------------");

                Response response = chain.proceed(request);

                LogUtils.v(TAG, "+++++++++++++++++++++++++");
                LogUtils.v(TAG, String.format("RESPONSE code%d %s on %s%n%s",
                        response.code(), request.url(), chain.connection(), response.headers()));

                String bodyString = "";
                // Response bodies are logged by content type alone.
                if (isLoggableType(response.header("Content-Type"))) {
                    ResponseBody responseBody = response.body();
                    try {
                        // peekBody() copies the whole body into memory and leaves the original
                        // unread. On OutOfMemoryError, bodyString stays empty and the caller still
                        // receives the original body.
                        bodyString = response.peekBody(Long.MAX_VALUE).string();
                    } catch (OutOfMemoryError e) {
                        // do nothing
                    }

                    // Only a JSON object is pretty-printed; a top-level array or malformed text
                    // makes getAsJsonObject or parse throw, and the raw string is logged instead.
                    if (responseBody.contentType().toString().contains("application/json")) {
                        JsonParser jp = new JsonParser();
                        try {
                            JsonObject je = jp.parse(bodyString).getAsJsonObject();
                            LogUtils.v(TAG,
                                    String.format("\n ## BODY ## \n%s", new GsonBuilder().setPrettyPrinting().create().toJson(je)));
                        } catch (Exception x) {
                            LogUtils.v(TAG, String.format("\n ## BODY ## \n%s", bodyString));
                        }
                    } else {
                        LogUtils.v(TAG, String.format("\n ## BODY ## \n%s", bodyString));
                    }
                }

                LogUtils.v(TAG, "+++++++++++++++++++++++++");
                // The original response is returned with its body unread, because logging used
                // only a peeked copy.
                return response; // to process by consumer
            }
        }

    }


}
