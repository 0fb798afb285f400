/*
 * Base activity for settings list screens: onCreate inflates a layout with a header bar and a
 * ListView, then wires the back icon, the title, optional footers and the adapter that the
 * subclass supplies. onResume reapplies the title and the themed header color and refreshes the
 * adapter, and onStop passes the adapter's dialog to currentDialog. binding and settingAdapter are
 * lateinit and set only in onCreate, so the later callbacks depend on onCreate having finished
 * with a non-null adapter.
 */
package app.settings2

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import app.base.BaseSyncActivity
import app.ui.binding.ActionBarBinding
import app.ui.binding.ListWithHeaderBinding
import net.daum.android.mail.R
import app.errors.SettingListAdapter
import app.settings.ThemeResolver
import androidx.viewbinding.ViewBindings

abstract class SettingBaseActivity : BaseSyncActivity(), View.OnClickListener {

    lateinit var binding: ListWithHeaderBinding
    lateinit var settingAdapter: SettingListAdapter

    abstract fun getScreenTitle(): String

    /**
     * Returning null makes onCreate finish the activity before settingAdapter is assigned.
     */
    abstract fun createAdapter(): SettingListAdapter?

    open fun getFooterViews(): Array<View>? = null

    override fun onClick(v: View?) {
        // Only a view with id prev_icon closes the screen, and other clicks are ignored.
        if (v != null && v.id == R.id.prev_icon) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // activity_setting_base 를 펼치고 필수 뷰를 찾아 바인딩을 만든다. 없으면 예외.
        val root = layoutInflater.inflate(R.layout.activity_setting_base, null, false)
        val layout = root as LinearLayout
        // missingId follows the view being looked up, so the exception names the first required
        // view that is absent.
        var missingId = R.id.setting_listview
        val listView = ViewBindings.findChildViewById<View>(root, R.id.setting_listview) as ListView?
        if (listView != null) {
            missingId = R.id.title_header_layer
            val headerView = ViewBindings.findChildViewById<View>(root, R.id.title_header_layer)
            if (headerView != null) {
                val binding = ListWithHeaderBinding(layout, listView, ActionBarBinding.bind(headerView))
                binding.also {
                    this.binding = it
                    this.setContentBinding(it)

                    // The activity itself receives the header icon click through onClick.
                    binding.innerBinding.iconHolder.setOnClickListener(this)

                    val title = this.getScreenTitle()

                    binding.innerBinding.apply {
                        titleText.setText(title)
                        // Screen readers hear the title followed by a localized suffix.
                        titleText.contentDescription = "${titleText.text} ${getString(R.string.accessibility_subject)}"
                    }

                    var footerViews = this.getFooterViews()
                    if (footerViews != null) {
                        // Footers are added before the adapter is set, which ListView required
                        // before API 19.
                        footerViews.forEach {
                            binding.listView.addFooterView(it)
                        }
                    }

                    var adapter = createAdapter()
                    if (adapter == null) {
                        finish()
                        return
                    } else {
                        settingAdapter = adapter

                        binding.listView.adapter = settingAdapter
                    }
                }
                // Reached only after a successful bind; the throw below runs only when a required
                // view is missing.
                return
            }
        }
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onResume() {
        super.onResume()

        binding.innerBinding.apply {
            titleText.setText(this@SettingBaseActivity.getScreenTitle())
            // The header color is set again on every resume, so it follows a theme that changed
            // while the screen was away.
            iconLayer.setBackgroundColor(ThemeResolver.instance.getColor(this@SettingBaseActivity, this@SettingBaseActivity.defaultHeaderBackground))
        }

        settingAdapter.refresh()
    }

    override fun onStop() {
        super.onStop()

        // The adapter's current dialog, possibly null, becomes currentDialog when the screen
        // stops.
        currentDialog = settingAdapter.dialog
    }

    /**
     * The status bar uses the same themed color as the header background.
     */
    final override val preferredStatusBarColor: Int
        get() = ThemeResolver.instance.getColor(this, this.defaultHeaderBackground)

}
