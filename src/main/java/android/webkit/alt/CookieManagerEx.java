/*
 * Parses Set-Cookie style strings into Cookie objects and passes raw cookie strings to the
 * platform CookieManager. In setCookie, buildCookie reads the string's domain attribute and turns
 * it into a host and directory path with getHostAndPath. It then runs parseCookies against that
 * host, so the domain rules decide whether a Cookie comes back. The resulting domain, without its
 * leading dot and with an https scheme for secure cookies, becomes the URL under which the
 * unchanged string is stored. convertCookieListToString separately reduces Set-Cookie values to
 * one Cookie request header body.
 */
package android.webkit.alt;

import android.net.ParseException;
import android.net.alt.WebAddress;
import android.net.http.AndroidHttpClient;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CookieManagerEx {

    private static final String TAG = "webkit";

    private static final String DOMAIN_ATTR   = "domain";
    private static final String PATH_ATTR     = "path";
    private static final String EXPIRES_ATTR  = "expires";
    private static final String SECURE_ATTR   = "secure";
    private static final String MAX_AGE_ATTR  = "max-age";
    private static final String HTTP_ONLY_ATTR = "httponly";

    private static final char DOT           = '.';
    private static final char COMMA         = ',';
    private static final char SEMICOLON     = ';';
    private static final char EQUALS        = '=';
    private static final char SLASH         = '/';
    private static final char QUESTION_MARK = '?';
    private static final char SPACE         = ' ';
    private static final char QUOTE         = '"';

    /** 쿠키 값의 크기 제한 */
    private static final int  MAX_VALUE_LENGTH = 4096;

    /**
     * Used to test, case-insensitively, whether the text at the scan position starts with one of
     * the two attributes that take no value.
     */
    private static final int SECURE_LENGTH = SECURE_ATTR.length();
    private static final int HTTP_ONLY_LENGTH = HTTP_ONLY_ATTR.length();
    // Second-level labels that are not accepted as cookie domains
    // (e.g. ".co.xx" or ".com.xx").
    private static final String[] PUBLIC_SUFFIXES = new String[]{
            "ac", "co", "com", "ed", "edu", "go", "gouv", "gov",
            "info", "lg", "ne", "net", "or", "org"};

    static {
        // Sort to enable binary search
        Arrays.sort(PUBLIC_SUFFIXES);
    }

    /**
     * Returns {host, path}, or null when host or path is missing or the path is not absolute. For
     * example, host Example.com with path /a/b?x=1 gives {".example.com", "/a/b"}: the host is
     * lowercased, gets a leading dot because it has exactly one dot, and loses nothing else. A
     * host such as mail.example.com keeps its form.
     */
    public static String[] getHostAndPath(WebAddress webAddress) {
        String[] returnValue = null;

        if (webAddress.mHost != null && webAddress.mPath != null) {
            returnValue = new String[] {webAddress.mHost.toLowerCase(), webAddress.mPath};
            // A host without a dot becomes "localhost" for file URLs;
            // a host with a single dot gets a leading dot.
            int hostLength = returnValue[0].indexOf(DOT);
            if (hostLength == -1) {
                if (webAddress.mScheme.equalsIgnoreCase("file")) {
                    returnValue[0] = "localhost";
                }
            } else if (hostLength == returnValue[0].lastIndexOf(DOT)) {
                returnValue[0] = "." + returnValue[0];
            }

            // Only absolute paths are accepted; the query string is dropped.
            if (returnValue[1].charAt(0) == SLASH) {
                // Holds the first '?', not a slash; everything from it on is the query.
                int lastSlash = returnValue[1].indexOf(QUESTION_MARK);
                if (lastSlash != -1) {
                    returnValue[1] = returnValue[1].substring(0, lastSlash);
                }
            } else {
                returnValue = null;
            }
        }

        return returnValue;
    }

    /**
     * Parses a Set-Cookie HTTP header value.  Only accepts cookies that
     * intend to be limited to a subdomain of the given host.
     * {@code domain} must not be {@code null}.
     */
    private static ArrayList<Cookie> parseCookies(String domain, String path, String cookieString) {
        // Two cursors walk the string once: cookieIndex marks where a cookie's name starts, and
        // nextEnd moves through its value and attributes. Each outer pass builds at most one
        // Cookie, seeded with the request domain and path so that missing attributes fall back to
        // them. Trace for "a=b; path=/x; secure": name a, value b, path /x, secure true, then the
        // scan reaches the end and one cookie is returned.
        ArrayList<Cookie> cookies = new ArrayList<Cookie>();
        int cookieIndex = 0;
        int length = cookieString.length();

        while (cookieIndex >= 0 && cookieIndex < length) {
            // skip spaces
            if (cookieString.charAt(cookieIndex) == SPACE) {
                cookieIndex++;
                continue;
            }

            // get next delimiter - end of attribute names
            int nextEnd = cookieString.indexOf(SEMICOLON, cookieIndex);
            int nextEqual = cookieString.indexOf(EQUALS, cookieIndex);
            Cookie cookie = new Cookie(domain, path);

            // Name-only case: no '=' remains, or a ';' comes first, as in "flag; a=b", where the
            // name is flag, the value stays null and a=b is read as an attribute.
            if ((nextEnd != -1 && nextEnd < nextEqual) || nextEqual == -1) {
                // handle cookies without "=": name only
                if (nextEnd == -1) {
                    nextEnd = length;
                }
                cookie.name = cookieString.substring(cookieIndex, nextEnd);
                cookie.value = null;
            } else {
                cookie.name = cookieString.substring(cookieIndex, nextEqual);

                // a quoted value is skipped up to its closing quote
                if (nextEqual < length - 1 &&
                        cookieString.charAt(nextEqual + 1) == QUOTE) {
                    // Moving cookieIndex to the closing quote makes the ';' search start after it,
                    // so a quoted value may contain ';'. The quotes stay in the value.
                    cookieIndex = cookieString.indexOf(QUOTE, nextEqual + 2);
                    if (cookieIndex == -1) {
                        // quoted string not ended; stop parsing
                        return cookies;
                    }
                }

                // set nextEnd to where next cookie begins
                nextEnd = cookieString.indexOf(SEMICOLON, cookieIndex);
                if (nextEnd == -1) {
                    nextEnd = length;
                }

                // check for max cookie length, oversized values are truncated
                if ((nextEnd - nextEqual) > MAX_VALUE_LENGTH) {
                    cookie.value = cookieString.substring(
                            nextEqual + 1, nextEqual + 1 + MAX_VALUE_LENGTH);
                } else if (nextEqual + 1 == nextEnd || nextEnd < nextEqual) {
                    // "a=;" gives an empty string, unlike the null value of a name-only cookie.
                    cookie.value = "";
                } else {
                    cookie.value = cookieString.substring(nextEqual+1, nextEnd);
                }
            }

            // parse all attrs and update corresponding fields
            while (nextEnd >= 0 && nextEnd < length) {
                char cookieChar = cookieString.charAt(nextEnd);
                if (cookieChar == SPACE || cookieChar == SEMICOLON) {
                    nextEnd++;
                    continue;
                }
                // Stepping past the comma lets the outer loop resume at the next cookie, so "a=1;
                // path=/, b=2" yields cookies a and b.
                if (cookieChar == COMMA) {
                    // unquoted comma ends this cookie
                    nextEnd++;
                    break;
                }

                // "secure" and "httponly" are the only attributes without a
                // value, therefore, there can be no '=' when parsing for
                // them
                if ((length - nextEnd >= SECURE_LENGTH) &&
                    cookieString.substring(nextEnd
                            , nextEnd + SECURE_LENGTH)
                                .equalsIgnoreCase(SECURE_ATTR)) {
                    // The match is a case-insensitive prefix; an '=' directly after it is stepped
                    // over before scanning goes on.
                    nextEnd += SECURE_LENGTH;
                    cookie.secure = true;
                    if (nextEnd != length) {
                        if (cookieString.charAt(nextEnd) == EQUALS) {
                            nextEnd++;
                        }
                        continue;
                    }
                } else if ((length - nextEnd >= HTTP_ONLY_LENGTH) &&
                    cookieString.substring(nextEnd,
                            nextEnd + HTTP_ONLY_LENGTH)
                                .equalsIgnoreCase(HTTP_ONLY_ATTR)) {
                    // httponly is only stepped over; no Cookie field records it.
                    nextEnd += HTTP_ONLY_LENGTH;
                    if (nextEnd != length) {
                        if (cookieString.charAt(nextEnd) == EQUALS) {
                            nextEnd++;
                        }
                        continue;
                    }
                } else {
                    nextEqual = cookieString.indexOf(EQUALS
                            , nextEnd);
                    if (nextEqual > 0) {
                        String attrName = cookieString.substring(
                                nextEnd, nextEqual).toLowerCase();

                        // attributes those reach here should be
                        // case insensitive
                        if (attrName.equals(EXPIRES_ATTR)) {
                            // Skip the comma that follows the weekday,
                            // e.g. 'Thu, 01-Jan-1970 00:00:01 GMT'.
                            int commaIndex = cookieString.indexOf(COMMA, nextEqual);
                            // The comma is treated as the weekday comma only within 10 characters
                            // of the '='. The value still starts right after '=', so the whole
                            // date is kept.
                            if (commaIndex != -1 && commaIndex - nextEqual <= 10) {
                                // Going ahead the comma
                                nextEnd = commaIndex + 1;
                            }
                        }

                        int semicolonIndex = cookieString.indexOf(SEMICOLON, nextEnd);
                        nextEnd = cookieString.indexOf(COMMA, nextEnd);
                        // Neither separator found gives the end of the string. Only a ',' keeps
                        // its index, only a ';' takes that, and both take the nearer one.
                        if (semicolonIndex == -1 && nextEnd == -1) {
                            nextEnd = length;  // nextEnd points to the end
                        } else if (semicolonIndex != -1) {
                            if (nextEnd == -1) {
                                nextEnd = semicolonIndex; // nextEnd points to ';'
                            } else {
                                nextEnd = Math.min(semicolonIndex, nextEnd);
                            }
                        }

                        String value = cookieString.substring(
                                nextEqual + 1, nextEnd);

                        // A value wrapped in quotes is cut to the text between the first two
                        // quotes; values of two characters or fewer are left as they are.
                        if (value.length() > 2 && value.charAt(0) == QUOTE) {
                            int endQuote = value.indexOf(QUOTE, 1);
                            if (endQuote > 0) {
                                value = value.substring(1, endQuote);
                            }
                        }

                        if (attrName.equals(EXPIRES_ATTR)) {
                            cookie.expiryMillis = AndroidHttpClient
                                    .parseDate(value);
                        } else if (attrName.equals(MAX_AGE_ATTR)) {
                            long maxAge;
                            try {
                                maxAge = Long.parseLong(value);
                                // max-age is in seconds, so max-age=60 read at time T gives T +
                                // 60000 ms. A non-numeric value leaves expiryMillis as it was.
                                cookie.expiryMillis = System.currentTimeMillis()
                                            + maxAge * 1000;
                            } catch (NumberFormatException nfe) {
                                Log.e(TAG, "illegal format for max-age: " + value);
                            }
                        } else if (attrName.equals(PATH_ATTR)) {
                            // An empty path= keeps the seeded request path.
                            if (value.length() > 0) {
                                cookie.path = value;
                            }
                        } else if (attrName.equals(DOMAIN_ATTR)) {
                            int lastDot = value.lastIndexOf(DOT);
                            // A lone leading dot such as .com names a top-level domain; a null
                            // domain makes the cookie be dropped after this pass.
                            if (lastDot == 0) {
                                // disallow cookies set for TLDs like [.com]
                                cookie.domain = null;
                            } else {
                                // If the text after the last dot is numeric, the value is taken as
                                // an IP address and must equal the request domain exactly. With no
                                // dot, lastDot is -1 and the whole value is parsed.
                                int secondLastDot = lastDot + 1;
                                try {
                                    // only allow IP addr for TLD
                                    Integer.parseInt(value.substring(secondLastDot));
                                    // if this ip is not for domain, no cookie
                                    if (!value.equals(domain)) {
                                        cookie.domain = null;
                                    }
                                } catch (NumberFormatException ex) {
                                    // lastDot moves with the added dot so it still points at the
                                    // same character.
                                    value = value.toLowerCase();
                                    if (value.charAt(0) != DOT) {
                                        value = DOT + value;
                                        lastDot++;
                                    }
                                    if (!domain.endsWith(value.substring(1))) {
                                        cookie.domain = null;
                                    } else {
                                        int valueLength = value.length();
                                        int domainLength = domain.length();
                                        // The suffix must start on a label boundary. For request
                                        // .mail.example.com (17 chars) and value .example.com
                                        // (12), index 5 holds a dot and passes, while
                                        // .myexample.com has 'y' at index 2 and fails. An exact
                                        // match without the dot skips this test.
                                        if (domainLength > valueLength - 1 &&
                                            domain.charAt(domainLength
                                                    - valueLength) != DOT) {
                                            cookie.domain = null;
                                        }
                                        else if (valueLength == lastDot + 3 &&
                                            valueLength >= 6 && valueLength <= 8) {
                                            // reject domains like ".co.xx"
                                            // whose second level is a public suffix
                                            String temp = value.substring(1,
                                                    lastDot);
                                            // This branch is reached only when the last label has
                                            // two characters (valueLength == lastDot + 3) and the
                                            // value is 6 to 8 long, so temp is a two- to
                                            // four-character second label. For .net.xx (7 chars,
                                            // lastDot 4), temp is net, which is listed, so the
                                            // cookie is refused.
                                            if (Arrays.binarySearch(PUBLIC_SUFFIXES, temp) >= 0) {
                                                cookie.domain = null;
                                            } else {
                                                cookie.domain = value;
                                            }
                                        } else {
                                            cookie.domain = value;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // With no '=' left, the rest cannot be an attribute, so the scan stops.
                        nextEnd = length;
                    }
                    continue;
                }
                break;
            }
            // Cookies that failed a domain check are dropped silently; parsing continues from
            // nextEnd.
            if (cookie.domain != null) {
                cookies.add(cookie);
            }
            // advance outer cookie offset
            cookieIndex = nextEnd;
        }

        return cookies;
    }

    /**
     * Build a Cookie object from a cookie string.
     */
    public static Cookie buildCookie(final String cookieString) {
        // The host given to parseCookies is derived from the cookie's own domain attribute. Only
        // the first parsed cookie is returned; null is returned when there is no domain attribute,
        // the address is unusable, nothing survives parsing or a caught exception occurs.
        Cookie cookie = null;
        try {
            String[] subStrings = cookieString.split(";");

            String domainValue = null;

            // Segment 0 is the name=value pair; the first domain attribute after it wins.
            for (int i = 1, size = subStrings.length; i < size; i++) {
                String[] keyValue = subStrings[i].trim().split("=");
                if (keyValue[0].trim().equalsIgnoreCase("domain")) {
                    // "domain=" splits into one element, so this index throws
                    // ArrayIndexOutOfBoundsException, which is caught below and gives null.
                    String value = keyValue[1].trim();
                    if (value.length() > 0 && value.charAt(0) == DOT) {
                       value = value.substring(1, value.length());
                    }

                    domainValue = value;
                    break;
                }
            }

            if (domainValue != null) {
                String[] hostAndPath = getHostAndPath(new WebAddress(domainValue));
                if (hostAndPath != null) {
                    // This reduces the path to its directory: /a/b becomes /a, and /a, whose only
                    // slash is at index 0, becomes /.
                    if (hostAndPath[1].length() > 1) {
                        int pathSepIndex = hostAndPath[1].lastIndexOf('/');
                        if (pathSepIndex <= 0) {
                            pathSepIndex++;
                        }
                        hostAndPath[1] = hostAndPath[1].substring(0, pathSepIndex);
                    }

                    ArrayList<Cookie> cookies = parseCookies(hostAndPath[0], hostAndPath[1], cookieString);
                    if (!cookies.isEmpty()) {
                        cookie = cookies.get(0);
                    }
                }
            }
        } catch (NullPointerException e) {
            Log.e(TAG, null, e);
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e(TAG, null, e);
        } catch (ParseException e) {
            Log.e(TAG, null, e);
        }
        return cookie;
    }

    public static void setCookie(final String cookieString) {
        if (cookieString != null) {
            CookieManager cookieManager= CookieManager.getInstance();
            Cookie cookie = buildCookie(cookieString);
            if (cookie != null && !TextUtils.isEmpty(cookie.domain)) {
                String domain = cookie.domain;
                if (cookie.domain.length() > 0 && cookie.domain.charAt(0) == DOT) {
                   domain = cookie.domain.substring(1, cookie.domain.length());
                }
                if (cookie.secure) {
                    domain = "https://" + domain;
                    cookieManager.setCookie(domain, cookieString);
                } else {
                    cookieManager.setCookie(domain, cookieString);
                }
            }
        }
    }

    public static void setCookies(final List<String> cookieStrings) {
        if (cookieStrings != null) {
            // Entries are handled independently in order; a failed one does not affect the rest.
            for (int i = 0, size = cookieStrings.size(); i < size; i++) {
                setCookie(cookieStrings.get(i));
            }
        }
    }

    /**
     * URL 에서 얻은 쿠키를 Cookie 문자열로 변환한다.
     *
     * @param rawCookies Set-Cookie 값 목록
     * @param deviceId 끝에 덧붙일 값
     * @return Cookie 문자열
     */
    public static String convertCookieListToString(ArrayList<String> rawCookies, String deviceId) {
        // Keeps each value's leading name=value, trimmed and joined with "; ". For ["a=1; path=/",
        // "b=x=y"] and device id d, the result is "a=1; b=x=y; d"; the split limit of 2 keeps
        // later '=' in the value.
        StringBuilder cookieBuf = new StringBuilder();
        try {

            if (rawCookies != null && !rawCookies.isEmpty()) {
                for (String rawCookie : rawCookies) {
                    String[] ary = rawCookie.split(";")[0].split("=", 2);
                    cookieBuf.append(ary[0].trim()).append('=').append(ary[1].trim());
                    cookieBuf.append(";").append(SPACE);
                }

                if (TextUtils.isEmpty(deviceId) == false) {
                    cookieBuf.append(deviceId);
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // An entry without '=' fails at ary[1], and the whole result becomes "" rather than a
            // partial string.
            cookieBuf = null;
        }

        return cookieBuf != null ? cookieBuf.toString() : "";
    }

    public static class Cookie {
        static final byte STATE_0 = 0;
        static final byte STATE_1 = 1;
        static final byte STATE_2 = 2;
        static final byte STATE_3 = 3;


        String name;
        String value;
        String domain;
        String path;
        boolean secure;
        long expiryMillis;

        Cookie() {
        }

        /**
         * The parser always uses this constructor. An expiryMillis of -1 means neither expires nor
         * max-age set a time, while the no-argument constructor leaves it 0.
         */
        Cookie(String domain, String path) {
            this.domain = domain;
            this.path = path;
            // Default this to none.
            expiryMillis = -1;
        }

        @Override
        public String toString() {
            return "domain: " + domain + "; path: " + path + "; name: " + name + "; value: "
                    + value;
        }
    }
}
