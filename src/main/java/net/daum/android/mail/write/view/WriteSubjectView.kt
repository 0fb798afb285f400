/*
 * Runs the subject field of the write screen: it joins the activity lifecycle at construction,
 * adds a text watcher to the field in onCreate and leaves the lifecycle in onDestroy, while
 * setSubject fills the field from code.
 */
package net.daum.android.mail.write.view

import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.actionbar.DispatchTextWatcher
import io.reactivex.disposables.CompositeDisposable
import app.write.callbacks.WriteComponent
import app.write.callbacks.WriteViewModel
import net.daum.android.mail.legacy.widget.SubjectEditText
import net.daum.android.mail.write.WriteActivity

class WriteSubjectView(
    val activity: WriteActivity,
    val viewModel: WriteViewModel
) : WriteComponent, DefaultLifecycleObserver {

    val subjectEdit: SubjectEditText = activity.binding.writeSubjectEdit
    val subjectHint = activity.binding.writeSubjectHint

    init {
        activity.lifecycle.addObserver(this)
    }

    override fun bind(disposables: CompositeDisposable) {}
    override fun unbind() {}

    override fun onCreate(owner: LifecycleOwner) {
        subjectEdit.addTextChangedListener(DispatchTextWatcher(this, 9))
    }

    override fun onDestroy(owner: LifecycleOwner) {
        activity.lifecycle.removeObserver(this)
    }

    //──────────────────────────────────────────────────────────────
    // 상태 및 로직
    //──────────────────────────────────────────────────────────────

    fun setSubject(subject: String) {
        // The separate hint view is hidden whenever a subject is set, even an empty one, because
        // the text is not checked.
        subjectHint.visibility = View.GONE
        subjectEdit.setText(subject)
    }
}
