package app.mail.ui2

import android.view.View
import deferred.DeferredAction
import net.daum.android.sticker.view.StickerView

/**
 * The kinds of ActionRunnable that are app code of an older build and that nothing in the program
 * creates (a deferred action's perform, the older sticker view's loading layer), moved here
 * unchanged under the same constructor shape.
 */
class ActionRunnableBranches(val target: Any?, val type: Int) : Runnable {
    override fun run() {
        when(type){
            2 -> {
                    val action = target as DeferredAction
                    action.perform()
            }

            24->{
                (target  as StickerView).contentLayout.visibility = View.GONE
            }
        }
    }
}
