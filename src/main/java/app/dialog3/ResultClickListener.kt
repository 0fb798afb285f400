package app.dialog3

import android.content.DialogInterface
import app.folder.ResultCode

class ResultClickListener(
    @JvmField val kind: Int,
    @JvmField val callback: ((Any) -> Unit)
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface?, i: Int) {
        // Kind 0 always reports false, kind 1 maps the positive button to SUCCESS and any other button
        // to CANCEL, and other kinds pass the raw button value.
        when (kind) {
            0 -> (callback as ((Boolean) -> Unit)).invoke(false)
            1 -> {
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    (callback as ((ResultCode) -> Unit)).invoke(ResultCode.SUCCESS)
                } else {
                    (callback as ((ResultCode) -> Unit)).invoke(ResultCode.CANCEL)
                }
            }

            else -> (callback as ((Int) -> Unit)).invoke(i)
        }
    }
}
