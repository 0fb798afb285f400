package mail.sync4

import ad.AdStateObserver
import callback.ResultCallback
import defaults.DefaultValues
import http.HttpRequest
import popup.AccountSettingAdapter
import popup.SelectionListener

/**
 * The members of classes merged into MailHelper that nothing in the program calls (an account
 * setting popup's selection listener, an ad-state observer, a request-result callback), moved
 * here unchanged; MailHelper keeps its LoginCallback and helpers.
 */
open class MailHelperInternals() : DefaultValues, AdStateObserver, SelectionListener, ResultCallback {

    constructor(id : Long, request : HttpRequest) : this()

    override fun isItemSelectable(adapter : AccountSettingAdapter?) : Boolean {
        // No account setting item is ever selectable.
        return false
    }

    override fun onItemStateChanged(adapter : AccountSettingAdapter?, selected : Boolean) {

    }
}
