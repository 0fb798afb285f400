/*
 * Resolves a sender's profile image through a chain of handlers. getProfile first answers from a
 * shared in-memory cache. Otherwise it runs the subclass's fetchProfile on the profile thread pool
 * and delivers the result on the main thread. A handler that does not support the model, or whose
 * fetch yields null or an error, passes the request to next through failProcess, and the last
 * handler caches an error placeholder. Static maps hold the cache, a lock object per address and a
 * queue of duplicate gmail requests, and all handlers share them.
 */
package net.daum.android.solmail.profile;

import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.profile.model.IProfileModel;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class AbstractProfileAPI<T> {
    /**
     * Remembers a request that arrived while a lookup for the same gmail address was already
     * running, so that request can be answered from that lookup's result.
     */
    static final class PendingRequest<T> {
        IProfileModel model;
        IProfileCallback<T> callback;
        public PendingRequest(IProfileModel model, IProfileCallback<T> callback) {
            this.model = model;
            this.callback = callback;
        }
    }
    
    protected static final String TAG = "ProfileAPI";
    /**
     * Holds one lock object per email address, shared by every handler, so subclasses can
     * synchronize their fetch work for one address on the same object.
     */
    private static HashMap<String, Object> syncLocks = new HashMap<String, Object>();
    protected final boolean DEBUG = false;
    // requests waiting for an in-flight gmail lookup of the same address
    private static HashMap<String , List<PendingRequest>> pendingGmailRequests = new HashMap<String, List<PendingRequest>>();
    /**
     * Results keyed by buildCacheKey. Entries are either fetched profiles or the error
     * placeholders written by failProcess, and a hit in getProfile skips fetching entirely.
     */
    protected static HashMap<String, Object> mAPIHashTable = new HashMap<String, Object>();
    public static void clearCache() {
        mAPIHashTable.clear();
    }
    
    static String buildCacheKey(IProfileModel model){
        if (!TextUtils.isEmpty(model.getSubject())) {
            return model.getEmail() + "_" + model.getSubject() + "_" + String.valueOf(model.isPassSPF()) + "_" + String.valueOf(model.isFailSPF()); 
        } else {
            return model.getEmail() + "_" + String.valueOf(model.isPassSPF()) + "_" + String.valueOf(model.isFailSPF()); 
        }
        
    }
    
    /**
     * Handler tried after this one when it can't produce a profile; null marks the end of the
     * chain.
     */
    AbstractProfileAPI<T> next;
    /**
     * Held weakly so a handler kept in the chain does not keep the Context alive; get() may return
     * null once the Context is collected.
     */
    WeakReference<Context> contextRef;
    
    public AbstractProfileAPI(Context c) {
        contextRef = new WeakReference<Context>(c);
    }
    
    /**
     * Only the last handler caches the error placeholder and reports failure. Any earlier handler
     * hands the same model and callback to next.getProfile, so a failure walks down the chain
     * until a handler succeeds or the chain ends.
     */
    protected void failProcess(final IProfileModel model, final IProfileCallback<T> callback){
        if (next == null) {
            if (DEBUG) LogUtils.v(TAG, "fail " + model.getEmail());
            // Because the placeholder is cached, a later getProfile with the same key takes the
            // cache branch and receives it through deliverSuccess instead of walking the chain
            // again.
            mAPIHashTable.put(buildCacheKey(model), new ProfileInfo("_error", null));
            
            if (callback != null) {
                // Posted to the UI thread, as success callbacks are, so callback code runs there
                // in both outcomes.
                MailApplication.getInstance().runWithUIThread(new Runnable() {
                    public void run() {
                        notifyFailure(callback);
                    }
                });
            }
        }else {
            next.getProfile(model, callback);
        }
    }
    
    private static void notifyFailure(IProfileCallback callback) {
        if (callback != null) {
            callback.onProfileResponse(false, null);
        }
    }
    
    private void deliverSuccess(final IProfileModel model, final T result,
            final IProfileCallback<T> callback) {
        if (DEBUG) LogUtils.v(TAG, "success " + model.getEmail() + " result:" + result);
        
        if (callback != null) {
            MailApplication.getInstance().runWithUIThread(new Runnable() {
                public void run() {
                    notifySuccess(callback, result);
                }
            });
        }
    }

    private static void notifySuccess(IProfileCallback callback, Object result) {
        if (callback != null) {
            callback.onProfileResponse(true, result);
        }
    }
    
    /**
     * A cache hit answers at once. On a miss, the lock for the address is created if absent, gmail
     * addresses are de-duplicated, and the subclass fetch runs on the profile pool with results
     * observed on the main thread. Unsupported models go straight to failProcess.
     */
    public void getProfile(final IProfileModel model, final IProfileCallback<T> callback) {
        if (supports(model)) {
            if (mAPIHashTable.containsKey(buildCacheKey(model))) {
                deliverSuccess(model, (T) mAPIHashTable.get(buildCacheKey(model)), callback);
            } else {
                // Created lazily so that every handler fetching this address receives the same
                // lock object.
                if (!syncLocks.containsKey(model.getEmail())) {
                    syncLocks.put(model.getEmail(), new Object());
                }
                
                // For a gmail address, the first request registers an empty pending list and
                // fetches. Any request arriving before that fetch finishes is queued and returns
                // without fetching.
                if (!TextUtils.isEmpty(model.getEmail()) && model.getEmail().endsWith("@gmail.com")) {
                    if (pendingGmailRequests.containsKey(model.getEmail())) {
                        List<PendingRequest> requests = pendingGmailRequests.get(model.getEmail());
                        if (requests == null) {
                            requests = new ArrayList<AbstractProfileAPI.PendingRequest>();
                            pendingGmailRequests.put(model.getEmail(), requests);
                        }
                        requests.add(new PendingRequest(model, callback));
                        LogUtils.i(TAG, LogUtils.getMaskedEmail(model.getEmail()) + " add cached gmail profile, and size:" + requests.size());
                        return;
                    }else {
                        // Marks a fetch as in flight; the subscriber below removes this entry when
                        // the fetch finishes.
                        pendingGmailRequests.put(model.getEmail(), new ArrayList<PendingRequest>());
                    }
                }
                
                fetchProfile(model, syncLocks.get(model.getEmail()))
                .subscribeOn(Schedulers.from(MailThreadPool.getProfilePool()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<T>() {
                    @Override
                    public void onCompleted() {

                    }
                    
                    @Override
                    public void onError(Throwable e) {
                        LogUtils.exception(e);
                        failProcess(model, callback);
                        
                        // After the error, each queued request for the address also goes through
                        // failProcess with its own model and callback.
                        List<PendingRequest> requests = pendingGmailRequests.remove(model.getEmail());
                        if (requests != null && !requests.isEmpty()) {
                            LogUtils.i(TAG, LogUtils.getMaskedEmail(model.getEmail()) + " process 1 cached gmail profile, and size:" + requests.size());
                            for (PendingRequest request : requests) {
                                failProcess(request.model, request.callback);
                            }
                        }
                    }
                    
                    @Override
                    public void onNext(T t) {
                        // A null item means the subclass found no profile; it is treated like a
                        // failure and handed down the chain.
                        if (t == null) {
                            failProcess(model, callback);
                        } else {
                            mAPIHashTable.remove(buildCacheKey(model));
                            mAPIHashTable.put(buildCacheKey(model), t);
                            deliverSuccess(model, t, callback);
                        }
                        
                        // Queued requests share this fetch's outcome. They receive the same result
                        // object, or, when it is null, each one goes through failProcess.
                        List<PendingRequest> requests = pendingGmailRequests.remove(model.getEmail());
                        if (requests != null && !requests.isEmpty()) {
                            LogUtils.i(TAG, LogUtils.getMaskedEmail(model.getEmail()) + " process 2 cached gmail profile, and size:" + requests.size());
                            for (PendingRequest request : requests) {
                                if (t == null) {
                                    failProcess(request.model, request.callback);
                                } else {
                                    deliverSuccess(request.model, t, request.callback);
                                }                                
                            }
                        }
                    }
                    
                });
                
            }
        } else {
            failProcess(model, callback);
        }
    }

    /**
     * Returns the handler just linked, so a chain can be built as a.setNext(b).setNext(c).
     */
    public AbstractProfileAPI<T> setNext(AbstractProfileAPI<T> api) {
        next = api;
        return next;
    }
    
    /**
     * Decides whether this handler should try the model; false sends the request to failProcess
     * without fetching.
     */
    abstract boolean supports(IProfileModel model);
    
    /**
     * getProfile treats a null item as "no profile" and an error as failure. The object argument
     * is the per-address lock from syncLocks.
     */
    abstract Observable<T> fetchProfile(IProfileModel model, Object object);

    /**
     * Returns the cached entry, which may be an error placeholder. Returns null when the key was
     * never cached or clearCache has emptied the map.
     */
    public static Object getProfileInfoFromCache(IProfileModel model) {
        if(mAPIHashTable.containsKey(buildCacheKey(model))) {
            return mAPIHashTable.get(buildCacheKey(model));
        }
        return null;
    } 
}
