/*
 * Looks up a gmail sender's profile thumbnail from an HTTP user feed, and only when the app info
 * enables gmail profiles. Under the per-address lock it tries the shared in-memory cache, then a
 * database cache, then the HTTP request, whose JSON gives a nickname, a user id and a thumbnail
 * URL. A thumbnail counts only if the user's albums hold at least one photo. Both found and
 * not-found outcomes are stored in the database cache, and a missing profile is emitted as null so
 * the base class passes the request on.
 */
package net.daum.android.solmail.profile;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.exception.APIException;
import net.daum.android.solmail.http.HttpClientFactory;
import net.daum.android.solmail.model.appinfo.AppInfo;
import net.daum.android.solmail.profile.model.IProfileModel;
import net.daum.android.solmail.util.LogUtils;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observable.OnSubscribe;
import rx.Subscriber;

public class GmailProfileAPI extends AbstractProfileAPI<ProfileInfo> {
    public static final String FILENAME_PREFIX = "profile_gmail_";

    public GmailProfileAPI(Context c) {
        super(c);
    }
    
    @Override
    final boolean supports(IProfileModel model) {
        // Returns false when app info is not loaded yet or the feature is off, which makes
        // getProfile go straight to failProcess.
        AppInfo info = MailApplication.getInstance().getAppInfo();
        if (info != null && info.isEnableGmailProfile()) {
            return ProfileManager.isGmail(model.getEmail());
        }else {
            return false;
        }
    }
    

    @Override
    final Observable<ProfileInfo> fetchProfile(final IProfileModel model, final Object syncLock) {
        return Observable.create(new OnSubscribe<ProfileInfo>() {
            @Override
            public void call(Subscriber<? super ProfileInfo> subscriber) {
                queryGmailProfile(syncLock, model, subscriber);
            }
        });
    }

    private void queryGmailProfile(Object syncLock, IProfileModel model,
            Subscriber<? super ProfileInfo> subscriber) {
        synchronized (syncLock) {
            Response response = null;
            
            try {
                
                // get in-memory cached profile
                if (mAPIHashTable.containsKey(buildCacheKey(model))) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext((ProfileInfo)mAPIHashTable.get(buildCacheKey(model)));
                    }
                }
                else {
                    
                    // get cached profile
                    ProfileInfo profile = ProfileAPICacheDBHelper
                            .getInstance(contextRef.get()).getCachedProfile(model.getEmail());
                    // A stored entry with an empty thumbnailUrl is a recorded negative result and
                    // is emitted as null. The return still runs finally, which completes the
                    // subscriber.
                    if (profile != null) {
                        if (!subscriber.isUnsubscribed()) {
                            // get cached thumbnailUrl
                            if (!TextUtils.isEmpty(profile.thumbnailUrl)) {
                                subscriber.onNext(profile);
                            }else {
                                subscriber.onNext(null);
                            }
                        }
                        return;
                    }
                    
                    OkHttpClient client = HttpClientFactory.createOkHttp(true, false, 5000, 5000, false);
                    HttpUrl.Builder builder = HttpUrl.parse("https://picasaweb.google.com/data/feed/api/user/").newBuilder();
                    builder.addPathSegment(model.getEmail());
                    builder.addQueryParameter("alt", "json");
                    response = client.newCall(new Request.Builder().url(builder.build()).get().build()).execute();
                    
                    if (response.isSuccessful()) {
                        // getJSONObject, getString and getJSONArray throw JSONException when a
                        // field is missing, and that exception ends in onError below.
                        String jsonStr = response.body().string();
                        // parse 
                        JSONObject root = new JSONObject(jsonStr);
                        JSONObject feedJson = root.getJSONObject("feed");
                        JSONObject nickNameJson = feedJson.getJSONObject("gphoto$nickname");
                        String nicName = nickNameJson.getString("$t");
                        
                        JSONObject idJson = feedJson.getJSONObject("gphoto$user");
                        String id = idJson.getString("$t");
                        
                        JSONObject thumbnailJson = feedJson.getJSONObject("gphoto$thumbnail");
                        String mediaThumbnailUrl = thumbnailJson.getString("$t");
                        
                        JSONArray entries = feedJson.getJSONArray("entry");
                        
                        // check numOfPhotos
                        if (entries != null && !TextUtils.isEmpty(mediaThumbnailUrl)) {
                            // Sums the photo counts over all album entries, and the inner catch
                            // skips any entry without a count. For example, albums with 3 photos,
                            // no count and 0 photos give 3.
                            int numOfPhotos = 0;
                            for (int i = 0; i < entries.length(); i++) {
                                JSONObject albumJson = (JSONObject)entries.get(i);
                                try {
                                    JSONObject numOfPhotoJson = albumJson.getJSONObject("gphoto$numphotos");
                                    numOfPhotos += numOfPhotoJson.getInt("$t");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            
                            // has valid thumbNail
                            if (numOfPhotos > 0){
                                LogUtils.i(TAG, "nicName:"+nicName+" id:"+id+" mediaThumbnailUrl:"+mediaThumbnailUrl);
                                // The name is the prefix plus the feed's user id. The result is
                                // stored in the database cache before it is emitted.
                                ProfileInfo profileInfo = new ProfileInfo(FILENAME_PREFIX + id, mediaThumbnailUrl);
                                ProfileAPICacheDBHelper.getInstance(contextRef.get()).updateCache(model.getEmail(), profileInfo);
                                if (!subscriber.isUnsubscribed()) {
                                    subscriber.onNext(profileInfo);
                                }
                                return;
                            }
                        }
                    
                        // hasn't valid thumbNail
                        ProfileAPICacheDBHelper.getInstance(contextRef.get()).updateCache(model.getEmail(), new ProfileInfo("", null));
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(null);
                        }
                        
                    } else {
                        // Also records a negative result, then fails with the HTTP status code,
                        // which makes the base class call failProcess.
                        ProfileAPICacheDBHelper.getInstance(contextRef.get()).updateCache(model.getEmail(), new ProfileInfo("", null));
                        subscriber.onError(new APIException(response.code()));
                    }
                }
                    
            } catch (IOException e) {
                subscriber.onError(e);
            } catch (JSONException e) {
                subscriber.onError(e);
            } finally {
                // Closing the response releases the connection; this also runs after the early
                // returns above.
                if (response != null) response.close();
                subscriber.onCompleted();
            }
        }
    }

    
    
}
