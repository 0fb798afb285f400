/*
 * Shows the app's about screen with the installed version, an update button and rows for the
 * homepage, open-source licenses and help. onCreate checks that every required view exists, builds
 * the binding, and fills the version and update rows through the presenter, whose listener is this
 * activity. onClick first requires a network connection, then logs an event and opens the chosen
 * screen or flow. The presenter gets its context when the activity is constructed and its listener
 * in onCreate, and onDestroy clears both.
 */
package net.daum.android.mail.settings.about

import android.widget.Toast
import about.BugReportBuilder
import about.ContactUsClickHandler
import about.GoPlayStoreReference
import app.result.TiaraAnalytics
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.base.BaseAppCompatActivity
import app.folder.AppUtils
import contract.AboutView
import app.ui.binding.ActivityAboutBinding
import io.reactivex.disposables.CompositeDisposable
import mail.sync4.MailHelper
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo
import net.daum.android.mail.web.OpenSourceLicenseActivity
import androidx.core.content.res.ResourcesCompat
import app.mail.sync5.MailSyncHelper
import app.search.ui.ServiceLocator
import app.ui.SenderInfoUtils
import app.update.UpdateManager
import util.MailUtils
import androidx.viewbinding.ViewBindings

class AboutActivity : BaseAppCompatActivity(), AboutView, View.OnClickListener {
    /**
     * Holds context and listener references back to this activity, so both are set to null in
     * onDestroy.
     */
    val presenter: BugReportBuilder = BugReportBuilder()
    val disposables: CompositeDisposable = CompositeDisposable()
    lateinit var binding: ActivityAboutBinding

    init {
        // The context is set at construction, before onCreate runs, so it is already available
        // when onCreate passes it to SenderInfoUtils.isAvailable.
        presenter.context = this
    }

    override val preferredStatusBarColor: Int
        get() {
            // Resolves the headerBackground resource id to a colour through the service locator,
            // so the status bar uses the same colour as the header background.
            val service = ServiceLocator.getInstance()
            val resId = headerBackground
            return service.getColor(this, resId)
        }

