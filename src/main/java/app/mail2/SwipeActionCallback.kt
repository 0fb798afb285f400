/*
 * Handles swipes on mail list rows, both left and right. onSwiped turns a finished swipe into a
 * MailAction and passes it, with the row's adapter position, to the swipeAction callback.
 * onChildDraw draws a coloured gradient and a label behind the moving row for each frame, raises
 * the row's elevation and moves it by the swipe offset. Both methods read the same two preferences
 * and the same folder checks, so the label shown during the drag matches the action that runs.
 * textPaint is shared and set up again on every draw.
 */
package app.mail2

import listener.SwipeActionReference
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.text.TextPaint
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.folder.AppExecutor
import app.folder.EventType
import app.mail.sync2.MailListObservedProperty
import app.update.EnvManager
import app.holder.MailListAdapter
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.folder.ArchiveFolder
import net.daum.android.mail.legacy.model.folder.SentFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSentFolder
import net.daum.android.mail.list.view.MailListView
import app.preference.PreferenceUtils
import androidx.core.view.ViewCompat
import app.mail.ui2.ActionRunnable
import app.text.setPaintBold
import app.ui.DisplayUtils
import app.ui.Logger2
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import androidx.core.content.res.ResourcesCompat

// no drag directions, swipe to the left and to the right
class SwipeActionCallback(val mailListView: MailListView, val listAdapter: MailListAdapter, val context: Context, val swipeAction: SwipeActionReference) :
    ItemTouchHelper.SimpleCallback(0, 12) {
    /**
     * Reused for every drawn frame; onChildDraw resets its weight, size, colour and alignment each
     * time, so no setting carries over between rows.
     */
    val textPaint = TextPaint()

    val delayedRunner = ActionRunnable(this, 12)
    var swipeHistoryRunning: Boolean by MailListObservedProperty(3, false, this)

    /** Rows are not dragged. */
    override fun onMove(recyclerView: RecyclerView, viewHolder: ViewHolder, target: ViewHolder): Boolean = false

    /**
     * A finished swipe runs the action its side is labelled with in onChildDraw: right is read or
     * unread, left is archive or delete.
     */
    override fun onSwiped(viewHolder: ViewHolder, direction: Int) {
        // A stored value of 0 selects READ for right swipes; any other value selects UNREAD.
        val isRead = PreferenceUtils.getInt(EnvManager.getInstance().application!!, 0, "swipeRightType") == 0
        // Archive applies only when the preference is 0 and the folder is not an archive, sent or
        // Daum sent folder. For example, a left swipe in a sent folder deletes even when the
        // preference chooses archive.
        val isArchive = PreferenceUtils.getInt(EnvManager.getInstance().application!!, 1, "swipeType") == 0 &&
            listAdapter.folder !is ArchiveFolder && listAdapter.folder !is SentFolder && listAdapter.folder !is DaumSentFolder
        // Any direction other than RIGHT is handled as the left-side action, so it picks archive
        // or delete.
        val type = if (direction == ItemTouchHelper.RIGHT) {
            if (isRead) MailAction.READ else MailAction.UNREAD
        } else if (isArchive) MailAction.ARCHIVE else MailAction.DELETE
        // The action and position go to the callback; this method does not reset the row or notify
        // the adapter itself.
        swipeAction(viewHolder.adapterPosition, type)
    }

    /**
     * Draws one frame of the swipe. Super is not called, so this method itself provides the
     * background, label, elevation and translation. Rows no longer bound to the adapter draw
     * nothing.
     */
    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        if (viewHolder.adapterPosition == RecyclerView.NO_POSITION){
            return
        }
        Logger2.verbose("[swipe] onChildDraw isCurrentlyActive=${isCurrentlyActive} pos=${viewHolder.adapterPosition} dx=${dX} actionState = $actionState")
        // The label is drawn in regular weight at the list's sender font size, in white, so it
        // shows on every gradient.
        textPaint.run {
            setPaintBold(this, false)
            textSize = context.resources.getDimension(R.dimen.list_from_font_size)
            color = Color.WHITE
        }
        val itemView: View = viewHolder.itemView
        val position = viewHolder.adapterPosition
        // These are the same checks as in onSwiped, so the label and gradient match the action the
        // swipe will trigger.
        val isRead = PreferenceUtils.getInt(
            EnvManager.getInstance().application!!,
            0,
            "swipeRightType"
        ) == 0
        val isArchive =
            PreferenceUtils.getInt(
                EnvManager.getInstance().application!!,
                1,
                "swipeType"
            ) == 0 && listAdapter.folder !is ArchiveFolder && listAdapter.folder !is SentFolder && listAdapter.folder !is DaumSentFolder
        // The sum is zero only when the row sits a full width to the left (width 1080, dX -1080).
        // A full right swipe has dX equal to +width and does not reach this. The refresh goes
        // through AppExecutor.debounceById under one fixed event id with 300 ms, because this
        // frame can repeat many times at the same offset.
        if (itemView.width + dX == 0.0f && position != RecyclerView.NO_POSITION) {
            AppExecutor.debounceById(
                EventType.REDUCE_TOO_MANY_NOTIFY_DATASET_CHANGED_CALL_IN_SWIPE,
                300L
            ) {
                listAdapter.notifyItemChanged(position)
            }
        }
        textPaint.run {
            // Swiping right anchors the text at its left end. Swiping left, or dX of 0, anchors it
            // at its right end, so the label sits near the edge being uncovered.
            textAlign = if (dX > 0) Paint.Align.LEFT else Paint.Align.RIGHT
        }

        // This is the space left above the text once its height (descent minus negative ascent) is
        // taken from the row height. For a 200 px row and 40 px of text it is 80, which centres
        // the label.
        val marginHeight = (itemView.bottom - itemView.top - (textPaint.descent().toInt() - textPaint.ascent().toInt())) / 2
        val swipeActionTextsId = if (dX > 0)
            (if (isRead) R.string.toolbar_read else R.string.toolbar_unread)
        else if (isArchive) R.string.toolbar_archive else R.string.toolbar_delete
        // Right swipes always use the read gradient, whether the label says read or unread. Only
        // the left side changes between archive and delete.
        val swipeActionTextsIdDrawable = if (dX > 0)
            (R.drawable.list_swipe_read_gradient)
        else if (isArchive) R.drawable.list_swipe_archive_gradient else R.drawable.list_swipe_delete_gradient
        val swipeActionTextsIdXPos = if (dX > 0)
            // The label sits 25 dp in from whichever edge the row is uncovering.
            DisplayUtils.dpToPxInt(context, 25).toFloat()
        else
            (itemView.right - DisplayUtils.dpToPxInt(context, 25)).toFloat()
        (ResourcesCompat.getDrawable(context.resources, swipeActionTextsIdDrawable, null) as GradientDrawable?)?.run {
            // The gradient fills the row's whole resting bounds. This canvas is painted before the
            // row itself, so only the strip uncovered by dX shows.
            setBounds(itemView.left, itemView.top, itemView.right, itemView.bottom)
            // The gradient is drawn before the text so the label stays on top. A null drawable
            // skips the background, while a drawable of another type fails the cast.
            draw(c)
        }
        // The baseline is top plus margin minus the negative ascent, which puts the text's top
        // edge exactly at the margin.
        c.drawText(
            context.getString(swipeActionTextsId),
            swipeActionTextsIdXPos,
            (itemView.top + marginHeight).toFloat() - textPaint.ascent(),
            textPaint
        )
        // lift the active item above its siblings and remember its original elevation
        if (isCurrentlyActive && itemView.getTag(androidx.recyclerview.R.id.item_touch_helper_previous_elevation) == null) {
            // Elevation is raised only once per drag, because the tag is set below. With siblings
            // at 0 and 2 the row gets 3. The stored original goes under ItemTouchHelper's own tag
            // id, which its default clearView reads to restore the elevation.
            val originalElevation = ViewCompat.getElevation(itemView)
            var maxElevation = 0f
            val childCount = recyclerView.childCount
            for (i in 0 until childCount) {
                val child = recyclerView.getChildAt(i)
                if (child != itemView){
                    val elevation = ViewCompat.getElevation(child)
                    if (elevation > maxElevation){
                        maxElevation = elevation
                    }
                }
            }
            ViewCompat.setElevation(itemView, maxElevation + 1f)
            itemView.setTag(androidx.recyclerview.R.id.item_touch_helper_previous_elevation, originalElevation)
        }
        // Moving the view rather than the canvas also moves its touch area and drawing. dY stays 0
        // here because no drag directions are enabled.
        itemView.translationX = dX
        itemView.translationY = dY
    }
}
