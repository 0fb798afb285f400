/*
 * Read event of type EVENT_WHY_SPAM carrying an explanatory text string.
 */
package app.read2

class WhySpamEvent(val whySpam: String) : ReadEvent(EventType.EVENT_WHY_SPAM)
