/*
 * Holds one snapshot mutable state that starts as null; the layoutNode argument is never stored.
 */
package app.layout2

import androidx.compose.runtime.ParcelableSnapshotMutableState
import androidx.compose.ui.node.LayoutNode
import app.mail.util2.ComposeUtils

class LayoutNodeState(
    layoutNode: LayoutNode
) {
    val state: ParcelableSnapshotMutableState<*> = ComposeUtils.mutableStateOf(null)
}
