/*
 * Implements a two-argument function that ignores both arguments and calls
 * MessageListViews.EmptyMessageList with changedFlags, its lowest bit set, passed through
 * ComposeUtils.loadStateName.
 */
package app.mail.ui2

import app.mail.sync3.Composer
import app.mail.util2.ComposeUtils
import kotlin.jvm.internal.Lambda

internal class ContentLambda(private val changedFlags: Int) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, int: Int) {
        MessageListViews.EmptyMessageList(composer, ComposeUtils.loadStateName(changedFlags or 1))
    }
}
