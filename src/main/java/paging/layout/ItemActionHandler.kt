/*
 * Bundles several unrelated callbacks behind one Function1, picked by kind and sharing the
 * captured items list. Kind 0 calls every item with the value. Kinds 1 and 2 place every item at
 * (0, 0) in a LayoutScope. Kind 3 reads refresh, append and prepend states and clears an
 * AccessorState's pending requests. Kind 4 and other kinds build reactive sources over items. Each
 * branch casts items or value to the type it needs, so a mismatched kind throws
 * ClassCastException.
 */
package paging.layout

import androidx.fragment.app.ReminderResultCallback
import app.callbacks2.RxLogLambda
import app.folder.FunctionAdapter
import app.folder.RxHelper
import app.paging.AccessorState
import app.paging.LoadStates
import app.paging.LoadType
import app.rx.FutureListFlowable
import app.rx.factory.ListObservable
import app.rx.operator.MapObservable
import compose.layout.LayoutScope
import compose.layout.Placeable

class ItemActionHandler(val kind: Int, val items: List<*>) : Function1<Any?, Any?> {
    fun layoutItems(scope: LayoutScope) {
        var index = 0
        val size = this.items.size
        when (this.kind) {
            // Only kind 1 uses placeRelative. Kind 2, and any other kind, reaches the else branch
            // and uses place.
            1 -> while (index < size) {
                LayoutScope.placeRelative(scope, this.items.get(index) as Placeable, 0, 0)
                index += 1
            }

            else -> while (index < size) {
                LayoutScope.place(scope, this.items.get(index) as Placeable, 0, 0)
                index += 1
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(value: Any?): Any? {
        when (this.kind) {
            0 -> {
                var index = 0
                val size = this.items.size
                while (index < size) {
                    (this.items.get(index) as Function1<Any?, Any?>).invoke(value)
                    index += 1
                }
                return Unit
            }

            1 -> {
                this.layoutItems(value as LayoutScope)
                return Unit
            }

            2 -> {
                this.layoutItems(value as LayoutScope)
                return Unit
            }

            3 -> {
                val accessorState = value as AccessorState
                val refresh = accessorState.loadState(LoadType.REFRESH)
                val append = accessorState.loadState(LoadType.APPEND)
                val prepend = accessorState.loadState(LoadType.PREPEND)
                LoadStates(refresh, prepend, append)
                // Drop all pending requests
                val requests = accessorState.requests
                var index = 0
                val length = requests.size
                while (index < length) {
                    // Slots are nulled in place, so the array keeps its length.
                    requests[index] = null
                    index += 1
                }
                return Unit
            }

            4 -> {
                val task = ReminderResultCallback(24, this.items, value as String)
                // The Flowable is returned to the caller, and its subscription is moved to the
                // scheduler from RxHelper.fromMailPool().
                return FutureListFlowable(task, 0).subscribeOn(RxHelper.fromMailPool())
            }

            else -> {
                val source = ListObservable.fromList(this.items)
                val functionAdapter = FunctionAdapter(23, RxLogLambda(value as String, 14))
                // The value must be a String for the log lambda. The mapped Observable is returned
                // without being subscribed here.
                return MapObservable(source, functionAdapter, 0)
            }
        }
    }
}
