/*
 * Builds a map from MediaStore image buckets to the image files in them, writing straight into the
 * owning activity's folderNames and folderFiles, then shows the result on the UI thread.
 * onPreExecute detaches the grid's adapter. doInBackground fills the two collections from one
 * query over external images. onPostExecute then shows either an empty-state view or a new
 * FolderAdapter that reads those same collections.
 */
package net.daum.android.solmail.activity;

import android.Manifest;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.widget.GridView;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;

import net.daum.android.solmail.R;
import net.daum.android.solmail.model.MediaStoreFileInfo;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.widget.MailLayoutInflater;

final class FolderLoadTask extends AsyncTask {
    final NewMediaStoreFolderActivity activity;

    FolderLoadTask(NewMediaStoreFolderActivity activity){
        this.activity = activity;
    }
    protected final Object doInBackground(Object[] params) {
        return this.loadFolders();
    }

    protected final void onPreExecute() {
        // Clears the adapter so the grid shows nothing from old data while the collections may be
        // rebuilt in the background.
        this.activity.gridView.setAdapter(null);
    }

    private final Void loadFolders() {
        // Loading runs only while no folder is known, so a later run (the activity starts one on
        // each resume) keeps the data and only rebuilds the adapter.
        if(this.activity.folderFiles.size() == 0) {
            try{
                    this.activity.folderNames.clear();
                    this.activity.folderFiles.clear();
                    String bucketName = "bucket_display_name";
                    String imageId = "_id";
                    String fileName = "_display_name";
                    String data = "_data";
                    String fileSize = "_size";
                    String[] projection = new String[]{bucketName, imageId, fileName, data,fileSize};
                    // Sorted newest first, so the first entry in each folder list is its newest
                    // image, which the adapter uses as the thumbnail.
                    Cursor cursor = this.activity.getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            projection, null, null, "datetaken DESC");
                    if (null != cursor && cursor.moveToFirst()) {
                        int bucketColumn = cursor.getColumnIndex(bucketName);
                        int imageIdColumn = cursor.getColumnIndex(imageId);
                        int fileNameColumn = cursor.getColumnIndex(fileName);
                        // Unlike the other lookups this throws if the path column is missing; the
                        // outer catch logs it.
                        int dataColumn = cursor.getColumnIndexOrThrow(data);
                        int fileSizeColumn = cursor.getColumnIndex(fileSize);
                        do {
                            String buckets = cursor.getString(bucketColumn);
                            String imageIds = cursor.getString(imageIdColumn);
                            String names = cursor.getString(fileNameColumn);
                            String imags = cursor.getString(dataColumn);
                            long fileSizes;
                            try {
                                // A null or non-numeric size throws NumberFormatException, and the
                                // size is then read from the file on disk. A row with no path is
                                // skipped, because continue in a do-while jumps to moveToNext.
                                fileSizes = Long.parseLong(cursor.getString(fileSizeColumn));
                            } catch (NumberFormatException e) {
                                if (imags == null) {
                                    continue;
                                }
                                fileSizes = new File(imags).length();
                            }

                            // Rows are kept only when they have a bucket name and a path to a file
                            // that exists.
                            if (!SStringUtils.isEmpty(buckets)
                                    && !SStringUtils.isEmpty(imags)
                                    && new File(imags).exists()   ){
                                ArrayList<MediaStoreFileInfo> files = this.activity.folderFiles.get(buckets);
                                // The first image of a new bucket appends its name, so folders are
                                // ordered by their newest image, an order the HashMap cannot keep.
                                // For example, rows from buckets A, B, A give folderNames [A, B],
                                // with A holding two files.
                                if (files == null) {
                                    this.activity.folderNames.add(buckets);
                                    files = new ArrayList<>();
                                    files.add(new MediaStoreFileInfo(imageIds, names, imags, fileSizes));
                                    this.activity.folderFiles.put(buckets, files);
                                } else {
                                    files.add(new MediaStoreFileInfo(imageIds, names, imags, fileSizes));
                                }
                            }
                        } while (cursor.moveToNext());
                    }

                    if (cursor != null) {
                        cursor.close();
                    }

            }catch(Exception e){
                // A failure is reported together with whether write storage permission is granted
                // (0 is PERMISSION_GRANTED); rows added before it stay.
                LogUtils.makeCrashReport(new StringBuilder("permission error writePermission:").append(ContextCompat.checkSelfPermission(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0).toString(), (Throwable)e);
            }




        }
        return null;
    }

    protected final void onPostExecute(Object result) {
        if(this.activity.folderNames.size() == 0 ){
            // With no folders, an empty-state layout is sized to fill the wrapper (-1 is
            // MATCH_PARENT) and added over the grid.
            this.activity.emptySelectView = MailLayoutInflater.inflate(this.activity.getApplicationContext(), R.layout.media_grid_empty, null);
            this.activity.emptySelectView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
            this.activity.gridWrap.addView(this.activity.emptySelectView);
        } else {
            //attach grid view
            if(this.activity.emptySelectView != null){
                // Removes an empty-state view left by an earlier run that found nothing.
                this.activity.gridWrap.removeView(this.activity.emptySelectView);
            }

            if(this.activity.gridView == null){
                this.activity.gridView = (GridView)this.activity.findViewById(R.id.fileGrid);
            }


            // The adapter reads folderNames and folderFiles directly, so it sees the freshly built
            // data.
            this.activity.folderAdapter = this.activity.new FolderAdapter(this.activity.getApplicationContext());

            this.activity.gridView.setAdapter(this.activity.folderAdapter);
        }
    }
}
