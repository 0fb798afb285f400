package mail.attach.view

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class ImageLoadListener(val owner : ImageAttachmentViewHolder) :  RequestListener<Drawable> {
    /**
     * The shadow is hidden at bind time and restored whether the load succeeds or fails. Both
     * return false, so Glide still sets the image (or the placeholder) itself.
     */
    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        owner.shadowView.setAlpha(1.0f)
        return false
    }

    override fun onLoadFailed(exception: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        owner.shadowView.setAlpha(1.0f)
        return false
    }
}
