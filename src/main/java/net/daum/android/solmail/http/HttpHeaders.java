/*
 * Holds HTTP header names as string constants for building and reading requests and responses.
 */
package net.daum.android.solmail.http;

public class HttpHeaders {

    /**
     * Unlike the last two constants, these six fields are not final and can be reassigned at
     * runtime.
     */
    public static String CONTENT_TYPE = "Content-Type";
    public static String CONTENT_LENGTH = "Content-Length";
    public static String CONTENT_DISPOSITION = "Content-Disposition";
    public static String TRANSFER_ENCODING = "Transfer-Encoding";
    public static String USER_AGENT = "User-Agent";
    public static String COOKIE = "Cookie";

    public static String REFERER = "Referer";

    public static final String HEADER_LAST_MODIFIED = "Last-Modified";
    public static final String HEADER_IF_MODIFIED_SINCE = "If-Modified-Since";
}
