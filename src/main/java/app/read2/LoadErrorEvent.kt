/*
 * Read event of type EVENT_LOAD_ERROR carrying the throwable that was raised.
 */
package app.read2

class LoadErrorEvent(val throwable: Throwable) : ReadEvent(EventType.EVENT_LOAD_ERROR)
