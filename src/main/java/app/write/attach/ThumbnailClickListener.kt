package app.write.attach

import net.daum.android.mail.write.view.WriteAttachView

/**
 * What the attachment thumbnails report to: the write screen's attachment view, whose view model
 * holds the picked attachments (a removed thumbnail is dropped from them).
 */
class ThumbnailClickListener(val holder: WriteAttachView)
