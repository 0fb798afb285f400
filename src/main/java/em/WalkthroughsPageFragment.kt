package em

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * One page of the walkthroughs pager: inflates the page layout given at creation. The view's tag
 * holds the page position.
 */
class WalkthroughsPageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val view = inflater.inflate(args.getInt("resourceId"), container, false)
        view.tag = args.getInt("position")
        return view
    }

    companion object {
        /**
         * Layout id, position and page count go into the arguments, so they survive the fragment
         * being recreated.
         */
        @JvmStatic
        fun newInstance(layoutId: Int, position: Int, pageCount: Int): WalkthroughsPageFragment {
            val fragment = WalkthroughsPageFragment()
            fragment.arguments = Bundle().apply {
                putInt("resourceId", layoutId)
                putInt("position", position)
                putInt("pageCount", pageCount)
            }
            return fragment
        }
    }
}
