/*
 * Keeps a process-wide registry that maps a namespace to a GlueActor class, which GlueSchemeActor
 * reads for every request. It reports glue errors to a page by evaluating a JavaScript callback
 * with an error object. It also spots link URIs carrying the dg_a_id query parameter and hands
 * them to GlueLoader, which looks up the clicked element's target attributes. The registry is a
 * plain HashMap with no locking.
 */
package net.daum.mf.browser.glue;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Set;

import net.daum.mf.browser.MobileBrowserLibrary;
import net.daum.mf.browser.glue.core.script.GlueLoader;

public final class GlueActorManager {
    private static final String GLUE_ID_PARAM = "dg_a_id";
    private static volatile GlueActorManager instance = null;
    /**
     * Each namespace maps to one class; adding a namespace that is already present replaces its
     * class.
     */
    private HashMap<String, Class<? extends GlueActor>> actorClasses = new HashMap<>();

    private GlueActorManager() {
    }

    public static GlueActorManager getInstance() {
        if (instance == null) {
            synchronized(GlueActorManager.class) {
                if (instance == null) {
                    instance = new GlueActorManager();
                }
            }
        }

        return instance;
    }

    public final boolean addGlueActorClass(String namespace, Class<? extends GlueActor> clazz) {
        this.actorClasses.put(namespace, clazz);
        // Returns true in every case, including when an existing entry is replaced.
        return true;
    }

    public final void removeGlueActorClass(String namespace) {
        this.actorClasses.remove(namespace);
    }

    public final void removeAllGlueActorClasses() {
        this.actorClasses.clear();
    }

    public final Set<String> getAllNamespaces() {
        // A HashMap key set is a live view, so later adds and removes show through it.
        return this.actorClasses.keySet();
    }

    public final Class<? extends GlueActor> getActorClass(String namespace) {
        return this.actorClasses.get(namespace);
    }

    public final void loadGlueError(WebView webView, String callbackFunc, int code, String message, String action) {
        String appName = MobileBrowserLibrary.getInstance().getAppName();
        String appVersionName = MobileBrowserLibrary.getInstance().getAppVersionName();
        StringBuffer sb = new StringBuffer(100);
        // Builds an object literal such as {name:"GlueApiError", message:"Not supported error",
        // code:10005, glueApp:"name/1.0"}. action is inserted as raw text, so it must already be a
        // key:value fragment.
        sb.append("{name:\"GlueApiError\"");
        if(action != null) {
            sb.append(", ").append(action);
        }

        sb.append(", message:\"").append(message).append('"');
        sb.append(", code:").append(code);
        sb.append(", glueApp:\"").append(appName).append('/').append(appVersionName).append('"');
        String param = sb.append('}').toString();
        // For example, callbackFunc "onErr" gives "onErr({name:...})", which is run as a
        // javascript: URL.
        String script = String.format("%s(%s)", callbackFunc, param);
        // WebView calls belong on the main thread, so a call from any other thread posts the
        // script there through ErrorScriptRunnable instead of loading it directly.
        if(Thread.currentThread() != Looper.getMainLooper().getThread()) {
            Handler runner = new Handler(Looper.getMainLooper());
            runner.post(new ErrorScriptRunnable(this, webView, script));
        } else if(webView != null) {
            webView.loadUrl("javascript:" + script);
        }

    }

    public final boolean shouldHandleCustomDataAttributes(WebView view, Uri uri, GlueLoader glueLoader) {
        boolean isGlue = false;
        // Uri.getQueryParameter throws UnsupportedOperationException on opaque URIs such as
        // mailto:, so only hierarchical URIs are checked.
        if(uri.isHierarchical()) {
            String glueId = uri.getQueryParameter(GLUE_ID_PARAM);
            // Any value counts, even an empty one; findTarget then runs asynchronously in the page
            // and this method returns true right away.
            if(glueId != null) {
                glueLoader.findTarget(view, glueId, uri.toString());
                isGlue = true;
            }
        }

        return isGlue;
    }
}
