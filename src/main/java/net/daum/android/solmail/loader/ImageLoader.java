/*
 * Base for asynchronous bitmap loaders that fill a View from a memory cache or, on a miss, from a
 * subclass's download run on a shared thread pool. load first calls preLoad, which shows the
 * default drawable and finishes on the spot when the URL is empty or the cache already holds the
 * image. Otherwise load wraps the work in an ImageRequestModel and tracks it in a static pending
 * set until the request reports done. Subclasses supply download and call addCache, and the cache
 * key depends on the min size. Static helpers also prune files in the app cache directory.
 */
package net.daum.android.solmail.loader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.cache.MemoryCache;
import net.daum.android.solmail.profile.model.IProfileModel;
import net.daum.android.solmail.util.FileUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;

import uk.co.senab.photoview.PhotoView;

public abstract class ImageLoader<T> {
    public static final String TAG = "ImageLoader";
    /**
     * Requests queued by any loader instance and not yet finished, shared across all loaders so
     * clearAllRequest can flag all of them.
     */
    static HashSet<ImageRequestModel> pendingRequests = new HashSet<ImageRequestModel>();
    /**
     * Null when the loader is built non-cacheable, which turns every cache lookup and addCache
     * into a no-op.
     */
    protected MemoryCache cache;
    protected OnLoadListener listener;
    protected int minWidth = 0;
    protected int minHeight = 0;
    private boolean enabled = false;

    public ImageLoader(boolean cacheable) {
        if (cacheable) {
            cache = MemoryCache.getInstance();
        }
    }

    public ImageLoader setMinSize(int width, int height) {
        setMinWidth(width);
        setMinHeight(height);
        return this;
    }

    public ImageLoader setMinWidth(int width) {
        this.minWidth = width;
        return this;
    }

    public ImageLoader setMinHeight(int height) {
        this.minHeight = height;
        return this;
    }

    public MemoryCache getCache() {
        return cache;
    }

