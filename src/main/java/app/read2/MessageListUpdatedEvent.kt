/*
 * Read event of type EVENT_RELATED_MESSAGE_UPDATED carrying an untyped pair of values.
 */
package app.read2

class MessageListUpdatedEvent(val messageListPair: Pair<*, *>) : ReadEvent(EventType.EVENT_RELATED_MESSAGE_UPDATED)
