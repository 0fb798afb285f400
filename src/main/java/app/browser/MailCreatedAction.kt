/*
 * Browser event carrying a MailCreationResult back to the caller.
 */
package app.browser

import net.daum.mf.login.model.MailCreationResult

class MailCreatedAction(val result: MailCreationResult) : BrowserEvent()
