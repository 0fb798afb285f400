/*
 * A function object that returns a new AttachmentDownloader on each invoke.
 */
package app.download

object InstanceFactory : () -> AttachmentDownloader {
    override fun invoke(): AttachmentDownloader {
        return AttachmentDownloader()
    }
}
