/*
 * Draws one mail-list row's sender line straight onto the canvas instead of through child views.
 * The date is right-aligned at the right edge, the attachment icon sits to its left, the sender is
 * drawn from the left and ellipsized to fit, and a thread-count badge follows the sender. Callers
 * set the public fields, and then onDraw reads them all and reuses one TextPaint, which it resets
 * on each pass. loadBitmap rasterizes icons once per resource id and caches them. When a search
 * term is set, its match in the sender gets a highlight rectangle and, in dark mode, its own text
 * color.
 */
package net.daum.android.mail.list.view

import app.settings.ThemeResolver
import app.ui.LogHelper
import android.content.Context
import app.ui.Logger2
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout

import androidx.core.content.res.ResourcesCompat

import app.search.ui.ServiceLocator

import app.text.setPaintBold

import app.ui.DisplayUtils
import app.ui.model.NotModifiedException

import app.view.animation.getThemeColor
import app.view.animation.getThemeDrawableId

import kotlin.jvm.JvmOverloads

import net.daum.android.mail.R

import unnamed.CommonUtils

class MailListAddressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Shared by every drawing step, so each step sets size, color and alignment again before
     * drawing.
     */
    var paint = TextPaint()

    /**
     * Rasterized icons keyed by drawable resource id, filled lazily by loadBitmap and kept for the
     * view's lifetime.
     */
    var bitmapMap: HashMap<Int, Bitmap> = HashMap()

    /**
     * An empty value skips the date, leaving the whole width to the sender and icons.
     */
    var dateString: String = ""

    var from: CharSequence = ""

    var hasAttach = false

    /**
     * An empty value turns off highlighting, and the sender is drawn in one color.
     */
    var searchText: String = ""

    var unread = false

    // Extra width reserved beside the sender for the attachment icon and the thread-count badge.
    private val rightPadding: Int
        private get() {
            var padding = 0
            if (hasAttach) {
                padding += DisplayUtils.dpToPxInt(context, 24)
            }
            if (showThread && threadCount > 0) {
                padding += DisplayUtils.dpToPxInt(context, if (threadCount >= 10) 33 else 24)
            }
            return padding
        }
    /**
     * Character offset in the drawn (possibly ellipsized) sender text where the highlight starts;
     * contains() only gates the highlight, and the position always comes from this field.
     */
    var searchIndex = 0
    var showThread = false
    /**
     * The badge is drawn only when showThread is set and this is above zero.
     */
    var threadCount = 0
    /**
     * Returns the cached bitmap for id, or draws the drawable at its intrinsic size into a new
     * ARGB_8888 bitmap and caches that bitmap before returning it.
     */
    fun loadBitmap(resources: Resources, id: Int): Bitmap {
        return if (bitmapMap.containsKey(id) && bitmapMap[id] != null) {
            bitmapMap[id]!!
        } else {
            val paddingPx: Int = DisplayUtils.paddingPx
            var drawable: Drawable? = null
            try {
                drawable = ResourcesCompat.getDrawable(resources, id, null)
            } catch (e: Exception) {
                Logger2.reportError("no resource", e)
            }
            val canvas = Canvas()
            val bitmap = Bitmap.createBitmap(
                drawable!!.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
            )
            canvas.setBitmap(bitmap)
            drawable.setBounds(
                0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight
            )
            drawable.draw(canvas)
            bitmapMap[id] = bitmap
            bitmap!!
        }
    }

    /**
     * Centers the text's ascent-to-descent box vertically. For example, height 40, ascent -12 and
     * descent 4 give a box of 16, so the baseline is (40-16)/2+12 = 24.
     */
    fun verticalBaseline(textPaint: TextPaint): Float {
        val textHeight = textPaint.descent() - textPaint.ascent()
        return (height - textHeight) / 2 - textPaint.ascent()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Clears the color, style and alignment left over from the previous pass, including the
        // highlight fill.
        paint.reset()
        paint.isAntiAlias = true
        setPaintBold(paint, false)
        var leftPadding = 0f
        // This local shadows the rightPadding property; the property is reached below as
        // this.rightPadding.
        var rightPadding = 0f
        if (dateString.isNotEmpty()) {
            paint.textSize = resources.getDimension(R.dimen.list_date_font_size)
            paint.setColor(
                getThemeColor(
                    context, R.color.message_list_row_text_date
                )
            )
            paint.textAlign = Paint.Align.RIGHT
            canvas.drawText(
                dateString, width.toFloat(), verticalBaseline(paint), paint
            )
            // Date width plus 1.5dp, so the attachment icon and the sender stop short of the date.
            rightPadding = paint.measureText(dateString, 0, dateString.length)
            rightPadding += DisplayUtils.dpToPxFloat(context, 1.5f)
        }
        if (hasAttach) {
            val r = resources
            val attach = loadBitmap(r, R.drawable.i_file)
            val pad = DisplayUtils.dpToPxFloat(context, 2f).toInt()
            canvas.drawBitmap(
                attach,
                (width - rightPadding) - attach.width.toFloat(),
                (height - (pad + attach.height).toFloat()) / 2,
                paint
            )
            rightPadding += attach.width.toFloat()
        }
        paint.textSize = resources.getDimension(R.dimen.list_from_font_size)
        paint.textAlign = Paint.Align.LEFT
        setPaintBold(paint, unread)
        if (from.isNotEmpty()) {
            // The available width subtracts both the date-and-icon space drawn so far and the
            // property's reserve for the attachment and the badge. For example, width 300, date
            // area 50 and a 24dp reserve of 48px leave 202px.
            val ellipsize = TextUtils.ellipsize(
                from,
                paint,
                width - rightPadding - leftPadding - this.rightPadding,
                TextUtils.TruncateAt.END
            )
            val firstText = ellipsize ?: ""
            val textLen = paint.measureText(firstText, 0, firstText.length)
            val pad = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 7f, resources.displayMetrics
            )
            if (searchText.isNotEmpty() && firstText.contains(
                    searchText, ignoreCase = true
                ) && firstText.length > searchIndex
            ) {
                try {
                    paint.color = 0xFFEEF87D.toInt()
                    paint.style = Paint.Style.FILL_AND_STROKE
                    // The highlight starts at the width of the text before searchIndex; if the
                    // range passes the text's end, measureText throws, and the catch below logs
                    // the error and skips the rectangle.
                    val start = paint.measureText(firstText, 0, searchIndex)
                    val highlightWidth =
                        paint.measureText(firstText, searchIndex, searchIndex + searchText.length)
                    // Runs from the top of the view to 2.5dp below the baseline.
                    canvas.drawRect(
                        start,
                        0f,
                        start + highlightWidth,
                        verticalBaseline(paint) + DisplayUtils.dpToPxFloat(
                            context, 2.5f
                        ),
                        paint
                    )
                } catch (e: Exception) {
                    Logger2.error("MailListAddressView", "------- HIGHLIGHT SEARCH KEYWORD ERROR : ", e)
                }
            }
            val color = getThemeColor(
                context,
                if (unread) R.color.message_list_row_text_subject else R.color.mail_text_normal_read
            )
            // Only dark mode colors the match separately; in light mode the highlight rectangle
            // alone marks it.
            if (searchText.isNotEmpty() && firstText.contains(searchText, ignoreCase = true)
                && firstText.length > searchIndex
            ) {
                if (ThemeResolver.isDarkMode(context)) {
                    paint.color = color

                    // first part
                    drawTextRange(
                        canvas, firstText, 0, searchIndex, 0f, verticalBaseline(paint), paint
                    )
                    // The matched segment uses mail_text_normal whether the row is read or unread.
                    paint.color = ResourcesCompat.getColor(context.resources, R.color.mail_text_normal, null)

                    //2nd part
                    val secondStart =
                        paint.measureText(firstText, 0, searchIndex) + 0f
                    drawTextRange(
                        canvas,
                        firstText,
                        searchIndex,
                        searchIndex + searchText.length,
                        secondStart,
                        verticalBaseline(paint),
                        paint
                    )

                    // last part
                    paint.color = color
                    // The last segment is wrapped so that a failure is logged instead of thrown
                    // from onDraw; NotModifiedException gets the prefixed log, and any other error
                    // is logged as an error.
                    runCatching {

                        val thirdStart = 0f + paint.measureText(
                            firstText, 0, searchIndex + searchText.length
                        )
                        val thirdEnd = firstText.length
                        drawTextRange(
                            canvas,
                            firstText,
                            searchIndex + searchText.length,
                            thirdEnd,
                            thirdStart,
                            verticalBaseline(paint),
                            paint
                        )
                    }.onFailure {
                        if (it is NotModifiedException) {
                            LogHelper.logWithPrefix("tryOrNull ", it.localizedMessage, "extension")
                        } else {
                            Logger2.error("extension", "tryOrNull", it)
                        }
                    }


                } else {
                    // default case
                    paint.color = color
                    drawTextRange(
                        canvas,
                        firstText,
                        0,
                        firstText.length,
                        0f,
                        verticalBaseline(paint),
                        paint
                    )
                }
            } else {
                // default case
                paint.color = color
                drawTextRange(
                    canvas, firstText, 0, firstText.length, 0f, verticalBaseline(paint), paint
                )
            }
            // Moves the badge's x to just after the sender text plus the 7dp gap.
            leftPadding += (textLen + pad).toInt()
        }
        if (showThread && threadCount > 0) {
            val r = resources
            val id =
                if (threadCount >= 10) R.drawable.rectangle_3 else R.drawable.oval_2
            val bitmap = loadBitmap(r, getThemeDrawableId(context, id))
            canvas.drawBitmap(
                bitmap, leftPadding, (height - bitmap.height.toFloat()) / 2, paint
            )
            paint.textAlign = Paint.Align.CENTER
            paint.textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 11f, resources.displayMetrics
            )
            paint.color = 0xFF3E82E8.toInt()
            setPaintBold(paint, false)
            // With CENTER alignment, the count is centered horizontally on the badge bitmap.
            canvas.drawText(
                "$threadCount", leftPadding + bitmap.width / 2, verticalBaseline(paint), paint
            )
        }
    }

    // Draws the given range only when it lies within the text.
    private fun drawTextRange(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        y: Float,
        paint: TextPaint
    ) {
        // Skips any range outside the text. An empty leading range, such as when searchIndex is 0,
        // fails end > 0 and draws nothing.
        if (start >= 0 && end > 0 && end <= text.length) {
            canvas.drawText(text, start, end, x, y, paint)
        }
    }

    /**
     * Sets a horizontal layout and starts the shared paint non-bold.
     */
    init {
        orientation = HORIZONTAL
        setPaintBold(paint, false)
    }
}
