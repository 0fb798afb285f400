/*
 * Turns a content or file URI into attachment details and hands them to an IAddAttachment callback
 * as a FileItem. parseUriForAttachment runs the content resolver query on an I/O thread while the
 * caller blocks. It reads name, size and a usable local path from the cursor, and when no local
 * path is usable it copies the stream into the cache or registers the URI with
 * AttachmentUriHelper. parseUriForAttachmentAndSetUriMap stores a parsed result in
 * AttachmentUriHelper.uriMap, and attachData uses that entry once before it parses again.
 */
package net.daum.android.solmail.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import net.daum.android.solmail.send.AttachmentUriHelper;
import net.daum.android.solmail.util.CommonUtils;
import net.daum.android.solmail.util.FileUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.widget.LoadingDialog;

import org.apache.commons.lang.ArrayUtils;

import rx.Observable;
import rx.schedulers.Schedulers;

public class FileAttachInfo {
    /**
     * Size is in bytes, or -1 when the provider gave none or gave zero. Path is either a local
     * file path or, when no file could be made, the URI string itself.
     */
    long size;
    String filename;
    String path;

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * True for any non-empty path, whether that is a local file or a URI string; it does not check
     * that anything exists there.
     */
    public boolean exist() {
        return !TextUtils.isEmpty(path);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof FileAttachInfo)) {
            return false;
        }

        // Equality covers size, filename and path together, the same three fields hashCode uses,
        // so equal objects hash alike.
        FileAttachInfo other = (FileAttachInfo) o;
        return this.getSize() == other.getSize()
                && CommonUtils._equals(this.getFilename(), other.getFilename())
                && CommonUtils._equals(this.getPath(), other.getPath());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {
                this.getSize(),
                this.getFilename(),
                this.getPath()
        });
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Filename and path pass through LogUtils.getMaskedString, so log lines built from
        // toString carry masked values; size is printed as is.
        sb.append("filename:").append(LogUtils.getMaskedString(filename)).append(" ")
          .append("size:").append(size).append(" ")
          .append("path:").append(LogUtils.getMaskedString(path));
        return sb.toString();
    }

    private static final String TAG = "FileAttachInfo";

    /**
     * Reads DISPLAY_NAME from the current cursor row. If the cursor is null or the read throws,
     * for example because the column is absent, it falls back to the URI's last path segment. Both
     * routes pass through FileUtils.makeSafeFilename.
     */
    private static String queryFilename(Uri uri, Cursor cursor) {
        String fileName = null;
        if (cursor != null) {
            try {
                fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                fileName = FileUtils.makeSafeFilename(fileName);
                return fileName;
            } catch (Exception e) {
                // Column names are logged to show what this provider actually offers when a read
                // fails.
                LogUtils.e(TAG, "columns:" + ArrayUtils.toString(cursor.getColumnNames()));
                LogUtils.e(TAG, "DISPLAY_NAME:" + e.getLocalizedMessage());
            }
        }

        fileName = uri.getLastPathSegment();
        fileName = FileUtils.makeSafeFilename(fileName);
        return fileName;
    }

    /**
     * Returns -1 for an unknown size: a null cursor, a failed read and a stored size of 0 all give
     * -1. Later checks therefore test size <= 0 rather than == 0.
     */
    private static long querySize(Cursor cursor) {
        long size = -1;
        if (cursor != null) {
            try {
                size = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
            } catch (Exception e) {
                LogUtils.e(TAG, "columns:" + ArrayUtils.toString(cursor.getColumnNames()));
                LogUtils.e(TAG, "SIZE:" + e.getLocalizedMessage());
                return -1;
            }

            // Zero is folded into -1, so an empty report counts as unknown rather than as an empty
            // file.
            if (size == 0) {
                size = -1;
            }
        }

        return size;
    }
    /**
     * Returns null when the cursor is null, when the DATA read throws, or when the path is empty
     * or names no file, and it logs the URI in each of these cases. buildAttachInfo then treats
     * the source as stream-only.
     */
    private static String queryPath(Uri uri, Cursor cursor) {
        // Uses the _data column only when it points to an existing file
        if (cursor != null) {
            try {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    return path;
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "columns:" + ArrayUtils.toString(cursor.getColumnNames()));
                LogUtils.e(TAG, "DATA:" + e.getLocalizedMessage());
            }
        }

        LogUtils.e(TAG, "not suitable path [" + uri + "]");
        return null;
    }

    /**
     * Runs the task and logs any Exception instead of throwing it, so one failing step in
     * buildAttachInfo does not skip the steps after it; Errors still propagate.
     */
    public static void runWithIgnoreException(Runnable runnable) {
        try {
            runnable.run();
        } catch (Exception e) {
            LogUtils.exception(e);
        }
    }

    /**
     * Blocks the calling thread until the chain finishes. The query and build run on the I/O
     * scheduler, a loading dialog is shown on subscribe and hidden on terminate, and any error is
     * crash-reported and then rethrown by toBlocking.
     */
    public static FileAttachInfo parseUriForAttachment(final Context context, final Uri uri) {
        LogUtils.i(TAG, "parseUriForAttachment uri:" + uri);

        Observable<FileAttachInfo> observable = Observable.just(uri)
                .map(u -> queryUri(context, u))
                .map(c -> buildAttachInfo(uri, context, c))
                .doOnNext(FileAttachInfo::logParsedInfo)
                .doOnError(FileAttachInfo::reportParseError)
                .doOnSubscribe(() -> showLoadingDialog(context))
                .doOnTerminate(FileAttachInfo::hideLoadingDialog)
                .subscribeOn(Schedulers.io());
        try {
            // Observable.just emits exactly one item, so single succeeds when the build succeeds.
            // A null build result, or an exception from the chain, makes the method return null.
            return observable.toBlocking().singleOrDefault(null);
        } catch (Exception ex) {
            LogUtils.exception(TAG, "parseUriForAttachment fail", ex);
            return null;
        }
    }

    /**
     * A null projection returns every column, which the DISPLAY_NAME, SIZE and DATA reads rely on.
     * The query may return null, and the readers below accept a null cursor.
     */
    private static Cursor queryUri(final Context context, final Uri u) {
        return context.getContentResolver().query(u, null, null, null, null);
    }

    /**
     * Works in three stages: read the cursor, drop a path inside the app's data directory, then,
     * if no path remains, get one by copying or by registering the URI stream. Returns null only
     * when opening or registering the stream throws in the outer block.
     */
    private static FileAttachInfo buildAttachInfo(final Uri uri, final Context context, final Cursor c) {
        FileAttachInfo attachItem = new FileAttachInfo();

        // Each cursor step is isolated, so closeCursor still runs when moving or reading fails.
        // Fields that were not set before a failure keep their defaults (size 0, null name and
        // path).
        runWithIgnoreException(() -> moveCursorToFirst(c));
        runWithIgnoreException(() -> readColumns(attachItem, c, uri));
        runWithIgnoreException(() -> closeCursor(c));

        // A path under the app's own data directory is cleared, which forces the stream route
        // below instead of attaching that file directly.
        if (attachItem.getPath() != null && isInAppDataDir(context, attachItem.getPath())) {
            LogUtils.e(TAG, "not suitable path [" + uri + "]");
            attachItem.setPath(null);
        }

        if (attachItem.getPath() == null) {
            LogUtils.i(TAG, "makeAttachmentUriStream [" + uri + "] size:" + attachItem.getSize());

            InputStream in = null;
            try {
                // The source is copied to the cache on Lollipop or later when its size is at most
                // 10 * 1024 * 1024 = 10,485,760 bytes, or at any size when the name marks an image
                // or an RFC 822 message. An unknown size of -1 passes the size test, so
                // unknown-size sources are copied too on Lollipop or later. Otherwise the URI
                // string becomes the path and its stream is registered.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && attachItem.getSize() <= 10 * 1024 * 1024)
                        || DAttachment.isImage(attachItem.getFilename())
                        || DAttachment.isRfc822Message(attachItem.getFilename())) {
                    in = context.getContentResolver().openInputStream(uri);
                    try {
                        Context activityContext = context;
                        LoadingDialog.showLoading(activityContext);
                        // Copies go to the attach_tmp folder under the cache dir, named after the
                        // sanitized display name. A later copy with the same name replaces that
                        // file's contents.
                        File cacheFolder = new File(context.getCacheDir() + "/attach_tmp");
                        if (!cacheFolder.exists()) {
                            cacheFolder.mkdirs();
                        }
                        File saveFile = new File(context.getCacheDir() + "/attach_tmp", attachItem.getFilename());
                        if (saveFile.exists()) {
                            saveFile.deleteOnExit();
                        }

                        saveFile.createNewFile();

                        FileUtils.copy(in, new FileOutputStream(saveFile));
                        // After a successful copy, path and size come from the cached file and
                        // replace the provider's size.
                        attachItem.setPath(saveFile.getPath());
                        attachItem.setSize(saveFile.length());
                    } catch (Exception ex) {
                        LogUtils.exception(ex);
                        // If the copy fails, this falls back to the same stream-only route as the
                        // else branch.
                        attachItem.setPath(uri.toString());
                        AttachmentUriHelper.putInputStream(context, uri);
                    }
                } else {
                    attachItem.setPath(uri.toString());
                    AttachmentUriHelper.putInputStream(context, uri);
                }
            } catch (Exception ex) {
                // Reached when openInputStream or putInputStream throws; the whole parse then
                // yields null.
                LogUtils.makeCrashReport("uri:" + uri, ex);
                return null;
            } finally {
                // Only the input stream opened here is closed; errors while closing are printed
                // and ignored.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        // Fall back to the file's length when no size was known
        if (!AttachmentUriHelper.hasAttachmentStream(attachItem.getPath()) && attachItem.getSize() <= 0 && attachItem.getPath() != null) {
            // If the path is a URI string rather than a file path, exists() fails and the size
            // stays unchanged.
            File file = new File(attachItem.getPath());

            if (file.exists()) {
                LogUtils.v(TAG, "update size from " + attachItem.getSize());
                attachItem.setSize(file.length());
            }
        }

        return attachItem;
    }

    /**
     * Canonical paths resolve links and .. segments before the comparison. The separator suffix
     * keeps a sibling such as /x/app2 from matching a data dir of /x/app. An IOException counts as
     * inside, so the path is rejected.
     */
    private static boolean isInAppDataDir(Context context, String path) {
        try {
            String canonical = new File(path).getCanonicalPath();
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    private static void moveCursorToFirst(Cursor cursor) {
        if (cursor != null)
            cursor.moveToFirst();
    }

    private static void readColumns(FileAttachInfo attachItem, Cursor cursor, Uri uri) {
        attachItem.setSize(querySize(cursor));
        attachItem.setFilename(queryFilename(uri, cursor));
        attachItem.setPath(queryPath(uri, cursor));
    }

    private static void closeCursor(Cursor cursor) {
        if (cursor != null)
            cursor.close();
    }

    private static void logParsedInfo(FileAttachInfo attachInfo) {
        LogUtils.i(TAG, "onNext: attachfileinfo:" + attachInfo);
    }

    /**
     * Runs through doOnError before toBlocking rethrows, so a failure is crash-reported here and
     * also logged in parseUriForAttachment.
     */
    private static void reportParseError(Throwable e) {
        LogUtils.makeCrashReport("parseAttachmentFail", e);
    }

    private static void showLoadingDialog(Context context) {
        LoadingDialog.showLoading(context);
    }

    private static void hideLoadingDialog() {
        LoadingDialog.hideLoading();
    }

    /**
     * Parses now and caches a non-null result under the URI string, so a later attachData for the
     * same URI reuses it instead of querying again. A failed parse stores nothing.
     */
    public static void parseUriForAttachmentAndSetUriMap(Context context, Uri streamUri) {
        LogUtils.d(TAG, "parseUriForAttachmentAndSetUriMap");
        FileAttachInfo info = parseUriForAttachment(context, streamUri);
        if (info != null) {
            LogUtils.i(TAG, "put uri:" + streamUri.toString());
            AttachmentUriHelper.uriMap.put(streamUri.toString(), info);
        }
    }

    /**
     * Returns false only when a content URI cannot be parsed, or when a file URI names a missing
     * file or one inside the app's data directory. Any other scheme, or an empty path or filename,
     * adds nothing but still returns true.
     */
    public static boolean attachData(Context context, Uri uri, boolean isImage, @NonNull IAddAttachment iAddAttachment) {
        LogUtils.d(TAG, "attachData uri:" + uri + " isImage:" + isImage);

        long size = 0;
        String path = null;
        String filename = null;

        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            FileAttachInfo info = null;

            // A cached entry is removed as it is read, so it serves exactly one attachData call.
            if (AttachmentUriHelper.uriMap.containsKey(uri.toString())) {
                info = AttachmentUriHelper.uriMap.remove(uri.toString());
            } else {
                info = parseUriForAttachment(context, uri);
            }

            if (info == null) {
                return false;
            }

            path = info.getPath();
            filename = info.getFilename();
            size = info.getSize();

            LogUtils.i(TAG, "[SCHEME_CONTENT] path:" + path + " filename:" + filename);

        } else if ("file".equals(scheme)) {
            // This value is overwritten below with the path of whichever File was found.
            path = uri.getPath();

            File file = new File(uri.getPath());
            // If the raw URI path names no file, FileUtils.fileUriToPath gives a second candidate;
            // if both are missing, the method fails.
            if (!file.exists()) {
                file = new File(FileUtils.fileUriToPath(uri));
                if (!file.exists()) {
                    return false;
                }
            }

            if (isInAppDataDir(context, file.getPath())) {
                LogUtils.e(TAG, "not suitable path [" + uri + "]");
                return false;
            }
            path = file.getPath();

            size = file.length();
            filename = file.getName();

            LogUtils.i(TAG, "[SCHEME_FILE] attach data path:" + path + " filename:" + filename + " uri:" + uri);
        }

        // The callback runs only when both a path and a name are present. Size may still be -1
        // when the provider gave none.
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(filename)) {
            FileItem fileItem = new FileItem(filename, path, size);
            fileItem.setImage(isImage);
            iAddAttachment.onAddItem(fileItem);
        }

        return true;
    }

    /**
     * Receives the built FileItem; attachData calls it at most once per call, on the calling
     * thread.
     */
    public interface IAddAttachment {
        void onAddItem(FileItem fileItem);
    }
}
