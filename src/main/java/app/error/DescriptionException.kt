/*
 * Unchecked exception with an empty message and an empty private description field.
 */
package app.error

class DescriptionException : RuntimeException("") {
    private val desc: String = ""
}
