/*
 * Applies a brush's shader and an optional alpha to text, but sets the shader only once size holds
 * a packed size other than Size.Unspecified.
 */
package app.text.span

import android.graphics.Shader
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance
import geometry.Size
import graphics.ShaderBrush
import kotlin.math.roundToInt

class ShaderBrushSpan(
    val shaderBrush: ShaderBrush,
    val alpha: Float,
) : CharacterStyle(), UpdateAppearance {
    var size: Long = Size.Unspecified
    var cachedShader: Pair<Size, Shader>? = null

    override fun updateDrawState(textPaint: TextPaint) {
        if (!alpha.isNaN()) {
            // Alpha is clamped to 0..1 and scaled to 0..255, so 0.5 gives 127.5, which rounds to
            // 128; a NaN alpha keeps the paint's own alpha.
            textPaint.alpha = (alpha.coerceIn(0f, 1f) * 0xFF).roundToInt()
        }

        // No shader until the size is known
        if (size == Size.Unspecified) {
            return
        }

        val cached = cachedShader
        val shader =
            if (cached != null && Size.isSamePacked(cached.first.packedValue, size)) {
                cached.second
            } else {
                shaderBrush.shader
            }

        textPaint.shader = shader

        cachedShader = Size(size) to shader
    }
}
