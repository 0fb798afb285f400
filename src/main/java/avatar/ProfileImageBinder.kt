package avatar

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import profile.extract.ProfileExtractRequestModel

/**
 * Shows a sender's profile in a TextView: the sender's initial in white on a circle of the
 * sender's colour, both taken from the request model.
 */
object ProfileImageBinder {
    @JvmStatic
    fun bind(context: Context, model: ProfileExtractRequestModel, view: TextView) {
        val circle = GradientDrawable()
        circle.shape = GradientDrawable.OVAL
        circle.setColor(model.getColor())
        view.background = circle
        view.setTextColor(Color.WHITE)
        view.text = model.getInitial().toString()
    }
}
