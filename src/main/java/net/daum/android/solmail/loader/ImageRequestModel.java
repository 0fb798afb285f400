/*
 * Carries out one asynchronous image load on a loader pool thread and reports back through the
 * application Handler. The constructor tags the view with the URL and profile model being loaded,
 * and a later request for the same view overwrites those tags. A result is applied only while the
 * tags still match, so a view reused for another URL is not filled with an outdated image. run
 * checks the loader's memory cache, then the interrupt flag, then calls the loader's download.
 * Success and error are delivered on the handler thread, and the done listener runs before the
 * view or the listener is touched.
 */
package net.daum.android.solmail.loader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.cache.MemoryCache;
import net.daum.android.solmail.profile.model.IProfileModel;
import net.daum.android.solmail.util.LogUtils;
import net.daum.mf.common.BuildSettings;

import uk.co.senab.photoview.PhotoView;

public class ImageRequestModel<T> implements Runnable {
    /**
     * Read once per request, at construction.
     */
    private final boolean debug = BuildSettings.getInstance().isDebug();
    private String url;
    private IProfileModel profileModel;
    private T param;
    /**
     * Weak, so a pending request does not keep the view or the loader from being garbage
     * collected; either may be gone when the result arrives.
     */
    private WeakReference<View> viewRef;
    private WeakReference<ImageLoader<T>> loaderRef;
    private ImageLoader.OnLoadListener listener;
    /**
     * Results are posted here, so view updates and callbacks run on this handler's thread rather
     * than on the pool thread.
     */
    private Handler handler;
    private Bitmap bitmap;
    /**
     * Atomic because clearAllRequest sets it from another thread while run reads it on a pool
     * thread.
     */
    private AtomicBoolean interrupted = new AtomicBoolean(false);
    private RequestDoneListener requestDoneListener;

