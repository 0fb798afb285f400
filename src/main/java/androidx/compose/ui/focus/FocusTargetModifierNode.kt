package androidx.compose.ui.focus

import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusStateImpl.Active
import androidx.compose.ui.focus.FocusStateImpl.ActiveParent
import androidx.compose.ui.focus.FocusStateImpl.Captured
import androidx.compose.ui.focus.FocusStateImpl.Inactive
import androidx.compose.ui.modifier.ModifierLocalNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.node.ObserverModifierNode
import androidx.compose.ui.node.observeReads
import androidx.compose.ui.node.requireLayoutNode
import androidx.compose.ui.node.requireOwner

/**
 * This is used to mark an element as focusable.
 */
internal class FocusTargetModifierNode :
    Modifier.Node(),
    ObserverModifierNode,
    ModifierLocalNode {

    /** Current focus state of this target. */
    var u = Inactive

    /**
     * Collects the focus properties of the property nodes above this target, stopping at the
     * nearest focus target ancestor.
     */
    fun G(): FocusPropertiesImpl {
        // Collects from the nearest property nodes outward, so the ones closest to this target are
        // applied first.
        val properties = FocusPropertiesImpl()
        check(node.isAttached)
        var next: Modifier.Node? = node.parent
        var layoutNode: LayoutNode? = requireLayoutNode()
        // Walks up the layout tree. After the first layout node, each parent is scanned from its
        // tail back towards its head.
        while (layoutNode != null) {
            // 0x800: focus properties nodes, 0x400: focus target nodes
            if ((layoutNode.nodes.head.aggregateChildKindSet and 0xc00) != 0) {
                // Only runs when this layout node's subtree holds a focus properties or focus
                // target node; otherwise the whole chain is skipped.
                while (next != null) {
                    val kindSet = next.kindSet
                    if ((kindSet and 0xc00) != 0) {
                        // Any focus target ends the walk. Properties above it belong to that
                        // target, not this one.
                        if ((kindSet and 0x400) != 0) {
                            return properties
                        }
                        check(next is FocusPropertiesModifierNode)
                        next.modifyFocusProperties(properties)
                    }
                    next = next.parent
                }
            }
            layoutNode = layoutNode.parent
            next = layoutNode?.nodes?.tail
        }
        // Reached the root without meeting another target, so whatever was collected is returned,
        // even if nothing was.
        return properties
    }

    fun H() {
        if (u == Active || u == Captured) {
            lateinit var focusProperties: FocusProperties
            // Reads made while collecting are observed, so a later change to them calls
            // onObservedReadsChanged.
            observeReads {
                focusProperties = G()
            }
            // A target that holds focus but can no longer be focused loses it by forced clear.
            if (!focusProperties.canFocus) {
                requireOwner().focusOwner.clearFocus(force = true)
            }
        }
    }

    /** Schedules an invalidation for every focus event node above this target. */
    fun I() {
        check(node.isAttached)
        var next: Modifier.Node? = node.parent
        var layoutNode: LayoutNode? = requireLayoutNode()
        while (layoutNode != null) {
            // 0x1000: focus event nodes, 0x400: focus target nodes
            if ((layoutNode.nodes.head.aggregateChildKindSet and 0x1400) != 0) {
                while (next != null) {
                    val kindSet = next.kindSet
                    // Event nodes that are themselves targets are skipped. The walk does not stop
                    // at targets, so event nodes above other targets are scheduled too.
                    if ((kindSet and 0x1400) != 0 && (kindSet and 0x400) == 0) {
                        check(next is FocusEventModifierNode)
                        requireOwner().focusOwner.scheduleInvalidation(next)
                    }
                    next = next.parent
                }
            }
            layoutNode = layoutNode.parent
            next = layoutNode?.nodes?.tail
        }
    }

    override fun F() {
        u.let { previousFocusState ->
            when (previousFocusState) {
                Active,
                Captured -> requireOwner().focusOwner.clearFocus(force = true)
                // Events are invalidated before the state drops to Inactive.
                ActiveParent -> {
                    I()
                    u = Inactive
                }
                Inactive -> I()
            }
        }
    }

    override fun onObservedReadsChanged() {
        /**
         * If a focusTarget has Active/Captured focus, then it is possible that the focus properties
         * on one of its ancestors changed. If the focused item is no longer focusable, focus is
         * cleared.
         */
        val previousState = u
        H() // Check we still have focus. Maybe clear focus.
        // Only a state change that H actually caused is passed on.
        if (previousState != u) {
            f.b(this)
        }
    }

    /** Modifier that can be used to create a focus modifier. */
    object FocusTargetModifierElement : ModifierNodeElement<FocusTargetModifierNode>() {
        override fun create(): FocusTargetModifierNode = FocusTargetModifierNode()

        /**
         * The element carries no parameters, so the existing node is kept unchanged.
         */
        override fun update(node: FocusTargetModifierNode): FocusTargetModifierNode = node

        /**
         * A single instance: equality is identity, and the hash is constant to match.
         */
        override fun hashCode(): Int {
            return "focusTarget".hashCode()
        }

        override fun equals(other: Any?): Boolean {
            return other === this
        }
    }
}
