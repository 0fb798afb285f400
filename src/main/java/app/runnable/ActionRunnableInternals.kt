package app.runnable

import android.view.View
import com.bumptech.glide.d_2
import com.google.android.material.sidesheet.SideSheetBehavior

/**
 * The kinds of ActionRunnable that nothing in the program creates and that only reach decompiled
 * library internals (a minified scroller, Material SideSheetBehavior settling), kept unchanged under
 * the same constructor shape. Kind 1 is the last branch.
 */
class ActionRunnableInternals(private val target: Any, private val arg: Int, private val kind: Int): Runnable {
    override fun run() {
        when (kind) {
            0 -> (target as d_2).f0(arg)
            // kind 1
            else -> {
                val behavior = target as SideSheetBehavior<*>
                // The view may be null, so u is only called when one is present.
                val view = behavior.o.get() as View?
                if (view != null) {
                    behavior.u(view, arg, false)
                }
            }
        }
    }
}
