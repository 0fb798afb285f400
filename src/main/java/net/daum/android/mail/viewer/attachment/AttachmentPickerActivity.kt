/*
 * Lists attachments from an AttachmentViewModel in a vertical RecyclerView. onCreate gets the view
 * model through a ViewModelFactory, binds the layout by hand and sets a default result. onStart
 * asks the view model to load attachments, and back closes the screen with that same result code.
 */
package net.daum.android.mail.viewer.attachment

import androidx.lifecycle.ViewModelProvider
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseAppCompatActivity
import app.search.ui.ServiceLocator
import app.sidemenu.ClickActionListener
import app.sidemenu.MultiActionLambda
import app.ui.binding.ActionBarBinding
import app.ui.binding.AttachmentListBinding
import attachment.picker.AttachmentAdapter
import attachment.picker.AttachmentResultHandler
import attachment.picker.AttachmentViewModel
import net.daum.android.mail.R
import factory.ViewModelFactory
import androidx.viewbinding.ViewBindings
import android.view.View

class AttachmentPickerActivity : BaseAppCompatActivity() {

    companion object {
        /**
         * Result code used both as the default result and on back; 0 equals
         * Activity.RESULT_CANCELED.
         */
        const val initialValue = 0
    }

    @JvmField
    val factory = ViewModelFactory(1)
    lateinit var viewModel: AttachmentViewModel;
    lateinit var binding: AttachmentListBinding

    override val preferredStatusBarColor: Int
        get() {
            val id = ServiceLocator.getInstance().getColor(
                this, headerBackground
            )
            return id
        }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this, factory).get(AttachmentViewModel::class.java)
        val view = layoutInflater.inflate(R.layout.file_picker_activity_layout, null, false)
        // rid holds the id looked up last, so the exception below names whichever required view
        // was missing: the list first, then the header.
        var rid = R.id.list
        val list = ViewBindings.findChildViewById<View>(view, R.id.list) as RecyclerView?
        if (list != null) {
            rid = R.id.title_header_layer
            val header = ViewBindings.findChildViewById<View>(view, R.id.title_header_layer)
            if (header != null) {
                binding = AttachmentListBinding(
                    view as LinearLayout, list, ActionBarBinding.bind(
                        header
                    )
                )
                setContentBinding(binding)
                val actionBar = binding.header
                actionBar.titleText.text = getString(R.string.app_name)
                (actionBar.iconHolder as ImageView).setOnClickListener(
                    ClickActionListener(this, 1)
                )

                // Set before anything is picked, so the screen returns code 0 unless a later
                // setResult replaces it.
                setResult(initialValue)
                binding.recyclerView.layoutManager =
                    LinearLayoutManager(this).apply {
                        orientation = LinearLayoutManager.VERTICAL
                    }
                binding.recyclerView.adapter = AttachmentAdapter(viewModel, AttachmentResultHandler(this))
                return;
            }
        }

        val resName = view.resources.getResourceName(rid)
        throw NullPointerException("Missing required view with ID: ".plus(resName));
    }

    public override fun onStart() {
        super.onStart()
        // Runs on every start, so coming back to the screen loads the attachments again.
        viewModel.let {
            val update = MultiActionLambda(this, 3)
            it.loadAttachments(update)
        }
    }

    /**
     * Finishes with code 0 before the default back handling runs.
     */
    override fun handleOnBackPress() {
        finishWithResultCode(initialValue)
        super.handleOnBackPress()
    }
}
