/*
 * Implements the innermost coordinator of a layout node. Measuring resets each child's usage value
 * and then calls measure on layoutNode.p. Placing places the coordinator itself and then notifies
 * the node's measure-pass delegate. An alignment-line query goes to the lookahead delegate when
 * there is one; otherwise it runs the measure-pass delegate's layoutChildren and reads that
 * delegate's line map. Drawing walks the children in index order, while hit testing walks them
 * from last to first, so the child drawn last is tested first.
 */
package app.layout2

import android.graphics.Paint
import androidx.compose.ui.node.LayoutNode
import app.collection.ObjectVector
import app.graphics.Canvas
import app.graphics.Colors
import app.graphics.PaintWrapper
import app.input.HitTestSourceImpl
import app.measure.AlignmentLine
import app.measure.Placeable
import app.modifier.ModifierNode

/**
 * Coordinator of a layout node's own content: measures it with the node's measure policy,
 * places it, draws the children and hit-tests them.
 */
class InnerNodeCoordinator(
    layoutNode: LayoutNode
) : LayoutNodeCoordinator(layoutNode) {

    override fun measure(constraints: Long): Placeable {
        this.setMeasurementConstraints(constraints)

        val layoutNode = layoutNode
        // mark every child as not used by its parent
        val children = layoutNode.v()
        val size = children.size
        // The do-while reads content[0] before checking its condition, so this size check is what
        // protects an empty child vector.
        if (size > 0) {
            val content = children.content
            var index = 0
            do {
                val state = (content[index] as LayoutNode).z.measurePassDelegate
                // The reset comes before the measure call below, so a usage value left from an
                // earlier pass does not carry into this one.
                state.measuredByParent = UsageByParent.NotUsed
            } while (++index < size)
        }

        val withMeasureScope = layoutNode.p.measure(
            this,
            layoutNode.n(),
            constraints
        )
        // The result is stored before onMeasured runs, and the coordinator itself is returned as
        // the Placeable.
        this.setMeasureResult(withMeasureScope)

        this.onMeasured()

        return this
    }

    override fun placeAt(position: Long, zIndex: Float, layerBlock: Function1<*, *>?) {
        this.placeSelf(position, zIndex, layerBlock)

        // Shallow placing stops once the coordinator's own position is updated, and both onPlaced
        // and the delegate's onNodePlaced are skipped.
        val isShallowCopy = isShallowPlacing
        if (isShallowCopy) return

        onPlaced()
        this.layoutNode.z.measurePassDelegate.onNodePlaced()
    }

    override fun get(alignmentLine: AlignmentLine): Int {
        val delegate = lookaheadDelegate
        val position: Int
        // When a lookahead delegate exists, the query is forwarded to it and none of the
        // measure-pass bookkeeping below runs.
        if (delegate != null) {
            position = delegate.get(alignmentLine)
        } else {
            val measurePassDelegate = this.layoutNode.z.measurePassDelegate
            val layingOut = measurePassDelegate.layingOutChildren
            val alignmentLines = measurePassDelegate.alignmentLines
            // Usage is recorded only when the delegate is not already laying out its children.
            // With layoutState 1, the lines are marked as used during parent layout, and dirty
            // lines also set both pending-layout flags. Any other state marks them as used by
            // modifier measurement.
            if (!layingOut) {
                val stateHolder = measurePassDelegate.layoutStateHolder
                if (stateHolder.layoutState == 1) {
                    alignmentLines.usedDuringParentLayout = true
                    if (alignmentLines.dirty) {
                        stateHolder.layoutPending = true
                        stateHolder.layoutPendingForAlignment = true
                    }
                } else {
                    alignmentLines.usedByModifierMeasurement = true
                }
            }
            // The flag is set only for the duration of the layoutChildren call and is cleared
            // straight afterwards.
            measurePassDelegate.innerCoordinator().duringAlignmentLinesQuery = true
            measurePassDelegate.layoutChildren()
            measurePassDelegate.innerCoordinator().duringAlignmentLinesQuery = false
            // A line with no entry in lineMap is reported as Int.MIN_VALUE rather than null.
            val linePosition = alignmentLines.lineMap[alignmentLine] as Int?
            position = linePosition ?: Int.MIN_VALUE
        }
        return position
    }

    override fun ensureLookaheadDelegateCreated() {
        // Creates the delegate only once; repeated calls keep the existing instance.
        if (this.lookaheadDelegate == null) {
            this.lookaheadDelegate = ModifierCoordinator(this)
        }
    }

    override fun currentLookaheadDelegate(): LookaheadDelegate? = lookaheadDelegate
    override fun tail(): ModifierNode = tailNode

    override fun performDraw(canvas: Canvas) {
        val layoutNode = layoutNode
        // The owner is used only for the showLayoutBounds check after the children are drawn.
        val owner = LayoutNodeOwners.requireOwner(layoutNode)

        val children = layoutNode.u()
        val size = children.size
        if (size > 0) {
            val content = children.content
            var index = 0
            do {
                val child = content[index] as LayoutNode
                // Children are drawn in index order, each only when D() returns true, so a later
                // child paints over an earlier one.
                if (child.D()) {
                    child.i(canvas)
                }
            } while (++index < size)
        }

        if (owner.showLayoutBounds) {
            drawBorder(canvas, boundsPaint)
        }
    }

    override fun hitTestChild(
        hitTestSource: HitTestSource,
        pointerPosition: Long,
        hitTestResult: HitTestResult,
        isTouchEvent: Boolean,
        isInLayer: Boolean
    ) {
        val source = hitTestSource as HitTestSourceImpl
        val hitTestSourceType = source.type

        val nodeToHit = layoutNode
        var inLayer = isInLayer

        // semantics hit tests skip the children of a node that merges its descendants
        val shouldHitTestChildren = when (hitTestSourceType) {
            0 -> true
            else -> {
                val config = nodeToHit.p()
                !(config != null && config.isMergingSemanticsOfDescendants)
            }
        }

        var hitChildren = false
        if (shouldHitTestChildren) {
            // A pointer inside the bounds always leads to testing the children. Outside the
            // bounds, only a touch event within the minimum touch target still does, and in that
            // case inLayer is passed as false to the children.
            if (isPointerInBounds(pointerPosition)) {
                hitChildren = true
            } else if (isTouchEvent) {
                val distance = distanceInMinimumTouchTarget(pointerPosition, minimumTouchTargetSize())
                // A finite, non-NaN distance counts as within the target; an infinite or NaN
                // result leaves hitChildren false.
                if (!distance.isInfinite() && !distance.isNaN()) {
                    hitChildren = true
                    inLayer = false
                }
            }
        }

        if (hitChildren) {
            // The depth is saved here and restored after the loop, because a sharing child below
            // changes it.
            val currentDepth = hitTestResult.hitDepth
            val children = nodeToHit.u()
            val size = children.size
            if (size > 0) {
                val content = children.content
                // Children are visited from the last index down to 0, the reverse of the draw
                // order.
                var index = size - 1
                children@ do {
                    val child = content[index] as LayoutNode
                    if (child.D()) {
                        val nodes = child.y
                        // Source type 0 goes through child.w. Any other type maps the pointer into
                        // the child's coordinates and hit-tests its outer coordinator with
                        // semanticsSource, passing true for isTouchEvent whatever the caller
                        // passed.
                        when (source.type) {
                            0 -> child.w(pointerPosition, hitTestResult, isTouchEvent, inLayer)
                            else -> {
                                val childPosition = nodes.outerCoordinator.fromParentPosition(pointerPosition)
                                nodes.outerCoordinator.hitTest(
                                    LayoutNodeCoordinator.semanticsSource,
                                    childPosition,
                                    hitTestResult,
                                    true,
                                    inLayer
                                )
                            }
                        }

                        val distance = hitTestResult.findBestHitDistance()
                        // The best hit distance is read as a Float from the high 32 bits and an
                        // Int from the low 32 bits. When the float is negative and the int is
                        // non-zero, the loop stops at this child unless a sharing node turns up
                        // below.
                        if (Float.fromBits((distance shr 32).toInt()) < 0f && (distance and 0xffffffffL).toInt() != 0) {
                            // If there is no head node of that kind, the loop also stops at this
                            // child.
                            val head = nodes.outerCoordinator.headNode(NodeKinds.of(16)) ?: break
                            val node = head.node
                            if (!node.isAttached) {
                                throw IllegalStateException("visitLocalDescendants called on an unattached node")
                            }
                            // a pointer input node that shares input with its siblings lets the siblings be hit too
                            if ((node.aggregateChildKindSet and 0x10) != 0) {
                                // Walks the child chain from the head node and searches further
                                // only in nodes whose kindSet has the 0x10 bit.
                                var descendant: ModifierNode? = node.child
                                while (descendant != null) {
                                    if ((descendant.kindSet and 0x10) != 0) {
                                        var current: ModifierNode? = descendant
                                        var stack: ObjectVector<ModifierNode>? = null
                                        while (current != null) {
                                            if (current is PointerInputNode) {
                                                // On the first sharing node found, hitDepth is set
                                                // to the result's last entry. The labelled continue
                                                // then moves on to the previous sibling instead of
                                                // stopping.
                                                if (current.sharePointerInputWithSiblings()) {
                                                    hitTestResult.hitDepth = hitTestResult.size - 1
                                                    continue@children
                                                }
                                            } else if ((current.kindSet and 0x10) != 0 && current is DelegatingNode) {
                                                // For a delegating node, a single delegate with the
                                                // 0x10 bit becomes current directly, without
                                                // touching the stack. With two or more such
                                                // delegates, the current node and every later match
                                                // are pushed so that each one is visited.
                                                var delegate = current.delegate
                                                var count = 0
                                                while (delegate != null) {
                                                    if ((delegate.kindSet and 0x10) != 0) {
                                                        count++
                                                        if (count == 1) {
                                                            current = delegate
                                                        } else {
                                                            if (stack == null) {
                                                                // The stack, backed by a 16-slot array, is allocated
                                                                // lazily and only when some node has two or more
                                                                // matching delegates.
                                                                stack = ObjectVector(arrayOfNulls<ModifierNode>(16))
                                                            }
                                                            if (current != null) {
                                                                stack.add(current)
                                                                current = null
                                                            }
                                                            stack.add(delegate)
                                                        }
                                                    }
                                                    delegate = delegate.child
                                                }
                                                if (count == 1) {
                                                    continue
                                                }
                                            }
                                            // Takes the next pending node. When this yields null,
                                            // the inner walk ends and the next descendant in the
                                            // chain is checked.
                                            current = NodeTraversal.pop(stack)
                                        }
                                    }
                                    descendant = descendant.child
                                }
                            }
                            // No sharing node was found, so earlier siblings are not tested.
                            break
                        }
                    }
                } while (--index >= 0)
            }
            // Restores the depth saved before the loop, undoing any change a sharing child made.
            hitTestResult.hitDepth = currentDepth
        }
    }

    /**
     * The tail chain starts with an empty aggregate child kind set, and init points its
     * coordinator back at this instance.
     */
    @JvmField
    val tailNode: NodeChain = NodeChain().apply { aggregateChildKindSet = 0 }

    /**
     * Set in init only when layoutNode.d is non-null; ensureLookaheadDelegateCreated can create it
     * later.
     */
    @JvmField
    var lookaheadDelegate: LookaheadDelegate?

    init {
        tailNode.coordinator = this
        lookaheadDelegate = if (layoutNode.d != null) ModifierCoordinator(this) else null
    }

    companion object {
        /**
         * A single paint object is shared by every instance and is set to the debug color, a
         * native stroke width of 1.0 and style value 1.
         */
        @JvmField
        val boundsPaint: PaintWrapper = androidx.compose.ui.graphics.a_2.d().apply {
            setColor(Colors.debugColor)
            val androidPaint: Paint = nativePaint
            androidPaint.strokeWidth = 1.0f
            setStyle(1)
        }
    }
}
