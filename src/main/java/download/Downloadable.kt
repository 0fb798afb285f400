package download

/**
 * Something the attachment downloader can fetch: a mail attachment (app.attachment.Attachment,
 * legacy DAttachment) or a large attachment kept on the server (app.read2.AttachmentInfo).
 */
interface Downloadable
