/*
 * Shows one walkthrough page, taking its title, summary and image from a fixed six-entry table by
 * the position argument. onCreateView inflates the layout and checks its three required children
 * into binding. onViewCreated then fills them, so it relies on the lateinit binding already being
 * set.
 */
package walkthrough

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.fragment.BaseFragment
import app.ui.binding.ReadHeaderBinding
import net.daum.android.mail.R
import androidx.viewbinding.ViewBindings

class WalkthroughImageFragment : BaseFragment() {

    lateinit var binding: ReadHeaderBinding
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_walkthrough_image, container, false)
        // ID of the view reported when a required child is missing
        var missingId = android.R.id.content
        // Children are checked in the order content, summary, title, so the exception names the
        // first one that is absent.
        val imageView = ViewBindings.findChildViewById<View>(view, android.R.id.content) as ImageView?
        if (imageView != null) {
            missingId = android.R.id.summary
            val summaryView = ViewBindings.findChildViewById<View>(view, android.R.id.summary) as TextView?
            if (summaryView != null) {
                missingId = android.R.id.title
                val titleView = ViewBindings.findChildViewById<View>(view, android.R.id.title) as TextView?
                if (titleView != null) {
                    // The inflated root must be a LinearLayout or this cast throws.
                    binding = ReadHeaderBinding(view as LinearLayout, imageView, summaryView, titleView, 0)
                    return binding.root as LinearLayout
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments or no position key, the first page is shown. The modulo wraps larger
        // positions, so 7 % 6 = 1 shows the second entry, while a negative position gives a
        // negative index that throws.
        val position = getArguments()?.getInt("position", 0) ?: 0
        val item = PAGES[position % PAGES.size]
        (binding.rootView as TextView).setText(item.title)
        binding.subjectText.setText(item.summary)
        // The image is set only when the entry has one; otherwise starView keeps whatever it
        // already showed.
        item.image?.let { image ->
            binding.starView.setImageResource(image)
        }
    }

    companion object {
        /**
         * Entry order is page order, and position indexes this table.
         */
        val PAGES: Array<WalkthroughItem> = arrayOf<WalkthroughItem>(
            WalkthroughItem(R.string.walk_through_title_1, R.string.walk_through_summary_1, R.drawable.img_walkthrough_contents_01),
            WalkthroughItem(R.string.walk_through_title_2, R.string.walk_through_summary_2, R.drawable.img_walkthrough_contents_02),
            WalkthroughItem(R.string.walk_through_title_3, R.string.walk_through_summary_3, R.drawable.img_walkthrough_contents_03),
            WalkthroughItem(R.string.walk_through_title_4, R.string.walk_through_summary_4, R.drawable.img_walkthrough_contents_04),
            WalkthroughItem(R.string.walk_through_title_5, R.string.walk_through_summary_5, R.drawable.img_walkthrough_contents_05),
            WalkthroughItem(R.string.walk_through_title_6, R.string.walk_through_summary_6, R.drawable.img_walkthrough_contents_06)
        )
    }
}
