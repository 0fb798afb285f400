/*
 * Routes a long click to one of four behaviours chosen by kind, casting target to whatever type
 * that behaviour needs. Kind 0 turns on long-click mode and toggles selection on the mail list.
 * Kind 1 passes an image URL from a WebView to a String callback. Kind 2 sends an analytics event
 * and checks a search result, and any other kind runs a no-argument callback.
 */
package listener

import android.view.View
import android.webkit.WebView
import app.result.TiaraAnalytics
import net.daum.android.mail.list.view.MailListView
import net.daum.android.mail.search.view.SearchListView

/**
 * The type of target must match kind, or the cast fails with ClassCastException when the click
 * happens.
 */
class LongClickListener(val target: Any?, val kind: Int) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        when (this.kind) {
            0 -> {
                (this.target as MailListView).apply {
                    longClickMode = true
                    toggleSelection(view)
                }
                // Returning true consumes the long press, so Android does not follow it with a
                // normal click.
                return true
            }
            1 -> {
                val longClickAction = this.target as Function1<String, *>

                fun handleLongClickOnWebView(view: View): Boolean {
                    var result = false
                    // A view that is not a WebView leaves the press unhandled.
                    val hitTestResult = (view as? WebView)?.hitTestResult ?: return result
                    // 5: IMAGE_TYPE, 8: SRC_IMAGE_ANCHOR_TYPE
                    val handled = when (hitTestResult.type) {
                        5, 8 -> {
                            // For image hit types, extra carries the image URL; a missing extra or
                            // any other hit type yields null, and the press reports false.
                            hitTestResult.extra?.let {
                                // The callback's result must be a Boolean, or this cast throws.
                                longClickAction(it) as Boolean
                            }
                        }
                        else -> null
                    }
                    return handled ?: result
                }

                return handleLongClickOnWebView(view)
            }
            2 -> {
                (this.target as SearchListView).apply {
                    TiaraAnalytics.shared.value.sendEvent(
                        activity,
                        "검색_편집_진입",
                        mapOf("편집진입" to "롱클릭")
                    )
                    toggleMessageChecked(view)
                }
                return true
            }
            else -> return (this.target as Function0<*>).invoke() as Boolean
        }
    }
}
