/*
 * Saves a file into the configured download directory. Remote http(s) URLs go to the system
 * DownloadManager, which fetches the file itself. Other URLs are treated as local paths: the file
 * is copied directly, then registered with DownloadManager or announced with a toast depending on
 * API level. Both paths clean the filename with FileUtils before building the destination.
 */
package net.daum.android.solmail.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import java.io.File;

import javax.activation.android.MimetypesFileTypeMap;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.http.HttpHeaders;
import net.daum.android.solmail.widget.MailToast;

import org.apache.commons.lang.StringUtils;

public class DownloadHelper {
    private static final String TAG = "DownloadHelper";

    public static void download(Context context, String url, String filename) {
        String downloadDir = EnvManager.getInstance().getDownloadPath();
        // The writability check runs only when a directory is configured; with an empty path the
        // method goes on and builds the destination from it.
        if (!SStringUtils.isEmpty(downloadDir)) {
            File dir = new File(downloadDir);
            if (!dir.canWrite()) {
                MailToast.makeText(context, R.string.error_download_directory_error, Toast.LENGTH_LONG, 1).show();
                return;
            }
        }
        
        if (isOnlinePath(url)) {
            filename = FileUtils.makeSafeFilename(filename);
            Uri downloadUri = Uri.parse(url);
            // The destination is the download path, a separator and the cleaned name. The request
            // carries the app's user agent and a MIME type guessed from the name.
            Uri destinationUri = Uri.fromFile(new File(EnvManager.getInstance().getDownloadPath() + File.separator + filename));
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            request.setDestinationUri(destinationUri);
            request.addRequestHeader(HttpHeaders.USER_AGENT, MailApplication.getInstance().getUserAgent());
            request.setMimeType(FileUtils.guessContentType(filename));
            if (isHoneycombOrLater()) {
                // Notification visibility needs API 11, so older devices keep the default.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            }

            DownloadManager dm = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
            dm.enqueue(request);
        } else {
            filename = FileUtils.makeSafeFilename(filename);
            String to = EnvManager.getInstance().getDownloadPath() + File.separator + filename;
            try{
                FileUtils.copy(StringUtils.removeStart(url, "file://"), to);
                FileUtils.refreshSDCard(to);
                
                if (isHoneycombOrLater()) {
                    File dstFile = new File(to);
                    String title = filename;
                    String desc = filename;
                    boolean media = false;
                    String mimetype = new MimetypesFileTypeMap().getContentType(dstFile);
                    long length = dstFile.length();
                    
                    DownloadManager dm = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
                    // Registers the copied file so it shows in the system downloads list with a
                    // notification; it is not marked for media scanning.
                    dm.addCompletedDownload(title, desc, media, mimetype, to, length, true);
                } else {
                    String message = SStringUtils.getTemplateMessage(context, R.string.download_success_template, filename + " ").toString();
                    MailToast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                // Any failure in copying or registering ends here, with the quoted filename in the
                // toast and a crash report.
                String message = SStringUtils.getTemplateMessage(context, R.string.download_fail_default_template, "\"" + filename + "\"").toString();
                MailToast.makeText(context, message, Toast.LENGTH_SHORT, 1).show();
                LogUtils.makeCrashReport(TAG, "copy fail : " + filename, ex);
            }
        }

    }
    
    public static boolean isOnlinePath(String url) {
        return StringUtils.startsWithIgnoreCase(url, "http");
    }
    
    private static boolean isHoneycombOrLater() {
        int apiLevel = Build.VERSION.SDK_INT;
        return apiLevel >= 11;
    }

}
