/*
 * Holds a weak reference to one page's PhotoView for ImagePagerAdapter.holders.
 */
package app.image.viewer;

import java.lang.ref.WeakReference;

public final class ImageViewRef {
    public WeakReference viewRef;
}
