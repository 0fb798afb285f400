/*
 * Refreshes one ViewPager page once its attachment's download finishes. It reads the adapter from
 * the given ImageViewerActivity and repeats the Glide request that
 * ImagePagerAdapter.instantiateItem makes, with the same disk caching, error drawable, square
 * override and cross-fade.
 */
package app.image.viewer;

import android.widget.ImageView;

import app.base.BaseActivity;
import app.attachment.Attachment;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import download.DownloadRequest;
import download.ForwardingDownloadListener;

import java.lang.ref.Reference;
import java.util.HashMap;

import mail.widget.LoadingDialog;

import net.daum.android.mail.R;
import net.daum.android.mail.viewer.image.ImageViewerActivity;

/**
 * When a download ends (onComplete, after success, error or cancel), loads the image at position
 * into its page, but only if that page still exists. It then dismisses the loading dialog.
 */
public final class ImagePreloadTask extends ForwardingDownloadListener {
    public final ImageViewerActivity activity;
    public final int position;

    public ImagePreloadTask(ImageViewerActivity imageViewerActivity, int position) {
        this.activity = imageViewerActivity;
        this.position = position;
    }

    @Override
    public final void onComplete(DownloadRequest downloadRequest) {
        // The superclass's onComplete runs before any page is touched.
        super.onComplete(downloadRequest);
        ImagePagerAdapter imagePagerAdapter = this.activity.adapter;
        BaseActivity baseActivity = (BaseActivity) imagePagerAdapter.contextRef.get();
        HashMap holders = imagePagerAdapter.holders;
        int position = this.position;
        // position is boxed to Integer, matching the keys that instantiateItem stores; null means
        // the page was destroyed or never built, and the load is skipped.
        ImageViewRef imageViewRef = (ImageViewRef) holders.get(position);
        Attachment attachment = (Attachment) imagePagerAdapter.items.get(position);
        if (imageViewRef != null) {
            Reference viewRef = imageViewRef.viewRef;
            // The weak reference is cleared once the PhotoView is collected, so both the view and
            // the attachment must still exist for a reload.
            if (viewRef.get() != null && attachment != null) {
                // Unlike the adapter, which resolves the path with the application context, this
                // uses the activity taken from contextRef.
                String attachDir = attachment.getAttachDir(baseActivity);
                com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> request = com.bumptech.glide.Glide.with(baseActivity).load(attachDir).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.drawable.ic_broken_image_black);
                int imageSize = imagePagerAdapter.imageSize;
                request.override(imageSize, imageSize).transition(DrawableTransitionOptions.withCrossFade()).into((ImageView) viewRef.get());
            }
        }
        // Reached on every path, so the dialog closes even when no page was refreshed.
        LoadingDialog.dismissSafely();
    }
}
