/*
 * Fetches the sticker package list on a background thread and hands the outcome to a listener on
 * the UI thread. A stored Last-Modified value is sent as If-Modified-Since. A 200 response
 * replaces the package, sticker and recent tables, stores the new Last-Modified and returns the
 * fresh list with a recent package prepended. Any other outcome falls back to stored packages, and
 * only when none exist returns the error. That error is null after a 304, so the listener must
 * check the result's type.
 */
package net.daum.android.sticker;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import net.daum.android.solmail.exception.NetworkException;
import net.daum.android.solmail.http.HttpClientFactory;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.NetworkUtils;
import net.daum.android.sticker.db.DatabaseHelper;
import net.daum.android.sticker.db.PackageDAO;
import net.daum.android.sticker.db.RecentDAO;
import net.daum.android.sticker.db.StickerDAO;
import net.daum.android.sticker.env.PreferenceUtils;
import net.daum.android.sticker.exception.APIAsyncTaskException;
import net.daum.android.sticker.model.PackageItem;
import net.daum.android.mail.command.cinnamon.model.sticker.StickerItem;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * API AsyncTask
 * 리스트 및 업데이트 Request 처리
 * DB 에 Request 결과를 저장
 * DB의 데이터 조회 결과 return
 * doInBackground 의 return 값은 onPostExecute 의 param
 *
 */
public class APIAsyncTask extends AsyncTask<String, Void, Object> {

    private static final String TAG = APIAsyncTask.class.getSimpleName();

    /**
     * 작업이 끝난 뒤 결과(패키지 리스트 또는 Exception)를 전달받는 리스너
     */
    public interface OnPostExecuteListener {
        public void onPostExecute(Object result);
    }

    OnPostExecuteListener postExecuteListener;

    @Override
    protected Object doInBackground(String... params) {

        // Only params[0], the request URL, is used; without it the task fails before any I/O.
        if (params.length == 0 || params[0] == null) throw new IllegalArgumentException();

        Context context = Sticker.getInstance().getOptions().getContext();
        Exception requestException = null;

        String lastModified = null;

        try {
            // APIconnector
            OkHttpClient client = HttpClientFactory.createOkHttp(true, true);

            Request.Builder builder = new Request.Builder().url(params[0]).get();

            lastModified = PreferenceUtils.getSharedPreference(context, "stickerLastModified", "");

            // With no stored packages the conditional header is dropped, so the server must send a
            // full body instead of a 304 that would leave nothing to show.
            if (PackageDAO.getInstance().count(context) == 0) {
                lastModified = "";
            }

            if (!TextUtils.isEmpty(lastModified)) {
                builder.header("If-Modified-Since", lastModified);
            }

            Response response = client.newCall(builder.build()).execute();

            final int statusCode = response.code();
            if (Sticker.getInstance().getOptions().isDebug()) {
                Log.d(TAG, "URL:" + params[0] + "\nCODE:" + statusCode);
            }

            if (statusCode == 200) {

                // DATA Parsing
                Type listType = new TypeToken<List<PackageItem>>(){}.getType();

                Gson gson = new Gson();

                List<PackageItem> lsitItems = gson.fromJson(response.body().string(), listType);

                // DB 에 response 결과 저장
                SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
                // Sticker rows are written through this db handle inside the transaction; if any
                // step throws, endTransaction runs without the success flag and the outer catch
                // turns the exception into an error result.
                db.beginTransaction();

                PackageDAO.getInstance().deleteAll(context);
                StickerDAO.getInstance().deleteAll(context);
                RecentDAO.getInstance().deleteAll(context);

                try {
                    for (PackageItem item : lsitItems) {
                        PackageDAO.getInstance().set(context, item);
                        if (item.getStickerList() == null || item.getStickerList().size() <= 0) {
                            continue;
                        }
                        for (StickerItem sticker : item.getStickerList()) {
                            sticker.setPack(item.getPack());
                            // Each sticker's image URL is the package prefix joined directly with
                            // its image name, with no separator added.
                            sticker.setImageUrl(item.getUrlPrefix() + sticker.getImage());
                            StickerDAO.getInstance().set(db, sticker);
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                db.close();

                // LAST_MODIFIED 수정
                PreferenceUtils.putSharedPreference(context, "stickerLastModified", response.header("Last-Modified"));

                // recent 패키지 추가
                lsitItems.add(0, PackageItem.getRecentPackageItem(context));

                // 패키지 리스트 return
                return lsitItems;
            } else if (statusCode != 304) { // 304(Not Modified) 가 아니라면 에러로 처리
                // Any status other than 200 or 304 clears the stored Last-Modified, so the next
                // run fetches the full list.
                PreferenceUtils.putSharedPreference(context, "stickerLastModified", "");
                requestException = new APIAsyncTaskException("API status code=" + statusCode);
            }
            // Reached only for 304 and error statuses, since the 200 branch returns first.
            response.body().close();

        } catch (Exception e) {
            LogUtils.exception(e);

            PreferenceUtils.putSharedPreference(context, "stickerLastModified", "");

            // http 요청한 exception 신호
            if (!NetworkUtils.checkInternetConnection(context)) {
                // Without a current connection the failure becomes a NetworkException carrying
                // only the message; otherwise the whole exception is wrapped.
                requestException = new NetworkException(e.getMessage());
            } else {
                requestException = new APIAsyncTaskException(e);
            }
        }

        // Request 가 실패하였을 때, Database 에 적재되어있는 데이터 검색 -> 리스트로 가져옴
        List<PackageItem> itemList = PackageDAO.getInstance().getPackageList(context);

        // Stored packages take priority over any error, which is then dropped; unlike the 200
        // path, no recent package is prepended.
        if (itemList.size() > 0) {
            return itemList;
        }

        // 여기까지 왓으면 상태변경 없고, 데이터도 없는 상태
        return requestException;
    }

    @Override
    protected void onPostExecute(Object object) {
        super.onPostExecute(object);
        // The listener is read only here, so it must be set before the task finishes; without one
        // the result is discarded.
        if (postExecuteListener != null) {
            postExecuteListener.onPostExecute(object);
        }
    }

    public void setOnPostExecuteListener(@NonNull OnPostExecuteListener postExecuteListener) {
        this.postExecuteListener = postExecuteListener;
    }
}
