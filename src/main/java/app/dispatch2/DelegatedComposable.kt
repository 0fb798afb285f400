/*
 * A two-argument composable function object that replays one of three composable calls with its
 * captured arguments. kind 0 calls UiHelper.lazyLayout, kind 1 calls WidgetComposables.widget, and
 * any other kind calls a_2.c. invoke casts the composer and the flags and passes them to
 * renderContent.
 */
package app.dispatch2

import app.mail.util2.ComposeUtils
import app.util.UiHelper
import app.widget.WidgetComposables
import kotlin.jvm.internal.Lambda

class DelegatedComposable(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val content: Function2<*, *, *>?,
    val changed: Int,
    val changed1: Int,
    val kind: Int
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {

    /**
     * kind is fixed at 2 and measurePolicy is stored in third, so the else branch calls a_2.c with
     * state, modifier, content and then measurePolicy.
     */
    constructor(
        state: n1.x0_2?,
        modifier: v0.o_2?,
        content: Function2<*, *, *>?,
        measurePolicy: Function2<*, *, *>?,
        changed: Int,
        changed1: Int
    ) : this(state, modifier, measurePolicy, content, changed, changed1, 2)

    override operator fun invoke(p1: Any?, p2: Any?): Any? {
        renderContent(p1 as k0.n_2, (p2 as Number).toInt())
        return Unit
    }

    fun renderContent(composer: k0.n_2, changedFlags: Int) {
        when (kind) {
            0 -> UiHelper.lazyLayout(
                first as Function0<*>?,
                second as v0.o_2?,
                third as SettingsItem?,
                content,
                composer,
                ComposeUtils.updateChangedFlags(changed or 1),
                changed1
            )
            1 -> WidgetComposables.widget(
                first as i0.n_2?,
                second as i0.y1_2?,
                third as i0.c1_2?,
                content,
                composer,
                ComposeUtils.updateChangedFlags(changed or 1),
                changed1
            )
            else -> androidx.compose.ui.layout.a_2.c(
                first as n1.x0_2?,
                second as v0.o_2?,
                content,
                third as Function2<*, *, *>?,
                composer,
                ComposeUtils.updateChangedFlags(changed or 1),
                changed1
            )
        }
    }
}
