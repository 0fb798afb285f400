/*
 * Builds the walkthrough UI by looking up each required view and wrapping them in a
 * WalkthroughBinding. If a view is absent, it fails with that view's resource name. Once the view
 * exists, it sets up six page dots, a ViewPager2 over WalkthroughImageFragment.PAGES with a color
 * transformer, and a page callback. It also wires the skip, next and start buttons.
 * completeWalkthrough clears the first-run flag and then either opens the home screen or cancels
 * when no account exists.
 */
package net.daum.android.mail.walkthrough

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.viewpager2.widget.ViewPager2
import app.fragment.BaseFragment
import app.folder.AppUtils
import app.mail.util.MailUtils
import app.preference.PreferenceUtils
import app.ui.binding.WalkthroughBinding
import app.ui3.ClickDispatcher
import app.update.EnvManager
import net.daum.android.mail.R
import transform.ColorPageTransformer
import walkthrough.WalkthroughAdapter
import walkthrough.WalkthroughClickListener
import walkthrough.WalkthroughImageFragment
import app.walkthrough.WalkthroughPageListener
import androidx.viewbinding.ViewBindings

class WalkthroughFragment : BaseFragment() {

    /**
     * Assigned only in onCreateView. onViewCreated and updatePageDescription read it and would
     * throw if it were still uninitialized.
     */
    lateinit var viewBinding: WalkthroughBinding
    /**
     * Six slots, filled in onViewCreated with dot_1 through dot_6 in order.
     */
    val dots = arrayOfNulls<ImageView>(6)
    /**
     * Resolved when the fragment is constructed, and falls back to 0f when no context is
     * available.
     */
    val startButtonRange =
        context?.resources?.getDimension(R.dimen.walkthrough_start_button_range) ?: 0f

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_walkthrough, container, false)
        // Holds the id being looked up. Each successful lookup moves it to the next id, so a
        // fall-through names the first view that is absent. For example, a missing dot_3 leaves
        // missingId at R.id.dot_3.
        var missingId = R.id.bottom_dots
        val bottomDots = ViewBindings.findChildViewById<View>(view, R.id.bottom_dots) as LinearLayout?
        if (bottomDots != null) {
            missingId = R.id.button_next
            val buttonNext = ViewBindings.findChildViewById<View>(view, R.id.button_next) as Button?
            if (buttonNext != null) {
                missingId = R.id.button_skip
                val buttonSkip = ViewBindings.findChildViewById<View>(view, R.id.button_skip) as Button?
                if (buttonSkip != null) {
                    missingId = R.id.button_start
                    val buttonStart = ViewBindings.findChildViewById<View>(view, R.id.button_start) as Button?
                    if (buttonStart != null) {
                        missingId = R.id.dot_1
                        val dot1 = ViewBindings.findChildViewById<View>(view, R.id.dot_1) as ImageView?
                        if (dot1 != null) {
                            missingId = R.id.dot_2
                            val dot2 = ViewBindings.findChildViewById<View>(view, R.id.dot_2) as ImageView?
                            if (dot2 != null) {
                                missingId = R.id.dot_3
                                val dot3 = ViewBindings.findChildViewById<View>(view, R.id.dot_3) as ImageView?
                                if (dot3 != null) {
                                    missingId = R.id.dot_4
                                    val dot4 = ViewBindings.findChildViewById<View>(view, R.id.dot_4) as ImageView?
                                    if (dot4 != null) {
                                        missingId = R.id.dot_5
                                        val dot5 = ViewBindings.findChildViewById<View>(view, R.id.dot_5) as ImageView?
                                        if (dot5 != null) {
                                            missingId = R.id.dot_6
                                            val dot6 = ViewBindings.findChildViewById<View>(view, R.id.dot_6) as ImageView?
                                            if (dot6 != null) {
                                                missingId = R.id.pager
                                                val pager = ViewBindings.findChildViewById<View>(view, R.id.pager) as ViewPager2?
                                                if (pager != null) {
                                                    // The root is passed twice to the binding
                                                    // constructor, once as the root and once as the last
                                                    // view argument.
                                                    val root = view as RelativeLayout
                                                    viewBinding = WalkthroughBinding(
                                                        root, bottomDots, buttonNext, buttonSkip, buttonStart,
                                                        dot1, dot2, dot3, dot4, dot5, dot6, pager, root
                                                    )
                                                    return viewBinding.root
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        // Reached only when one of the lookups above returned null.
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dots[0] = viewBinding.dot1
        dots[1] = viewBinding.dot2
        dots[2] = viewBinding.dot3
        dots[3] = viewBinding.dot4
        dots[4] = viewBinding.dot5
        dots[5] = viewBinding.dot6

        // Only the dot at startPage (index 0) starts enabled; the other five are disabled.
        for (j in 0 until 6) {
            dots[j]?.run {
                isEnabled = j == startPage
                requestLayout()
            }
        }

        val pager = viewBinding.pager
        val adapter = WalkthroughAdapter(requireActivity())
        adapter.items = arrayOf()

        // Replaces the empty array assigned just above with the page list.
        adapter.items = WalkthroughImageFragment.PAGES

        pager.apply {
            setAdapter(adapter)
            val transformer = ColorPageTransformer()
            // Six color values for the transformer, the same count as the dot indicators.
            transformer.colors =
                (intArrayOf(-1512963, -268312, -592930, -1510422, -1904903, -1447447))
            setPageTransformer(transformer)
        }

        // The callback receives both the adapter and this fragment.
        pager.registerOnPageChangeCallback(WalkthroughPageListener(adapter, this))
        // Sets the accessibility description for the first page when the view is built.
        updatePageDescription(startPage, adapter)

        viewBinding.buttonSkip.setOnClickListener(
            WalkthroughClickListener(
                this, 0
            )
        )
        // The next button dispatches through ClickDispatcher, which is given the number 18, this
        // fragment and the adapter.
        viewBinding.buttonNext.setOnClickListener(
            ClickDispatcher(
                18,
                this,
                adapter
            )
        )
        viewBinding.buttonStart.setOnClickListener(
            WalkthroughClickListener(
                this, 1
            )
        )
    }

    // 온보딩이 끝나면 세팅을 변경하고 홈 화면 처리
    fun completeWalkthrough() {
        // activityRef comes from BaseFragment. If the activity is gone, nothing is saved and
        // nothing navigates.
        val activity = activityRef.get()
        if (activity == null) {
            return
        }
        // The preference and navigation run only when the host is a WalkthroughActivity.
        if (activity is WalkthroughActivity) {
            // The flag is written before the account check, so the walkthrough is marked done
            // whether or not an account exists.
            PreferenceUtils.putBoolean(
                EnvManager.getInstance().application!!, "guide", "firstRunning", false
            )

            // With at least one account, the app goes home using the activity's own intent.
            // Otherwise it finishes with RESULT_CANCELED.
            if (!MailUtils.getAccountManager().getAccounts().isEmpty()) {
                val intent = activity.getIntent()
                AppUtils.goHome(activity, intent, false, true)
            } else {
                activity.setResult(Activity.RESULT_CANCELED)
                activity.finish()
            }
        }
    }

    fun updatePageDescription(position: Int, adapter: WalkthroughAdapter) {
        // Requests accessibility focus on the root so the description set below applies to the
        // focused node.
        viewBinding.root.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
        // title and summary are string resource ids, joined as "<title>,<summary>". position must
        // be within items.
        viewBinding.root.contentDescription = getString(
            adapter.items.get(position).title
        ) + "," + getString(adapter.items.get(position).summary)

    }
    companion object {
        /**
         * Used as the initially enabled dot index and as the position of the first page
         * description.
         */
        const val startPage: Int = 0
    }
}
