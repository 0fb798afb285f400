/*
 * Base class for read events that tags each event with an EventType, while subclasses add
 * payloads.
 */
package app.read2

import app.misc.AppUiHelper

open class ReadEvent(val type: EventType) : AppUiHelper()
