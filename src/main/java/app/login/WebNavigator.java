/*
 * Abstracts loading a URL with optional extra HTTP headers, and releasing the navigator.
 */
package app.login;

import java.util.Map;

public interface WebNavigator {

    void loadUrl(String url, Map<String, String> additionalHttpHeaders);

    void release();
}
