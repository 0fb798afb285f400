package app.eml

/**
 * What the EML viewer's views are told about: the message was loaded, the body is to be rendered,
 * a message is to be removed, a long click on a link or image (payload: its url), loading is
 * complete. payload carries the event's value, set before each emit.
 */
enum class MailEvent {
    MESSAGE_LOADED,
    RENDER,
    REMOVE_MESSAGE,
    LONG_CLICK,
    COMPLETE;

    var payload: Any? = null
}
