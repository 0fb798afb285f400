package push

import mail.sync4.MailHelper

/**
 * Debug hooks of the push token registration (run only under forced logging or the hidden
 * show-original setting).
 */
object PushRegistrarInitializer {

    /** Tells the tester on screen that a push token was registered with the server. */
    @JvmField
    val ON_TOKEN_ADDED_DEBUG = Runnable {
        MailHelper.makeToast("[PushRegi] token added").show()
    }
}
