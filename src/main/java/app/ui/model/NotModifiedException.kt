/*
 * Fixes the ApiException error code at 304 and passes only the message through.
 */
package app.ui.model

class NotModifiedException(
    message: String,
) : ApiException(304, message)
