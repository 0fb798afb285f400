/*
 * Base for command handlers run by GlueSchemeActor. For each request the scheme actor creates a
 * fresh subclass instance, sets glueManager to itself and calls excuteWithBrowserView. The
 * returned code decides whether an error is reported to the page. purge is called whenever the
 * scheme actor replaces or finishes the actor.
 */
package net.daum.mf.browser.glue;

import android.app.Activity;

import net.daum.mf.browser.BrowserView;
import net.daum.mf.browser.scheme.SchemeActorRequest;

public abstract class GlueActor {
    GlueSchemeActor glueManager = null;

    public static final int GLUE_ACTOR_RESULT_PASS = 0;
    public static final int GLUE_ACTOR_RESULT_SUCCESS = 1;
    public static final int GLUE_ACTOR_RESULT_UNKNOWN_COMMAND = 2;

    private void setGlueManager(GlueSchemeActor glueManager) {
        this.glueManager = glueManager;
    }

    public GlueSchemeActor getGlueManager() {
        return glueManager;
    }

    /**
     * @return GLUE_ACTOR_RESULT_PASS, GLUE_ACTOR_RESULT_SUCCESS or GLUE_ACTOR_RESULT_UNKNOWN_COMMAND
     */
    public abstract int excuteWithBrowserView(Activity activity, BrowserView browserView, SchemeActorRequest request);
    public abstract void purge();
}
