/*
 * Static wrappers that each forward one call to a platform API. They build a ContentInfo and set
 * its flags, link URI and extras, mark a JobInfo builder as expedited, and clear the render effect
 * on a RenderNode or View. Callers own and pass in every builder or view, and the class keeps no
 * state of its own.
 */
package app.folder;

import android.app.job.JobInfo;
import android.content.ClipData;
import android.graphics.RenderNode;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.View;

public abstract class ApiCompat {
    public static ContentInfo.Builder createContentInfoBuilder(ClipData clipData, int source) {
        // source is the content source value, passed unchanged to the builder.
        return new ContentInfo.Builder(clipData, source);
    }

    public static void makeExpedited(JobInfo.Builder builder) {
        builder.setExpedited(true);
    }

    public static void clearRenderEffect(RenderNode renderNode) {
        // Passing null removes any render effect set earlier; the View variant below does the same
        // for a view.
        renderNode.setRenderEffect(null);
    }

    public static void applyFlags(ContentInfo.Builder builder, int flags) {
        builder.setFlags(flags);
    }

    public static void applyLinkUri(ContentInfo.Builder builder, Uri uri) {
        builder.setLinkUri(uri);
    }

    public static void applyExtras(ContentInfo.Builder builder, Bundle bundle) {
        builder.setExtras(bundle);
    }

    public static void clearViewRenderEffect(View view) {
        view.setRenderEffect(null);
    }
}
