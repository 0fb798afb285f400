/*
 * Carries the built failure message and is thrown by FailedValidation in THROW mode.
 */
package window.validation

internal class ValidationError (message: String) : Exception(message)
