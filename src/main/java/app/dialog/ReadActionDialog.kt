/*
 * Shows a dialog with four link and image actions: open URL, copy URL, save image and show image.
 * Each action reports a fixed index to an optional listener. If showTopLayer is false, onCreate
 * hides the top layer and its divider, and a touch outside the dialog cancels it.
 */
package app.dialog

import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.fragment.app.FragmentActivity
import imageaction.ImageMenuClickListener
import mail.widget.ThemedDialog
import net.daum.android.mail.R

/**
 * The activity parameter is nullable, but it is dereferenced with !!, so the constructor throws if
 * it is given null.
 */
class ReadActionDialog(activity: FragmentActivity?, val showTopLayer: Boolean) : ThemedDialog(activity!!), View.OnClickListener {
    /**
     * If no listener is set, every tap is ignored.
     */
    var listener: ImageMenuClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setDimAmount(0.4f)
        setContentView(R.layout.dialog_read_action)
        if (!showTopLayer) {
            findViewById<View>(R.id.top_layer).visibility = View.GONE
            findViewById<View>(R.id.divider_2).visibility = View.GONE
        }
        findViewById<View>(R.id.dialog_url_open).setOnClickListener(this)
        findViewById<View>(R.id.dialog_url_copy).setOnClickListener(this)
        findViewById<View>(R.id.dialog_save_image).setOnClickListener(this)
        findViewById<View>(R.id.dialog_show_image).setOnClickListener(this)
        setCanceledOnTouchOutside(true)
    }

    override fun onClick(v: View) {
        // Each button maps to an index passed with this dialog: open URL 0, copy URL 1, save image
        // 2, show image 3.
        when (v.id) {
            R.id.dialog_url_open -> if (listener != null) {
                listener!!.onClick(this, 0)
            }
            R.id.dialog_url_copy -> if (listener != null) {
                listener!!.onClick(this, 1)
            }
            R.id.dialog_save_image -> if (listener != null) {
                listener!!.onClick(this, 2)
            }
            R.id.dialog_show_image -> if (listener != null) {
                listener!!.onClick(this, 3)
            }
        }
    }
}
