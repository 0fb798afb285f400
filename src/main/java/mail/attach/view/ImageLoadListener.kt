package mail.attach.view

import android.graphics.drawable.Drawable
import imageengine.LoadException
import imagerequest.LoadCallback
import imagesource.LoadSource
import imagetarget.LoadTarget

class ImageLoadListener(val owner : ImageAttachmentViewHolder) :  LoadCallback<Drawable> {
    /**
     * The shadow is hidden at bind time and restored whether the load succeeds or fails.
     */
    override fun onResourceReady(resource: Drawable, model: Any, dataSource: LoadSource) {
        owner.shadowView.setAlpha(1.0f)
    }

    override fun onLoadFailed(exception: LoadException?, target: LoadTarget) {
        owner.shadowView.setAlpha(1.0f)
    }
}
