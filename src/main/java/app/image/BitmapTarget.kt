/*
 * Glide target that wraps each decoded bitmap in a BitmapDrawable, stores it in ImageLoader's
 * shared memory cache under the profile response key and then hands it to the callback, while a
 * failed load reports null for that key instead.
 */
package app.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import profile.extract.ProfileExtractResponseModel
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

internal class BitmapTarget(private val key: ProfileExtractResponseModel, private val onLoaded: (ProfileExtractResponseModel, BitmapDrawable?) -> Unit, private val context: Context) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val bitmapDrawable = BitmapDrawable(context.resources, resource)
        // The drawable goes into memoryCache before the callback runs, so a cache lookup made from
        // inside onLoaded already finds it.
        ImageLoader.memoryCache.put(key, bitmapDrawable)
        onLoaded(key, bitmapDrawable)
    }

    override fun onLoadCleared(placeholder: Drawable?) {
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        onLoaded(key, null)
    }
}
