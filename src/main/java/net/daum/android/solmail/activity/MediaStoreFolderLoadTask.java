/*
 * Fills the activity's folder list on a background thread, then builds a fresh FolderAdapter on
 * the UI thread and attaches it. onPreExecute detaches the old adapter first, so the view shows
 * nothing while loading.
 */
package net.daum.android.solmail.activity;

import android.os.AsyncTask;

final class MediaStoreFolderLoadTask extends AsyncTask<Void, Void, Void> {
    final MediaStoreFolderActivity activity;

    MediaStoreFolderLoadTask(MediaStoreFolderActivity mediaStoreFolderActivity) {
        activity = mediaStoreFolderActivity;
    }

    @Override
    protected final Void doInBackground(Void params[])
    {
        // The load is skipped when folders are already present, so re-running the task only
        // rebuilds the adapter.
        if(activity.folderList.size() == 0)
            MediaStoreFolderActivity.loadFolders(activity);
        return null;
    }

    @Override
    protected final void onPostExecute(Void result)
    {
        activity.adapter = activity. new FolderAdapter(activity.getApplicationContext());
        activity.folderView.setAdapter(activity.adapter);
    }

    @Override
    protected final void onPreExecute()
    {
        activity.folderView.setAdapter(null);
    }
}
