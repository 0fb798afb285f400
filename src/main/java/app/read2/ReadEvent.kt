package app.read2

import app.misc.x_2

/**
 * type names the event kind. Every subclass except BodyEvent fixes it.
 */
open class ReadEvent(val type: EventType) : x_2()
