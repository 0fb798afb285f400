package app.attachment.grid

import app.attachment.Attachment

/**
 * One cell of the attachment grid; a null attachment is the empty spacer cell at either end.
 */
class GridAttachmentItem(@JvmField val attachment: Attachment?)