    /**
     * Returns true when the request is fully handled here (empty URL or cache hit) and false when
     * the caller must start an asynchronous load; listener callbacks are still posted to the UI
     * thread on this path.
     */
    public boolean preLoad(final String url, final T param, final View mainImageView, final Drawable defaultImage,
            final OnLoadListener listener) {
        // The default drawable goes on before any lookup, so the view shows it, instead of
        // whatever it held before, until a result arrives.
        if (mainImageView != null) {
            if (mainImageView instanceof ImageView) {
                ((ImageView) mainImageView).setImageDrawable(defaultImage);
            } else if (mainImageView instanceof PhotoView) {
                ((PhotoView) mainImageView).setImageDrawable(defaultImage);
            } else {
                // Views that are not image views get the drawable as their background.
                mainImageView.setBackgroundDrawable(defaultImage);
            }
        }

        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                LogUtils.w(TAG, "preLoad error url:" + url);
                MailApplication.getInstance().runWithUIThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyError(listener, mainImageView);
                    }
                });
            }
            // An empty or null URL counts as done: nothing is queued, and the listener, if any,
            // gets onError.
            return true;
        }

        if (cache != null) {
            final Bitmap cachedBitmap = cache.get(getMemoryCacheKey(url, param));
            if (cachedBitmap != null) {
                // The view is filled at once on the calling thread; only the listener callback is
                // deferred.
                ImageRequestModel.setBitmap(mainImageView, cachedBitmap);
                if (listener != null) {
                    MailApplication.getInstance().runWithUIThread(new Runnable() {
                        @Override
                        public void run() {
                            notifySuccess(listener, mainImageView, cachedBitmap);
                        }
                    });
                }
                return true;
            }
        }
        return false;
    }

    private static void notifyError(OnLoadListener listener, View mainImageView) {
        if (listener != null) {
            listener.onError(mainImageView);
        }
    }

    private static void notifySuccess(OnLoadListener listener, View mainImageView, Bitmap cachedBitmap) {
        if (listener != null) {
            listener.onSuccess(mainImageView, cachedBitmap, true);
        }
    }

    public void load(final String url, final View mainImageView, Drawable defaultDrawable, final T param, final OnLoadListener listener) {
        load(url, null, mainImageView, defaultDrawable, param, listener);
    }

    public void load(final String url, IProfileModel profileModel, final View mainImageView, Drawable defaultDrawable, final T param, final OnLoadListener listener) {
        boolean isDone = preLoad(url, param, mainImageView, defaultDrawable, listener);
        if (!isDone) {
            final ImageRequestModel<T> imageRequest = new ImageRequestModel<T>(this, url, profileModel, mainImageView, param, listener);

            // The done callback runs when the request delivers its success or error, and it takes
            // the request out of the pending set.
            imageRequest.setRequestDoneListener(new ImageRequestModel.RequestDoneListener() {
                @Override
                public void onDone(ImageRequestModel model) {
                    ImageLoader.removePending(model);
                }
            });
            MailThreadPool.getLoaderPool().execute(imageRequest);
            // The request is added after execute, so the set can briefly lack a request that has
            // already started.
            pendingRequests.add(imageRequest);
        }
    }

    private static void removePending(ImageRequestModel model) {
        if (!pendingRequests.remove(model)) {
            LogUtils.e(TAG, "remove fail");
        }
    }

    /**
     * Only sets a flag: requests already past their interrupt check, including those downloading,
     * still run to completion, and the set is not emptied here.
     */
    public static void clearAllRequest() {
        for (ImageRequestModel model : pendingRequests) {
            model.setInterrupt();
        }
    }

    public abstract Bitmap download(ImageRequestModel model, T param) throws Exception;

    protected void addCache(String url, T param, Bitmap bitmap) {
        if (cache != null) {
            final String key = getMemoryCacheKey(url, param);
            cache.put(key, bitmap);
        }
    }

    /**
     * The param is ignored here, so requests for one URL and min size share an entry whatever
     * their param. Example: url "a.jpg" with min 50x50 gives the key "a.jpg/50/50".
     */
    protected String getMemoryCacheKey(String url, T param) {
        final String key = url + "/" + minWidth + "/" + minHeight;
        return key;
    }

    /**
     * Deletes every file in the app cache directory whose name contains filter anywhere, unlike
     * the overload below, which matches prefixes.
     */
    public static void removeAllCacheFile(final String filter) {
        File[] files = MailApplication.getInstance().getApplicationContext().getCacheDir().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return matchesContaining(filter, dir, filename);
            }
        });
        for (File f : files) {
            LogUtils.v(TAG, "remove files " + f.getAbsolutePath());
            FileUtils.delete(f);
        }
    }

    private static boolean matchesContaining(String filter, File dir, String filename) {
        return (filename != null && filename.contains(filter));
    }

    /**
     * Keeps at most maxcount files whose names start with filter, deleting the least recently
     * modified surplus.
     */
    public static void removeAllCacheFile(final String filter, final int maxcount) {

        File[] files = MailApplication.getInstance().getApplicationContext().getCacheDir().
                listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return matchesPrefix(filter, dir, filename);
                    }
                });

        if (files != null && files.length > maxcount) {
            // oldest first
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    return Long.compare(lhs.lastModified(), rhs.lastModified());
                }
            });

            // Trace: 7 matching files and a maxcount of 5 give remover 2; the two oldest see
            // limits 2 and 1 and are deleted, and the rest see 0 or below and stay.
            int remover = files.length - maxcount;
            for (File f : files) {
                int limit = remover--;
                if (limit > 0) {
                    LogUtils.v(TAG, "remove files " + f.getName() + " " + limit + "/" + (files.length - maxcount));
                    FileUtils.delete(f);
                }
            }
        }
    }

    private static boolean matchesPrefix(String filter, File dir, String filename) {
        return (filename != null && filename.startsWith(filter));
    }

    /**
     * Callbacks for one load: onPreLoad before background work starts, then onSuccess when the
     * result still belongs to the view, onIgnoreSuccess when the view now names another URL, or
     * onError.
     */
    public interface OnLoadListener {
        void onPreLoad(View view);

        void onSuccess(View view, Bitmap bitmap, boolean isCache);

        void onError(View view);

        void onIgnoreSuccess(View view, Bitmap bitmap, boolean isCache);

    }

}
