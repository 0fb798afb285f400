package app.fragment

/**
 * Marks the views of a read page (ReadAttachmentView) as taking part in the page's lifecycle; the
 * page callbacks themselves come from PageScrollListener.
 */
interface ReadPageListener
