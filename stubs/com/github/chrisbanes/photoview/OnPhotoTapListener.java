// Stand-in for PhotoView 2's OnPhotoTapListener (the library is not served): told where a photo was tapped.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    /** x and y are the tap's place on the drawable, each from 0 to 1. */
    void onPhotoTap(ImageView view, float x, float y);
}
