/*
 * Pointer-input node that stores the center of its area as a pivot in the inherited layoutState,
 * then runs a PointerBlock through ScopeRunner.runScoped. The block gets a PointerEventLambda, a
 * PressCallback and a ScopeWrapper around the same pointer scope. Unlike GestureDetectorNode, it
 * has no optional actions, so the same set of handlers is built on every call. A suspension marker
 * from runScoped is returned as is, and any other result becomes Unit.
 */
package app.callbacks2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function0;

import app.interaction.InteractionEmitter;
import app.mail.util2.ScopeRunner;
import app.pointer.PointerScope;
import app.pointer.PointerScopeImpl;
import app.units.UnitConstants;
import callbacks.PagingScope;
import callbacks.PointerBlock;
import callbacks.ScopeConfig;
import callbacks.ScopeWrapper;

public final class PointerInputNode extends DialogLayoutStyle {
    @Override
    public final Object onPointerInput(PointerScope pointerScope, Continuation continuation) {
        long size = ((PointerScopeImpl) pointerScope).size;
        // Center of the pointer area, from the packed width/height halves.
        long center = androidx.compose.ui.unit.IntOffsetKt.IntOffset((int) (size >> 32) / 2, (int) (size & 0xffffffffL) / 2);
        int baseUnit = UnitConstants.BASE_UNIT;
        // The center is split back into x from the high 32 bits and y from the low 32 bits. For
        // example, a 300 by 120 area gives 150 and 60.
        long pivotOffset = com.bumptech.glide.d_2.f((int) (center >> 32), (int) (center & 0xffffffffL));
        layoutState.lastUpdate = pivotOffset;
        PointerEventLambda handle = new PointerEventLambda(this, null, 0);
        PressCallback pointerInteractionHandler = new PressCallback(this, 1);
        ScopeConfig config = PagingScope.config;
        Object runScoped = ScopeRunner.runScoped(new PointerBlock(pointerScope, handle, pointerInteractionHandler, new ScopeWrapper(pointerScope), null), continuation);
        // Returning the marker unchanged lets the caller resume later through continuation.
        if (runScoped == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return runScoped;
        }
        return Unit.INSTANCE;
    }

    public PointerInputNode(boolean z, InteractionEmitter interactionEmitter, Function0 function0, LayoutState fieldModifiers) {
        super(z, interactionEmitter, function0, fieldModifiers);
    }
}
