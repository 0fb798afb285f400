package net.daum.mf.browser;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class maintains a list of entities that handle custom URL schemes.
 * When a WebView has trouble loading a requested Uri object or its WebViewClient
 * can't recognize it (e.g. in its shouldOverrideUrlLoading method), the request is submitted to this class
 * to have it handled by the entities (called Handlers.)
 * More specificlly, when its handleUrl method is called with a Uri object, this class
 * iterates over the list of its handlers, all subclasses of UrlSchemeHandler, and
 * generates a call to the first one whose canHandleUrl method returns a True value.
 *
 */
public final class UrlSchemeHandlerManager {
    private static volatile UrlSchemeHandlerManager instance = null;
    private ArrayList<UrlSchemeHandler> handlers = new ArrayList<UrlSchemeHandler>();
    boolean defaultHandlersLoaded = false;
    private UrlSchemeHandlerManager() {}

    /**
     * This singleton method returns the instance of the class.
     *
     * @return the instance of the singleton UrlSchemeHandlerManager
     */
    public static UrlSchemeHandlerManager getInstance() {
        if (instance == null) {
            synchronized (UrlSchemeHandlerManager.class) {
                if (instance == null) {
                    instance = new UrlSchemeHandlerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Finds a handler for a given Uri object.
     *
     * @param uri the Uri object to handle
     * @return the first handler that can handle the Uri, or null
     */
    final synchronized UrlSchemeHandler findHandler(Uri uri) {
        if (uri.getScheme() != null) {
            Iterator<UrlSchemeHandler> iter = handlers.iterator();
            while (iter.hasNext()) {
                UrlSchemeHandler handler = iter.next();
                if (handler.canHandleUrl(uri)) {
                    return handler;
                }
            }
        }
        return null;
    }

    public final synchronized void loadDefaultHandlers() {
        handlers.clear();
        handlers.add(new UrlSchemeHandler.AppleAppsDownloadPageUrlHandler());
        handlers.add(new UrlSchemeHandler.AndroidMarketPageUrlHandler());
        defaultHandlersLoaded = true;
    }

    /**
     * This method adds a UrlSchemeHandler class to the Manager.
     *
     * @param clazz UrlSchemeHandler class
     * @return true if a handler instance was added, false otherwise
     */
    public final synchronized boolean addHandlerClass(Class<? extends UrlSchemeHandler> clazz) {
        if (!defaultHandlersLoaded) {
            loadDefaultHandlers();
        }
        try {
            UrlSchemeHandler obj = clazz.newInstance();
            if (obj != null) {
                handlers.add(obj);
                return true;
            }
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }
        return false;
    }

    /**
     * Passes a URL string with a target activity to load to the Handler class for handling.
     * This method is called when Browser fails to recognize a url. It is the default global handler for all BrowserViews.
     *
     * @param activity the holder of WebView
     * @param webView a WebView instance to use for loading the URL string
     * @param url an URL pointing to an Android market application
     * @return true if the Handler handled the URL string successfully, false otherwise
     */
    private boolean dispatchUrl(Activity activity, WebView webView, String url) {
        if (!defaultHandlersLoaded) {
            loadDefaultHandlers();
        }
        Uri uri = Uri.parse(url);

        UrlSchemeHandler handler = findHandler(uri);
        if (handler != null) {
            return handler.handleUrl(activity, webView, uri);
        } else {
            return false;
        }
    }
}
