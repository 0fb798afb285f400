/*
 * Glide transformation that reshapes each bitmap into the squircle from SquircleBitmaps at the
 * input's own size, ignoring outWidth and outHeight. The fixed signature bytes feed the disk cache
 * key, so transformed results are cached apart from others.
 */
package app.image

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

internal class SquircleTransformation(private val context: Context) : BitmapTransformation() {

    companion object {
        val signatureBytes = "net.daum.android.mail.profile.bitmap.squareCle.1".toByteArray(Key.CHARSET)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) = messageDigest.update(signatureBytes)

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        return SquircleBitmaps.applySquircle(context, pool, toTransform, toTransform.width, toTransform.height)
    }
}
