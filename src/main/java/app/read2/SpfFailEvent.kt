/*
 * Read event of type EVENT_SPF_FAIL_MESSAGE carrying a domain string.
 */
package app.read2

class SpfFailEvent(val domain: String) : ReadEvent(EventType.EVENT_SPF_FAIL_MESSAGE)
