package app.attachment2

/**
 * What finds a message's attachment from a URL shown in its body (AttachmentFinder); no members
 * are called through this type.
 */
interface AttachmentSearch
