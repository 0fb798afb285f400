/*
 * Copies a stored attachment into the download folder on a background thread, then opens the copy
 * with another app. doInBackground looks up the attachment by the first id passed to execute. It
 * picks a target name that does not clash with a different file, copies the file unless an
 * identical one is already there, and returns the target path. onPostExecute, on the UI thread,
 * builds a URI and a MIME type for that path and opens it. It shows a snackbar instead when no
 * path came back or opening fails.
 */
package net.daum.android.solmail.activity.read.attachment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.lang.ref.WeakReference;

import net.daum.android.solmail.BaseFragmentActivity;
import net.daum.android.solmail.R;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.FileUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.UrlUtils;
import net.daum.android.solmail.widget.MailSnackbar;

public class AttachmentShareWithCopyFile extends AsyncTask<Long, Void, String> {
    /**
     * Weak so the running task does not keep the activity alive.
     */
    WeakReference<Activity> activityRef;

    public AttachmentShareWithCopyFile(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    protected String doInBackground(Long... idx) {
        // Only idx[0] is used; any further ids are ignored.
        if (idx == null || idx.length == 0)
            return null;

        try {
            Context context = activityRef.get();
            long id = idx[0];
            DAttachment attachment = MessageDAO.getInstance().getAttachment(context, id);
            if (attachment != null) {
                String filePath = attachment.getPath(context);

                // 복사할 디렉토리
                String rootName = EnvManager.getInstance().getDownloadPath();
                String filename = FileUtils.makeSafeFilename(attachment.getFilename());
                String newFilePath = rootName + File.separator + filename;

                LogUtils.i("AttachmentShareWithCopyFile", "AttachmentShareWithCopyFile filename:"+filename);

                // 중복 회피위해 찾기
                File original = new File(filePath);
                File file = new File(newFilePath);
                // Loops until the name is free or the existing file matches the original. The
                // comparison covers at most 500*1024 = 512000 bytes, so for a 2 MB file only its
                // first 512000 bytes are compared.
                while (file.exists()) {
                    if (FileUtils.compareFile(original, file, (int) Math.min(original.length(), 500*1024L))) {
                        break;
                    }

                    // Not a match, so ask for another download name in the same folder and test it
                    // on the next pass.
                    filename = FileUtils.findDownloadFilename(rootName, filename);
                    newFilePath = rootName + File.separator + filename;
                    file = new File(newFilePath);
                }

                // 복사
                if (!file.exists()) {
                    // Skipped when the loop stopped on a matching file, so that existing copy is
                    // reused and its path is returned.
                    FileUtils.copy(filePath, newFilePath);
                }

                LogUtils.i("AttachmentShareWithCopyFile", "copy dest:"+file);

                return newFilePath;
            }

        } catch (Exception e) {
            // Any failure in the lookup, comparison or copy is reported and yields null, which
            // onPostExecute turns into a snackbar.
            LogUtils.makeCrashReport("file open fail", e);
            return null;
        }
        return null;
    }

    @Override
    protected void onPostExecute(String filePath) {
        // Snackbars need a BaseFragmentActivity; with any other activity, errors show nothing.
        BaseFragmentActivity baseActivity = activityRef.get() instanceof BaseFragmentActivity ? (BaseFragmentActivity) activityRef.get() : null;
        if (filePath == null) {
            if (baseActivity != null) {
                MailSnackbar.getInstance().snackbar(baseActivity, baseActivity.getString(R.string.dialog_message_view_file), null, 1, null);
            }
            return ;
        }

        Uri uri = UrlUtils.getFileUri(activityRef.get(), new File(filePath));
        String mimeType = FileUtils.guessContentType(filePath);

        try {
            ActivityUtils.openApp(activityRef.get(), uri, mimeType);
        } catch (Exception e) {
            if (baseActivity != null) {
                MailSnackbar.getInstance().snackbar(baseActivity, baseActivity.getString(R.string.dialog_message_view_file), null, 1, null);
            }
        }
    }
}
