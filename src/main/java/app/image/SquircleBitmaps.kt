/*
 * Draws a bitmap inside a rounded-square outline and strokes a thin anti-aliased border around it.
 * The outline is built once from cubic Bézier points in a 540x540 box. applySquircle copies that
 * outline, scales it to the output size minus a 1-pixel margin on each side, fills it with the
 * source through a shader and then strokes it. The output comes from Glide's pool when one is
 * given, otherwise it is newly created, and it has the dimensions passed in.
 */
package app.image

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import net.daum.android.mail.R

internal abstract class SquircleBitmaps {
    companion object {
        // Start point followed by cubic Bézier control points of a squircle in a 540x540 box
        val points = arrayOf(PointF(270f, 540f), PointF(71.251f, 540f), PointF(0f, 468.754f), PointF(0f, 270f), PointF(0f, 71.2511f), PointF(71.2511f, 0f), PointF(270f, 0f), PointF(468.754f, 0f), PointF(540f, 71.2511f), PointF(540f, 270f), PointF(540f, 468.754f), PointF(468.754f, 540f), PointF(270f, 540f))
        val outline: Path = Path().apply {
            moveTo(points[0].x, points[0].y)
            var offset = 1
            // Each pass uses three points, two controls and an end point, so the 12 points after
            // the start give four curves as offset moves through 1, 4, 7, 10 and 13.
            while (offset <= points.lastIndex) {
                cubicTo(points[offset].x, points[offset++].y, points[offset].x, points[offset++].y, points[offset].x, points[offset++].y)
            }
            close()
        }

        fun applySquircle(context: Context, bitmapPool: BitmapPool?, bitmap: Bitmap, srcWidth: Int, srcHeight: Int): Bitmap {
            val strokePaint = Paint().apply {
                color = context.getColor(R.color.black_20)
                isAntiAlias = true
                // One density-independent pixel truncated to whole pixels, so a density of 2.75
                // gives a 2-pixel stroke.
                strokeWidth = (1.0f * Resources.getSystem().displayMetrics.density).toInt().toFloat()
                style = Paint.Style.STROKE
            }
            val bitmapPaint = Paint()
            bitmapPaint.isAntiAlias = true
            bitmapPaint.isFilterBitmap = true
            val width = srcWidth
            val height = srcHeight
            val usedBitmap = bitmapPool?.get(width, height, Bitmap.Config.ARGB_8888) ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(usedBitmap)
            val path = Path()
            canvas.save()
            val rect = Rect(0, 0, width, height)
            // Leaves a 1-pixel border on each side, so a 100x100 output gets a 98x98 drawing area,
            // shifted by (1,1) below.
            val size = PointF((width - (0.0f * Resources.getSystem().displayMetrics.density) - 2), (height - (0.0f * Resources.getSystem().displayMetrics.density) - 2))
            val translate = PointF((rect.left + 1).toFloat(), (rect.top + 1).toFloat())
            canvas.translate(translate.x, translate.y)
            path.set(outline)
            val matrix = Matrix()
            val pathBounds = RectF()
            val dst = Math.min(size.x, size.y)
            path.computeBounds(pathBounds, true)
            val pathWidth = pathBounds.width()
            val pathHeight = pathBounds.height()
            // Fits the 540-wide outline to the smaller side, so dst 98 gives a scale of about
            // 0.1815. The percent factor of 100 leaves the scale unchanged, and both axes match
            // because the path is 540 by 540.
            val scale = dst / pathWidth
            val percent = 100
            matrix.setScale((scale * percent) / 100.0f, (dst / pathHeight * percent) / 100.0f)
            val space: Float = 0.0f * Resources.getSystem().displayMetrics.density
            matrix.postTranslate(space, space)
            path.transform(matrix)
            canvas.save()
            canvas.translate(0f, 1.0f)
            canvas.restore()
            val shaderMatrix = Matrix()
            // Both factors are 1 because rect is built from srcWidth, so the bitmap is drawn at
            // its own size and CLAMP repeats its edge pixels beyond that.
            shaderMatrix.postScale(rect.width().toFloat() / srcWidth, rect.width() / srcWidth.toFloat())
            val paint = bitmapPaint
            val shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            shader.setLocalMatrix(shaderMatrix)
            paint.setShader(shader)
            canvas.drawPath(path, bitmapPaint)
            // The stroke is drawn after the fill so the border lies over the image's edge.
            canvas.drawPath(path, strokePaint)
            canvas.restore()
            return usedBitmap
        }
    }
}
