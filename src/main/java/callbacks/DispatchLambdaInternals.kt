/*
 * Runs one of several callback bodies picked by caseId, with first, second and third holding the
 * values that case uses; their meaning changes from case to case. invoke takes the single
 * argument: cases 0 to 2 handle a scroll amount, a lazy-list index and a semantics receiver, case
 * 4 passes a route entry to RouteNavigator.handle, and cases 3, 5 and 6 hand a Throwable to
 * onCancellation. onCancellation branches on the same caseId, so any id other than 3 or 5 takes
 * its else branch.
 */
package callbacks

import channels.BufferedQueue
import channels.ChannelState
import channels.ChannelSymbols
import channels.ClosedToken
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import lambdas.PairLambda
import lambdas.ScrollToItemBlock
import lazylist.DefaultLazyItemProvider
import lazylist.LazyItemProvider
import lazylist.LazyScrollState
import material.DrawerPosition
import material.DrawerStateHolder
import routing.RouteEntry
import routing.RouteNavigator
import routing.RouteOptions
import semantics.ActionEntry
import semantics.SemanticsActions
import semantics.SemanticsConfig
import semantics.SemanticsKeys
import semantics.SemanticsProps
import semantics.SemanticsReceiver
import shared.ExceptionHandlers
import shared.TaskJob
import shared.TaskScope
import streams.ChannelHolder
import toolkit.Toolkit
import undelivered.UndeliveredElements
import unnamed.ResultHelpers

/**
 * The kinds of [DispatchLambda] that nothing in the program creates and that reach only library
 * internals (0-2: Compose scroll, lazy-list index and semantics lambdas; 3/5/6: coroutine channel
 * cancellation and undelivered elements; 4: a navigation route handler), moved here unchanged.
 */
class DispatchLambdaInternals(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val caseId: Int
) : Function1<Any?, Any?> {

    fun onCancellation(cause: Throwable) {
        when (caseId) {
            // Case 3: first is told of the cause, then the channel held by second is closed with
            // that cause and drained, with third receiving each leftover element together with the
            // cause.
            3 -> {
                (first as (Throwable) -> Any?).invoke(cause)
                val holder = second as ChannelHolder
                (holder.channel as BufferedQueue).close(cause)
                // hand every element still queued to the undelivered-element callback
                var unit: Unit?
                do {
                    var element: Any? = (holder.channel as BufferedQueue).poll()
                    // A ClosedToken counts as an empty poll, so draining stops at the closed
                    // marker as well as at null; if poll yields a, b and then a ClosedToken, third
                    // gets a and then b.
                    if (element is ClosedToken) {
                        element = null
                    }
                    // unit is only the loop flag: Unit keeps draining, null stops it.
                    if (element == null) {
                        unit = null
                    } else {
                        (third as (Any?, Throwable) -> Any?).invoke(element, cause)
                        unit = Unit
                    }
                } while (unit != null)
            }
            // Case 5: nothing is reported when first is ChannelSymbols.closed; otherwise first is
            // the element given to the channel state's onUndeliveredElement, and third serves as
            // the coroutine context for reporting.
            5 -> if (first !== ChannelSymbols.closed) {
                val onUndeliveredElement = (second as ChannelState).onUndeliveredElement
                ResultHelpers.throwableOf(third)
                // A missing onUndeliveredElement throws NullPointerException instead of being
                // skipped.
                if (onUndeliveredElement == null) {
                    throw NullPointerException()
                }
                val exception: androidx.fragment.app.z_2? =
                    UndeliveredElements.callCatching(onUndeliveredElement as Function1<*, *>, first, null)
                if (exception != null) {
                    ExceptionHandlers.handle(third as CoroutineContext, exception)
                }
            }
            else -> {
                // Else branch: first is the callback, second the element and third the context,
                // reported as in case 5 but with no check for the closed symbol.
                val function = first as Function1<*, *>
                val context = third as CoroutineContext
                val exception: androidx.fragment.app.z_2? = UndeliveredElements.callCatching(function, second, null)
                if (exception != null) {
                    ExceptionHandlers.handle(context, exception)
                }
            }
        }
    }

    /**
     * Returns Unit except in case 1, which returns true, and case 4, which returns the navigator's
     * result; an unmatched caseId does nothing and returns Unit.
     */
    override fun invoke(o: Any?): Any? {
        when (caseId) {
            0 -> {
                val floatValue = (o as Number).toFloat()
                // Case 0: the delta takes its sign from the direction, and consumed is multiplied
                // by the same sign so it compares with the requested amount; with isForward false
                // and o = 10 the delta is -10, and a consumer result of -4 gives consumed 4, which
                // is below 10, so the job is cancelled.
                val direction = if ((first as ScrollDirection).isForward) 1.0f else -1.0f
                val delta = direction * floatValue
                val consumed = (second as ScrollConsumer).consume(delta) * direction
                // The comparison is strict, so a scroll that is fully or over-consumed leaves the
                // job running.
                if (consumed < floatValue) {
                    val job = third as TaskJob
                    val message = "Scroll animation cancelled because scroll was not consumed ($consumed < $floatValue)"
                    val e = CancellationException(message)
                    e.initCause(null)
                    job.cancel(e)
                }
                return Unit
            }
            1 -> {
                val intValue = (o as Number).toInt()
                val provider = (first as Function0<*>).invoke() as LazyItemProvider
                // The provider is fetched from first on each call, and the index must lie in [0,
                // itemCount); with 5 items, 0 to 4 pass and 5 throws "out of bounds [0, 5)".
                if (intValue < 0 || intValue >= (provider as DefaultLazyItemProvider).itemCount()) {
                    throw IllegalArgumentException(
                        "Can't scroll to index " + intValue + ", it is out of bounds [0, " +
                            (provider as DefaultLazyItemProvider).itemCount() + ')'
                    )
                }
                val scope = second as TaskScope
                val state = third as LazyScrollState
                // true is returned once the launch call returns; the scroll itself runs in the
                // scope.
                Toolkit.launch(scope, null, 0, ScrollToItemBlock(state, intValue, null), 3)
                return true
            }
            2 -> {
                val receiver = o as SemanticsReceiver
                val title = first as String
                // Case 2: the title is always set, but a dismiss action is added only while the
                // drawer's current swipe value is Open, so a closed drawer exposes no dismiss
                // action.
                SemanticsKeys.titleKey.setValue(receiver, SemanticsProps.properties[2], title)
                val drawer = second as DrawerStateHolder
                if (drawer.swipeState.currentValue.value as DrawerPosition == DrawerPosition.Open) {
                    val scope = third as TaskScope
                    val dismiss = PairLambda(3, drawer, scope)
                    val action = ActionEntry(null, dismiss)
                    (receiver as SemanticsConfig).set(SemanticsActions.dismiss, action)
                }
                return Unit
            }
            3 -> {
                // Cases 3, 5 and 6 share onCancellation, which branches again on caseId.
                onCancellation(o as Throwable)
                return Unit
            }
            4 -> {
                val entry = o as RouteEntry
                return RouteNavigator.handle(first as RouteNavigator, entry, second as RouteOptions, third as RouteOptions)
            }
            5 -> {
                onCancellation(o as Throwable)
                return Unit
            }
            6 -> {
                onCancellation(o as Throwable)
                return Unit
            }
        }
        return Unit
    }
}
