/*
 * Browser event asking the screen to show the given alert dialog.
 */
package app.browser

import app.mail.task.AlertModel

class ShowAlertAction(val alert: AlertModel) : BrowserEvent()
