/*
 * Wraps an AlertModel as a UiState, usable as a screen result.
 */
package app.login2

import app.mail.task.AlertModel

class AlertResult(val alert: AlertModel) : UiState()
