/*
 * Builds one ViewPager page per attachment in items. instantiateItem inflates a page layout, loads
 * the attachment's file into its PhotoView with Glide and returns the page view, which
 * isViewFromObject then matches by identity. Each built page also gets an ImageViewRef in holders
 * under its position, and destroyItem drops it again, so holders lists only pages that are
 * currently attached. ImagePreloadTask reads that map to refresh a page after a download.
 * contextRef must resolve to a live FragmentActivity whenever a page is built, because its value
 * is used for inflation, for the theme and as the Glide owner.
 */
package app.image.viewer;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;

import app.attachment.Attachment;
import util.MailUtils;
import app.search.ui.ServiceLocator;
import app.settings.ThemeResolver;
import app.ui.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Lazy;

import androidx.viewpager.widget.PagerAdapter;

import net.daum.android.mail.MailApplication;
import net.daum.android.mail.R;

public final class ImagePagerAdapter extends PagerAdapter {
    /**
     * Held weakly, so the adapter alone does not keep the activity reachable.
     */
    public WeakReference contextRef;
    /**
     * Keyed by Integer.valueOf(position), so lookups must box the position the same way to find an
     * entry.
     */
    public HashMap holders;
    /**
     * List of Attachment; null counts as zero pages.
     */
    public ArrayList items;
    /**
     * Used as both width and height of the Glide override, so every image is requested at
     * imageSize by imageSize.
     */
    public int imageSize;
    /**
     * Optional; applied to each new page's PhotoView only when non-null.
     */
    public OnPhotoTapListener tapListener;

    @Override
    public final void destroyItem(ViewGroup viewGroup, int position, Object object) {
        viewGroup.removeView((View) object);
        // Keeps holders in step with attached pages, so a later refresh finds null for this
        // position instead of a detached view.
        this.holders.remove(Integer.valueOf(position));
    }

    @Override
    public final int getCount() {
        ArrayList arrayList = this.items;
        if (arrayList == null) {
            return 0;
        }
        return arrayList.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup viewGroup, int position) {
        WeakReference weakReference = this.contextRef;
        View view = View.inflate((Context) weakReference.get(), R.layout.activity_image_vierwer_child, null);
        PhotoView photoView = (PhotoView) view.findViewById(R.id.img_viewpager_childimage);
        Lazy themeResolverLazy = ThemeResolver.lazyInstance;
        ThemeResolver themeResolver = ServiceLocator.getThemeResolver();
        Context themeContext = (Context) weakReference.get();
        themeResolver.getClass();
        // Only theme mode 2 sets a page background; other modes leave the layout's own background.
        if (ThemeResolver.getThemeMode(themeContext) == 2) {
            Context context = (Context) weakReference.get();
            Resources resources = context.getResources();
            Resources.Theme theme = context.getTheme();
            photoView.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.dark_main_bg_color, theme));
        }
        OnPhotoTapListener photoTapListener = this.tapListener;
        if (photoTapListener != null) {
            photoView.setOnPhotoTapListener(photoTapListener);
        }
        Attachment attachment = (Attachment) this.items.get(position);
        WeakReference applicationRef = MailApplication.instance;
        String attachDir = attachment.getAttachDir(MailUtils.getApplicationInstance().getApplicationContext());
        FragmentActivity activity = (FragmentActivity) weakReference.get();
        // DiskCacheStrategy.ALL caches both the source data and the resized result, and a failed
        // load shows the broken-image drawable.
        com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> request = com.bumptech.glide.Glide.with(activity).load(attachDir).diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.ic_broken_image_black);
        int imageSize = this.imageSize;
        request.override(imageSize, imageSize).transition(DrawableTransitionOptions.withCrossFade()).into(photoView);
        viewGroup.addView(view);
        HashMap hashMap = this.holders;
        Integer key = Integer.valueOf(position);
        ImageViewRef imageViewRef = new ImageViewRef();
        new WeakReference(view);
        // Only the PhotoView is kept, and weakly, so holders does not by itself keep a page's view
        // alive.
        imageViewRef.viewRef = new WeakReference(photoView);
        hashMap.put(key, imageViewRef);
        return view;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as the key object, so identity decides the match.
        return view == object;
    }
}
