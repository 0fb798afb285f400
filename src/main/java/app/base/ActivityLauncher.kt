/*
 * Registers one StartActivityForResult launcher on the given activity and hands each result to a
 * one-shot callback. Because registration runs in init, the object must be built while the
 * activity may still register for results.
 */
package app.base

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

class ActivityLauncher(activity: BaseActivity) : ActivityResultCallback<ActivityResult> {

  val launcher: ActivityResultLauncher<Intent>

  init {
    launcher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult(), this)
  }

  var callback: ActivityResultCallback<ActivityResult>? = null

  /**
   * The callback is cleared after each delivery, so every launch must set it again. A result that
   * arrives with no callback set is dropped.
   */
  override fun onActivityResult(result: ActivityResult) {
    callback?.onActivityResult(result)
    callback = null
  }

}
