/*
 * Mail error whose message is "guessType:" followed by the given type.
 */
package app.write.error

class GuessTypeException(val type: String) : MailException("guessType:".plus(type)) {}
