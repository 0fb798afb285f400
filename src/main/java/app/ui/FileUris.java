/*
 * Builds a content URI for a file through the app's FileProvider, falling back to a plain file
 * URI.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.regex.Pattern;

public abstract class FileUris {

    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
        Pattern.compile(";\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*$", Pattern.CASE_INSENSITIVE);
    }

    /*
     * File을 가리키는 uri를 생성한다
     *
     * @param context Context
     * @param file : exist file
     */
    public static Uri getFileUri(Context context, File file) {

        Uri uri;
        try {
            // The authority is the package name plus ".fileProvider"; if the file lies outside the
            // provider's paths or the call fails, the catch returns Uri.fromFile instead.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        } catch (Exception ex) {
            Logger2.reportError("exception-file:" + file.getAbsolutePath(), ex);
            uri = Uri.fromFile(file);
        }

        return uri;
    }
}
