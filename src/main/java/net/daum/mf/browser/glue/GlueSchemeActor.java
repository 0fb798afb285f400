/*
 * Handles glue scheme requests by resolving the request's namespace to a registered GlueActor
 * class and running a new instance of it. The new actor becomes the single current actor, and any
 * previous one is purged first. If the actor reports an unknown command or throws, the page's
 * onError callback receives a not-supported error with code 10005. Every request is reported as
 * handled, including one whose namespace has no registered class.
 */
package net.daum.mf.browser.glue;

import android.app.Activity;

import net.daum.mf.browser.BrowserView;
import net.daum.mf.browser.scheme.SchemeActor;
import net.daum.mf.browser.scheme.SchemeActorRequest;

public final class GlueSchemeActor extends SchemeActor {
   private static final int NOT_SUPPORTED_ERROR_CODE = 10005;
   private static final String NOT_SUPPORTED_MESSAGE = "Not supported error";
   private GlueActor currentActor;

   @Override
   public final boolean executeWithBrowserView(Activity activity, BrowserView browserView, SchemeActorRequest request) {
      Class clazz = GlueActorManager.getInstance().getActorClass(request.getNamespace());
      if(clazz != null) {
         try {
            GlueActor actor = (GlueActor)clazz.newInstance();
            // Assigned directly so the actor can reach this scheme actor, for example to call
            // didActorFinish when it is done.
            actor.glueManager = this;
            this.setActor(actor);
            if(actor.excuteWithBrowserView(activity, browserView, request) != GlueActor.GLUE_ACTOR_RESULT_UNKNOWN_COMMAND) {
               return true;
            }
         } catch (Exception e) {
            // Purges and drops the failed actor, then falls through to the error report below.
            this.finish();
         }

         // The error is reported only when the request carries an onError parameter naming a page
         // callback.
         String onError = request.getParam("onError");
         if(onError != null) {
            GlueActorManager.getInstance().loadGlueError(browserView.getWebView(), onError, NOT_SUPPORTED_ERROR_CODE, NOT_SUPPORTED_MESSAGE, null);
         }
      }

      // Also reached for an unregistered namespace, which is consumed silently with no error
      // callback.
      return true;
   }

   @Override
   public final boolean isSingleUse() {
      return true;
   }

   @Override
   public final void onFinish() {
      this.finish();
   }

   public final void didActorFinish(GlueActor actor) {
      // Ignores reports from actors that have already been replaced, so a stale actor cannot purge
      // the current one.
      if(this.currentActor != null && this.currentActor.equals(actor)) {
         this.finish();
      }

   }

   public final GlueActor getActor() {
      return this.currentActor;
   }

   private void setActor(GlueActor actor) {
      // Purges the previous actor first, so at most one actor is alive at a time.
      this.finish();
      this.currentActor = actor;
   }

   private void finish() {
      if(this.currentActor != null) {
         this.currentActor.purge();
         this.currentActor = null;
      }

   }
}
