/*
 * WebView download callback that decides whether a link opens in an external viewer for its MIME
 * type or goes through a plain view intent for the URL. A Content-Disposition starting with
 * "attachment" goes straight to the plain intent. Otherwise the best activity for the URL and type
 * is looked up. A different app's activity gets the link after onBeforeStartDownLoad runs. No
 * match, or a match with this very activity, falls back to the plain intent and then
 * onAfterStartDownLoad. Subclasses override the two hooks, which here only log.
 */
package net.daum.mf.browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.webkit.DownloadListener;

public class BaseFileDownloadListener implements DownloadListener {
    private static final String TAG = "BaseFileDownloadListener";

    protected Activity context;
    
    public BaseFileDownloadListener(Context context) {
    	// The context must be an Activity; any other Context throws ClassCastException here,
    	// because getComponentName and startActivity below are called on it.
    	this.context = (Activity)context;
    }
    
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength) {
        boolean canDownload = true;
        
        // Compares only the first 10 characters, ignoring case, so "Attachment; filename=a.pdf"
        // matches, while null or a value of "inline" does not.
        if (contentDisposition != null 
        		&& contentDisposition.regionMatches(true, 0, "attachment", 0, 10)) {
            canDownload = true;
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), mimetype);
            
            PackageManager manager = context.getPackageManager();
            ResolveInfo info = manager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            
            if (info != null) {
                ComponentName myName = context.getComponentName();
                // When the best match is this same activity, the plain view intent is used instead
                // of starting itself again.
                if (myName.getPackageName().equals(info.activityInfo.packageName)
                		&& myName.getClassName().equals(info.activityInfo.name)) {
                    canDownload = true;
                } else {
                	try {
                		onBeforeStartDownLoad(url, userAgent, contentDisposition, mimetype, contentLength);
                		context.startActivity(intent);
                		// The external viewer owns the link now, so the plain intent and
                		// onAfterStartDownLoad are both skipped.
                		canDownload = false;
                	} catch (ActivityNotFoundException e) {
                        Log.e(TAG, null, e);
                        // onBeforeStartDownLoad has already run, yet nothing opens and the after
                        // hook is not called.
                        canDownload = false;
                	}
                }
            } else {
            	canDownload = true;
            }
        }
        
        if (canDownload) {
            try { 
                // This intent has no MIME type, so the system resolves it by the URL alone.
                Intent intent =
                        new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
            	Log.e(TAG, null, e);
            }
            // Runs even when the intent above found no activity and only logged the error.
            onAfterStartDownLoad(url, userAgent, contentDisposition, mimetype, contentLength);
        }
    }

    protected void onBeforeStartDownLoad(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength) {
    	Log.e(TAG, "onBeforeStartDownLoad");
    }
    
    protected void onAfterStartDownLoad(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength) {
    	Log.e(TAG, "onAfterStartDownLoad");
    }
}
