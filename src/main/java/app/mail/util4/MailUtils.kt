package app.mail.util4

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import app.image.ImageLoader
import app.image.SquircleBitmaps
import app.ui.Logger2
import app.ui.model.NotModifiedException
import app.update.EnvManager
import com.bumptech.glide.Glide
import image.ImageUtils
import io.reactivex.Single
import net.daum.android.mail.R
import profile.extract.ProfileExtractRequestModel
import profile.extract.ProfileExtractResponseModel

/**
 * Profile pictures of an address as bitmaps: the loaded picture, or the letter avatar drawn in its
 * place (the account shortcuts and the account avatar use both).
 */
object MailUtils {

    /**
     * The profile picture of the request: the url ImageLoader finds for it, fetched as a Bitmap.
     * The Single fails when no url is found for the request.
     */
    @JvmStatic
    fun loadProfileImage(context: Context, request: ProfileExtractRequestModel): Single<Bitmap> =
        Single.create<ProfileExtractResponseModel> { emitter ->
            (ImageLoader.imageLoaderLazy.value as ImageLoader).load(request) { response ->
                if (response != null) {
                    emitter.onSuccess(response)
                } else {
                    emitter.tryOnError(NoSuchElementException("no profile image"))
                }
            }
        }.map { response -> Glide.with(context).asBitmap().load(response.url).submit().get() }

    /**
     * The request's initial in white on its profile colour, in the squircle outline, at the
     * profile image size (the same avatar the sender screen shows while the picture loads).
     */
    @JvmStatic
    fun createLetterAvatar(context: Context, request: ProfileExtractRequestModel): Bitmap {
        val size = ImageUtils.getProfileImageSize(context)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.color = request.getColor()
        canvas.drawRect(0f, 0f, size.toFloat(), size.toFloat(), paint)
        // A failure to load the font is logged and the light sans-serif face is used.
        val typeface: Typeface? = try {
            if (EnvManager.getInstance().fontType == 1) {
                ResourcesCompat.getFont(context, R.font.nanum_light)
            } else {
                Typeface.defaultFromStyle(Typeface.NORMAL)
            }
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                Logger2.warn("extension", "tryOrNull " + e.localizedMessage)
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
            null
        }
        val textPaint = Paint()
        textPaint.color = Color.WHITE
        textPaint.style = Paint.Style.FILL
        textPaint.typeface = typeface ?: Typeface.create("sans-serif-light", Typeface.NORMAL)
        textPaint.textAlign = Paint.Align.CENTER
        val center = (size / 2).toFloat()
        // Half the side high, baseline at 67% of the height.
        textPaint.textSize = center
        canvas.drawText(request.getInitial().toString(), center, (size * 0.67).toInt().toFloat(), textPaint)
        return SquircleBitmaps.applySquircle(context, null, bitmap, size, size)
    }
}