    override fun onClick(v: View?) {
        // Without a network connection no row responds, including the open-source license row.
        if (!MailUtils.ensureNetwork(this))
            return

        // A null view maps to NO_ID, which matches no branch, so the click is ignored.
        when (v?.id ?: View.NO_ID) {
            R.id.open_source_license -> {
                MailHelper.getTaskManager().trackEvent(this, "오픈소스_라이센스", null)
                AppUtils.startActivitySafely(this, Intent(applicationContext, OpenSourceLicenseActivity::class.java))
            }
            R.id.go_to_homepage -> {
                MailHelper.getTaskManager().trackEvent(this, "홈페이지가기", null)
                val blogUrl = AppInfo.appInfo.blogUrl
                // Starting ACTION_VIEW when no app can handle the URL throws
                // ActivityNotFoundException, which is caught here and shown as a short toast
                // instead.
                try {
                    val parseUri = Uri.parse(blogUrl)
                    val intent = Intent(Intent.ACTION_VIEW, parseUri)
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    MailHelper.createToast(this, Toast.LENGTH_SHORT, 1, getString(R.string.no_related_apps_chooser)).show()
                }
            }
            R.id.update_button -> {
                MailHelper.getTaskManager().trackEvent(this, "업데이트", null)
                // UpdateManager calls the lambda back with the activity and require4Part, and the
                // lambda wraps them in a GoPlayStoreReference.
                UpdateManager.requestUpdateInfo2(this, false) { activity, require4Part -> GoPlayStoreReference(activity as BaseAppCompatActivity, require4Part) }
            }
            R.id.need_help -> {
                // The storage permission check runs first, and the ContactUsClickHandler built
                // with 1 is passed to it to handle what follows.
                MailSyncHelper.checkStoragePermission(this, ContactUsClickHandler(this, 1))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated without a parent and not attached; the root is later cast to LinearLayout for
        // the binding.
        val root = layoutInflater.inflate(R.layout.activity_setting_about, null, false)

        // Because this returns Nothing, each elvis branch below makes its local non-null, and the
        // exception message shows the resource name of the missing id.
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

        // every view of the layout must be present before the binding is built
        if (ViewBindings.findChildViewById<View>(root, R.id.about_titlebar) as RelativeLayout? == null) missingView(R.id.about_titlebar)
        if (ViewBindings.findChildViewById<View>(root, R.id.app_icon) as ImageView? == null) missingView(R.id.app_icon)
        val appNameWithVersion = ViewBindings.findChildViewById<View>(root, R.id.app_name_with_version) as TextView?
            ?: missingView(R.id.app_name_with_version)
        // Views that are only null-checked are verified but not kept; only the five TextViews held
        // in locals are passed to the binding.
        if (ViewBindings.findChildViewById<View>(root, R.id.cutout_area_padding) == null) missingView(R.id.cutout_area_padding)
        val goToHomepage = ViewBindings.findChildViewById<View>(root, R.id.go_to_homepage) as TextView?
            ?: missingView(R.id.go_to_homepage)
        if (ViewBindings.findChildViewById<View>(root, R.id.mail_navi_title) as TextView? == null) missingView(R.id.mail_navi_title)
        val needHelp = ViewBindings.findChildViewById<View>(root, R.id.need_help) as TextView?
            ?: missingView(R.id.need_help)
        val openSourceLicense = ViewBindings.findChildViewById<View>(root, R.id.open_source_license) as TextView?
            ?: missingView(R.id.open_source_license)
        val updateButton = ViewBindings.findChildViewById<View>(root, R.id.update_button) as TextView?
            ?: missingView(R.id.update_button)

        // The arguments must follow the binding constructor's order, and the cast fails if the
        // layout root is not a LinearLayout.
        binding = ActivityAboutBinding(root as LinearLayout, appNameWithVersion, goToHomepage, needHelp,
            openSourceLicense, updateButton)
        setBindingContent(binding)
        // The let blocks below run only because the listener is set here; setting it later would
        // skip the version and update setup.
        presenter.listener = this
        // A null versionName shows as "unknown".
        val versionName = AppUtils.getPackageInfo2().versionName ?: "unknown"
        val versionCode = AppUtils.getAppVersionCode()
        val appInfo = AppInfo.appInfo
        val marketLatestVersionCode = appInfo.marketLatestVersionCode
        presenter.listener?.let { view ->
            val isLatestVersion = marketLatestVersionCode <= versionCode
            // The cast succeeds because the listener was set to this activity just above.
            val activity = view as AboutActivity
            activity.binding.appNameWithVersion.text =
                activity.getString(R.string.current_version) + " " + versionName
            val button = activity.binding.updateButton
            button.isEnabled = !isLatestVersion
            button.text = activity.getString(
                if (isLatestVersion) R.string.you_are_using_the_latest else R.string.update_to_the_latest
            )
            val colorId = if (isLatestVersion) R.color.mail_text_disable_update else R.color.mail_blue_point_color
            button.setTextColor(ResourcesCompat.getColor(button.resources, colorId, null))
        }
        // When the app is part of the device image (updated with the firmware), the update and
        // help rows are hidden. Their click listeners are still attached below.
        if (SenderInfoUtils.isAvailable(presenter.context)) {
            // hide the update and help entries
            presenter.listener?.let { view ->
                val activity = view as AboutActivity
                // GONE also removes the rows' space from the layout.
                activity.binding.updateButton.visibility = View.GONE
                activity.binding.needHelp.visibility = View.GONE
            }
        }

        // attach listeners
        binding.updateButton.setOnClickListener(this)
        binding.needHelp.setOnClickListener(this)
        binding.openSourceLicense.setOnClickListener(this)
        binding.goToHomepage.setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing these drops the presenter's references to the destroyed activity.
        presenter.listener = null
        presenter.context = null
        disposables.clear()
    }
}
