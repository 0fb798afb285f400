/*
 * Draws a vertical index bar of letter labels beside an ExpandableListView and lets a finger jump
 * the list to a group. Labels come once from AddressIndexer and are spaced evenly over the height,
 * minus 5dp of padding at top and bottom. A touch maps its y back to a label, picks the closest
 * group header in the AddressListAdapter and shows the letter in mIndexBox. Touch and scroll
 * events drive setStatus, whose states fade the bar out, show it with the box, or fade it in with
 * the box hidden. mListView, paint and mIndexBox must be assigned before the view draws or is
 * touched.
 */
package net.daum.android.mail.addressbook.view

import addressbook.adapter.AddressListAdapter
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import android.widget.AbsListView
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorCompat
import app.folder.AppExecutor
import mail.address.AddressIndexer
import app.ui.DisplayUtils
import app.ui.MailStringUtils
import viewutil.MailUtils
import java.util.Locale

class AddressIndexView(context: Context) : View(context), AbsListView.OnScrollListener,
    View.OnTouchListener {
    /**
     * True while a finger is down or moving on the bar; both the idle-scroll handler and the
     * delayed fade skip hiding while it is set.
     */
    private var touching: Boolean = false
    lateinit var mListView: ExpandableListView
    lateinit var paint: Paint
    /**
     * Filled on first use of indexList and then kept, so useKoreanIndex must be set before the
     * first draw or touch to take effect.
     */
    private var indexLabels: Array<String>? = null
    private var boxAnimator: ViewPropertyAnimatorCompat? = null
    private var viewAnimator: ViewPropertyAnimatorCompat? = null
    lateinit var mIndexBox: TextView
    var useKoreanIndex = false

    private val indexList: Array<String>
        get() {
            if (this.indexLabels == null) {
                val indexer = AddressIndexer.indexerLazy.value
                val context = this.context
                this.indexLabels = AddressIndexer.getIndexLabels(
                    context,
                    this.useKoreanIndex
                )
            }

            return this.indexLabels!!
        }

    /**
     * Example: a height of 500px, 10px padding and 24 labels give a usable 480px and a 20px step;
     * with textSize 20 the first label's baseline is at 10 + 20 = 30, and each next one sits 20px
     * lower.
     */
    override fun onDraw(canvas: Canvas) {
        val indexList = this.indexList
        var padding: Float = DisplayUtils.dpToPxInt(this.getContext(), 5).toFloat()
        var height = this.getHeight().toFloat()
        height = height - 2.0f * padding
        val stepHeight = height / indexList.size
        val textWidth = DisplayUtils.dpToPx(this.getContext(), 15.0f).toFloat()

        for (i in indexList.indices) {
            val textHeight = (this.paint.getTextSize() + stepHeight) / 2.0f
            canvas.drawText(indexList[i], textWidth, padding + textHeight + i.toFloat() / indexList.size * height, this.paint)
        }

    }

    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
    }

    /**
     * When idle, the bar fades out only if no finger
     * is on it.
     */
    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (!this.touching) {
                setStatus(0)
            }
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            // Touch scrolling and flinging both bring the bar in with the letter box hidden.
            setStatus(2)
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            setStatus(2)
        }

    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Any action but down and move, such as up, fades the bar out after
        // one second.
        this.touching = event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                setStatus(1)
                val letter = this.getLetterAt(event.y)
                // A blank label only hides the letter box; the list keeps its position.
                if (MailStringUtils.isBlank(letter)) {
                    this.mIndexBox.setAlpha(0.0f)
                } else {
                    val position = this.findPositionForLetter(letter)
                    this.mIndexBox.setText(letter)
                    this.mListView.setSelectedGroup(position)
                    this.mListView.invalidate()
                }
                return true
            }
            else -> {
                // The check runs after the delay, so a new down or move within that second keeps
                // the bar shown.
                AppExecutor.runMainDelayed(1000L) { if (!this.touching) setStatus(0) }
                return true
            }
        }
    }

    fun setStatus(status: Int) {
        when (status) {
            0 -> {
                // The animators are kept so that state 1 can cancel a fade that is still running.
                this.viewAnimator = MailUtils.fadeOutAndHide(this)
                this.boxAnimator = MailUtils.fadeOutAndHide(this.mIndexBox)
            }
            1 -> {
                val viewAnimator = this.viewAnimator
                if (viewAnimator != null) {
                    viewAnimator.cancel()
                }

                val boxAnimator = this.boxAnimator
                if (boxAnimator != null) {
                    boxAnimator.cancel()
                }

                this.viewAnimator = null
                this.boxAnimator = null
                if (this.mIndexBox.getVisibility() != View.VISIBLE) {
                    this.mIndexBox.setVisibility(View.VISIBLE)
                }

                this.setAlpha(1.0f)
                this.mIndexBox.setAlpha(1.0f)
            }
            2 -> {
                // State 2 animates alpha to 1 over 500 ms, sets VISIBLE only when that animation
                // ends, and hides the letter box at once.
                val animator = ViewCompat.animate(this)
                animator.setDuration(500L)
                animator.alpha(1.0f)
                val observer = Runnable { this.visibility = View.VISIBLE }
                animator.withEndAction(observer)
                this.mIndexBox.setVisibility(View.GONE)
            }
        }

    }

    private fun getLetterAt(y: Float): String {
        val indexList = this.indexList
        val padding: Float = DisplayUtils.dpToPxInt(this.getContext(), 5).toFloat()
        val hidth = this.getHeight().toFloat() - padding * 2.0f
        val stepHeight = hidth / indexList.size
        // The half-step offset lines the boundaries up with the drawn labels. Example: with
        // padding 10, a usable 480 and 24 labels, y = 215 gives (215 - 10 - 10) / 480 * 24 = 9.75,
        // floored to 9; results out of range are clamped to the first or last label.
        val index = Math.floor(((y - padding - stepHeight / 2) / hidth * indexList.size).toDouble()).toInt()
        val list = this.indexList
        var adjustedIndex = index
        if (index < 0) {
            adjustedIndex = 0
        } else if (index >= list.size) {
            adjustedIndex = list.size - 1
        }
        return list[adjustedIndex]
    }

    /**
     * Compares only the lowercased first characters by code distance: the first exact match wins,
     * otherwise the first group with the smallest distance is chosen. Example: letter "c" with
     * groups a, d, f gives distances 2, 1, 3 and returns index 1. The adapter must be an
     * AddressListAdapter.
     */
    private fun findPositionForLetter(letter: String): Int {
        val adapter = this.mListView.expandableListAdapter
        val list = (adapter as AddressListAdapter).mGroups
        val charAt = letter.lowercase(Locale.getDefault())[0]
        val size = list.size
        var minDiff = 2147483647
        var bestIndex = 0

        for (i in 0 until size) {
            val diff = Math.abs(list[i].lowercase(Locale.getDefault())[0] - charAt)
            if (diff == 0) {
                return i
            }

            if (minDiff > diff) {
                minDiff = diff
                bestIndex = i
            }
        }

        return bestIndex
    }
}
