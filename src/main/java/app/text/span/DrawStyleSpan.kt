/*
 * Applies a DrawStyle to text as a span. When the text paint is updated, a fill style switches the
 * paint to filling, and a stroke style switches it to stroking and copies the width, miter, join
 * and cap, with the join and cap each resolved to a Paint constant through the util helpers.
 */
package app.text.span

import android.graphics.Paint
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance
import draw.DrawStyle
import draw.FillStyle
import draw.StrokeStyle
import graphics.StrokeCapUtil
import graphics.StrokeJoinUtil

/*
 * 样式跨度
 */
class DrawStyleSpan(val drawStyle: DrawStyle) : CharacterStyle(), UpdateAppearance {
    override fun updateDrawState(tp: TextPaint?) {
        if (tp == null) return

        when (val ds = drawStyle) {
            // Only the style changes here; stroke width, join, cap and path effect stay as the
            // paint already had them.
            FillStyle -> tp.style = Paint.Style.FILL
            is StrokeStyle -> {
                // 描边
                tp.style = Paint.Style.STROKE
                tp.strokeWidth = ds.width
                tp.strokeMiter = ds.miter
                // join 开始
                tp.strokeJoin =
                    ds.join.run {
                        when {
                            StrokeJoinUtil.isSame(this, 0) -> Paint.Join.MITER
                            StrokeJoinUtil.isSame(this, 1) -> Paint.Join.ROUND
                            StrokeJoinUtil.isSame(this, 2) -> Paint.Join.BEVEL
                            else -> Paint.Join.MITER // fallback to Miter if not supported
                        }
                    }
                tp.strokeCap =
                    ds.cap.run {
                        when {
                            StrokeCapUtil.isSame(this, 0) -> Paint.Cap.BUTT
                            StrokeCapUtil.isSame(this, 1) -> Paint.Cap.ROUND
                            StrokeCapUtil.isSame(this, 2) -> Paint.Cap.SQUARE
                            else -> Paint.Cap.BUTT // fallback to Butt if not supported
                        }
                    }

                // Clears any path effect already on the paint, so the stroke is drawn without one.
                tp.pathEffect = null
            }
        }
    }
}
