/*
 * A read event of the given type that also carries a body string.
 */
package app.read2

class BodyEvent(type: EventType, val body: String) : ReadEvent(type)
