/*
 * Holds process-wide sticker state in a lazily created singleton. initialize stores the options
 * and configures the shared StickerImageLoader with default display options, a two-thread executor
 * and an unlimited disk cache in a sticker folder under the app's files directory. getOptions
 * returns null until initialize runs, so code reading the context or flags through it depends on
 * that call coming first.
 */
package net.daum.android.sticker;

import android.graphics.Bitmap;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Sticker {

    private static final String TAG = Sticker.class.getSimpleName();

    /**
     * volatile lets the double-checked creation in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile Sticker instance = null;

    private StickerOptions mOptions;
    private File mCacheDir;
    private boolean initialized = false;
    private Md5FileNameGenerator filenameGenerator = new Md5FileNameGenerator();

    protected Sticker() {
    }

    public static Sticker getInstance() {

        if (instance == null) {
            synchronized (Sticker.class) {
                if (instance == null) {
                    instance = new Sticker();
                }
            }
        }

        return instance;
    }

    public void initialize(StickerOptions options) {
        // Later calls log a warning and keep the first options; setStickerInitialize(false) clears
        // the flag so a new call is applied.
        if (initialized) {
            Log.w(TAG, "already initialized!!");
            return;
        }

        mOptions = options;

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheInMemory()
                .cacheOnDisc()
                .resetViewBeforeLoading()
                .bitmapConfig(Bitmap.Config.RGB_565);

        int empty_resid = mOptions.getStickerItemEmptyImage();
        int error_resid = mOptions.getStickerItemErrorImage();
        int stub_resid = mOptions.getStickerItemStubImage();

        // Ids of 0, the Builder default, are not passed on, leaving those image states unset in
        // the display options.
        if (empty_resid > 0) builder.showImageForEmptyUri(empty_resid);
        if (error_resid > 0) builder.showImageOnFail(error_resid);
        if (stub_resid > 0) builder.showStubImage(stub_resid);

        DisplayImageOptions displayOption = builder.build();

        // two threads
        ExecutorService executor = Executors.newFixedThreadPool(2);
        ImageLoaderConfiguration.Builder configurationBuilder = new ImageLoaderConfiguration.Builder(mOptions.getContext())
                .defaultDisplayImageOptions(displayOption)
                .denyCacheImageMultipleSizesInMemory()
                .discCache(new UnlimitedDiscCache(getCacheDir(), filenameGenerator))
                .taskExecutorForCachedImages(executor);

        StickerImageLoader.getInstance().init(configurationBuilder.build());

        initialized = true;
    }

    public void setStickerInitialize(boolean isInitialize) {
        this.initialized = isInitialize;
    }

    public boolean isInitialize() {
        return this.initialized;
    }

    public StickerOptions getOptions() {
        return mOptions;
    }

    public File getCacheDir() {
        // Built once from the options' context, so it needs initialize to have stored options
        // first.
        if (mCacheDir == null) {
            mCacheDir = new File(mOptions.getContext().getFilesDir() + File.separator + "sticker");
        }
        return mCacheDir;
    }

    public String generate(String key) {
        // Uses the same generator instance given to the disk cache, so a key maps to the file name
        // that cache stores it under.
        return filenameGenerator.generate(key);
    }
}
