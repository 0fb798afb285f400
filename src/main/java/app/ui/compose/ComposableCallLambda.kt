/*
 * Wraps the arguments of one ActionButton call in an object that a Composer can invoke later,
 * passing every stored value through unchanged except flags.
 */
package app.ui.compose

import app.mail.sync3.Composer
import app.text.layout.ShapeSpec
import app.sync3.ThemeTextStyle
import ui.ColorSource
import widget.ActionButton
import widget.updateChangedFlags

class ComposableCallLambda(
    val title: String,
    val style: ColorSource,
    val shape: ShapeSpec,
    val onClick: (Any?) -> Unit,
    val width: Int,
    val enabled: Boolean,
    val paddingStart: Int,
    val paddingEnd: Int,
    val textStyle: ThemeTextStyle,
    val flags: Int,
    val extraFlags: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // The stored flags have their lowest bit forced on (6 becomes 7) and then go through
        // updateChangedFlags; the changed argument given to invoke is not used.
        ActionButton(
            title,
            style,
            shape,
            onClick,
            width,
            enabled,
            paddingStart,
            paddingEnd,
            textStyle,
            composer,
            updateChangedFlags(flags or 1),
            extraFlags,
        )
    }
}
