package app.parse

/**
 * The read position a parser moves forward while it reads a string (MediaContentHelper's
 * content-type parser passes it from token to token).
 */
class LazyValue {
    var value: Int = 0
}