    public ImageRequestModel(ImageLoader<T> loader, String url, IProfileModel profileModel, View view, T param, ImageLoader.OnLoadListener listener) {
        this.url = url;
        this.profileModel = profileModel;
        this.param = param;
        if (view != null) {
            // Marks the view's current URL; a newer request for the same view overwrites it, and
            // notifySuccess and notifyError compare against it to drop outdated results.
            view.setTag(R.id.image_view_url_tag, url);
        }

        if (profileModel != null && view != null) {
            view.setTag(R.id.profile_load_tag, profileModel);
        }
        this.viewRef = new WeakReference<View>(view);
        this.loaderRef = new WeakReference<ImageLoader<T>>(loader);
        this.listener = listener;
        this.handler = MailApplication.getInstance().getApplicationHandler();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public View getView() {
        if (viewRef != null) {
            return viewRef.get();
        }
        return null;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public T getParam() {
        return param;
    }

    public void setParam(T param) {
        this.param = param;
    }

    public ImageLoader.OnLoadListener getListener() {
        if (listener != null) {
            return listener;
        }
        return null;
    }

    public void firePreLoading() {
        if (getListener() != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyPreLoad();
                }
            });

        }
    }

    private void notifyPreLoad() {
        if (getListener() != null) {
            getListener().onPreLoad(getView());
        }
    }

    public void fireOnError() {

        // Nothing is posted when neither callback exists.
        if (getListener() != null || requestDoneListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyError();
                }
            });

        }

    }

    private void notifyError() {
        if (debug) {
            LogUtils.e(ImageLoader.TAG, "[Loader] =" + url + "= error");
        }

        // Done fires before the tag check, so the request leaves the pending set even when the
        // error is not reported.
        if (requestDoneListener != null) {
            requestDoneListener.onDone(this);
        }

        if (getListener() != null) {
            String urlTag = null;
            IProfileModel oldModel = null;

            if (getView() != null) {
                urlTag = (String) getView().getTag(R.id.image_view_url_tag);

                if (profileModel != null) {
                    oldModel = (IProfileModel) getView().getTag(R.id.profile_load_tag);
                }
            }

            // With no view, urlTag stays null and the check fails, so no onError is delivered; url
            // is non-null here because preLoad handles empty URLs before a request exists.
            if (url.equals(urlTag) && (profileModel == null || profileModel.equals(oldModel))) {
                getListener().onError(getView());
            }
        }

    }

    public ImageLoader<T> getLoader() {
        if (loaderRef != null) {
            return loaderRef.get();
        }
        return null;
    }

    public void fireOnSuccess(final boolean isCache) {
        // Posted even without a listener, because notifySuccess also fills the view and fires the
        // done listener.
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifySuccess(isCache);
            }
        });

    }

    private void notifySuccess(final boolean isCache) {
        String urlTag = null;
        IProfileModel oldModel = null;

        if (getView() != null) {
            urlTag = (String) getView().getTag(R.id.image_view_url_tag);

            if (profileModel != null) {
                oldModel = (IProfileModel) getView().getTag(R.id.profile_load_tag);
            }
        }

        if (requestDoneListener != null) {
            requestDoneListener.onDone(this);
        }

        // The result is applied only while the view's tags still name this request's URL and
        // profile; otherwise the bitmap reaches only onIgnoreSuccess.
        if (url.equals(urlTag) && (profileModel == null || profileModel.equals(oldModel))) {
            // Any text in a text view is cleared so that the bitmap background shows alone.
            if (getView() instanceof TextView) {
                ((TextView) getView()).setText("");
            }

            setBitmap(getView(), bitmap);
            if (debug) {
                LogUtils.i(ImageLoader.TAG, "[Loader] =" + url + "= from " + (isCache ? " cache" : " download") + " l:" + getListener());
            }

            if (getListener() != null) {
                getListener().onSuccess(getView(), bitmap, isCache);
            }

        } else {
            if (debug) {
                LogUtils.i(ImageLoader.TAG, "[Loader] =" + url + "= from " + (isCache ? " cache" : " download") + " ignore callback. l:" + getListener());
            }

            if (getListener() != null) {
                getListener().onIgnoreSuccess(getView(), bitmap, isCache);
            }
        }
    }

    /**
     * ImageView and PhotoView get the bitmap as their image; any other view gets it wrapped as a
     * background drawable, through setBackground from API 16 on and the older call below that. A
     * null view is ignored.
     */
    public static void setBitmap(View view, Bitmap bitmap) {
        if (view == null) {
            return;
        }

        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else if (view instanceof PhotoView) {
            ((PhotoView) view).setImageBitmap(bitmap);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
            } else {
                view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
            }
        }
    }

    public void setRequestDoneListener(RequestDoneListener listener) {
        this.requestDoneListener = listener;
    }

    public void setInterrupt() {
        interrupted.set(true);
    }

    public boolean isInterrupted() {
        return interrupted.get();
    }

    @Override
    public void run() {
        try {
            if(debug) {
                LogUtils.v(ImageLoader.TAG, "[Loader] =" + url + "= begin");
            }
            // Posted before any check, so onPreLoad comes first even before a cache-hit success or
            // an error.
            firePreLoading();
            // The loader is weakly held, and once it has been collected the request fails.
            if (getLoader() == null) {
                fireOnError();
                return;
            }
            final MemoryCache cache = getLoader().getCache();

            // Checked again on the pool thread because another request may have cached the same
            // key since preLoad missed.
            if (cache != null) {
                final String key = getLoader().getMemoryCacheKey(url, param);
                final Bitmap cachedBitmap = cache.get(key);
                if (cachedBitmap != null) {
                    setBitmap(cachedBitmap);
                    fireOnSuccess(true);
                    return;
                }
            }

            // The interrupt flag is read only here, after the cache check, so an interrupted
            // request still delivers a cached result.
            if (interrupted.get()) {
                fireOnError();
                return;
            }

            final Bitmap bitmap = getLoader().download(this, param);
            if (bitmap != null) {
                setBitmap(bitmap);
                fireOnSuccess(false);
                return;
            }

            // A null download result, as from a missing URL or running out of memory in the file
            // loader, is reported as an error.
            fireOnError();
        } catch (Exception e) {
            // Any exception from download also ends as a posted error instead of escaping into the
            // pool thread.
            fireOnError();
            LogUtils.exception(ImageLoader.TAG, e.getMessage(), e);
        }
    }

    interface RequestDoneListener {
        void onDone(ImageRequestModel model);
    }
}
