/*
 * Builds the settings screen: a list of account rows on top and a fixed menu of setting entries
 * below, with every click routed through the single onClick and told apart by view id. onCreate
 * binds the layout views by hand and registers the menu entries in menuItems. onStart rebuilds the
 * account rows, and onResume rebuilds the menu rows every time. onResume rebuilds the accounts a
 * second time only when needsRefresh is set. When needsRestart is true, finish reopens the start
 * activity after closing this one.
 */
package net.daum.android.mail.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import app.util3.AccessibilityUtils
import account.AccountManager2
import accountitem.AccountItemViews
import app.result.TiaraAnalytics
import app.base.BaseAppCompatActivity
import app.ui.binding.ActionBarBinding
import binding.MainSettingBinding
import dialog.CustomDialogBuilder
import dialog.DialogClickListener
import dialog.showYesNoDialog
import app.ui.DisplayUtils
import app.misc.AppUiHelper
import app.ui3.ClickDispatcher
import mail.sync4.MailHelper
import menu.SettingMenuItem
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo
import net.daum.android.mail.legacy.setting.activity.CustomerSettingActivity
import net.daum.android.mail.legacy.setting.activity.ManageAppSettingActivity
import net.daum.android.mail.legacy.setting.activity.NormalSettingActivity
import net.daum.android.mail.legacy.setting.activity.SettingAccountChooseActivity
import net.daum.android.mail.login.account.setting.AccountPresetsListActivity
import net.daum.android.mail.settings.about.AboutActivity
import net.daum.android.mail.settings.password.PasswordSettingActivity
import app.view.animation.getThemeDrawableId
import app.settings.ThemeResolver
import app.folder.AppUtils
import androidx.viewbinding.ViewBindings
import android.view.LayoutInflater

class MainSettingActivity : BaseAppCompatActivity(), View.OnClickListener {

    /**
     * When true, the next onResume rebuilds the account rows once more and then clears the flag.
     */
    @JvmField var needsRefresh = false

    /**
     * Read only in finish, which reopens the start activity and resets it to false.
     */
    @JvmField var needsRestart = false
    /**
     * Filled once in onCreate and turned into rows on every onResume; insertion order is the
     * on-screen order.
     */
    @JvmField var menuItems = ArrayList<SettingMenuItem>()

    /**
     * Assigned in onCreate, so the two layer getters below throw
     * UninitializedPropertyAccessException if used before then.
     */
    lateinit var binding: MainSettingBinding

    val settingAccountLayer: LinearLayout
        get() = binding.settingAccountLayer
    val settingItemLayer: LinearLayout
        get() = binding.settingItemLayer


    /**
     * Clears the account layer first, because onStart calls this on every visit and rows would
     * otherwise pile up; an empty account list leaves the layer empty.
     */
    fun populateAccounts() {
        settingAccountLayer.removeAllViewsInLayout()
        val accountManager = AccountManager2.instance
        val accounts = accountManager.accounts
        for (i in accounts.indices) {
            val account = accounts[i]
            val onClickListener = ClickDispatcher(15, this, account)
            AccountItemViews.addAccountItem(
                this,
                settingAccountLayer,
                account,
                onClickListener
            )
            // While touch exploration is on, this runs after each added row and always targets the
            // first row.
            if (settingAccountLayer.childCount > 0 && AccessibilityUtils.isTouchExplorationEnabled(this)) {
                AccessibilityUtils.postAccessibilityRefresh(settingAccountLayer.getChildAt(0))
            }
        }
    }

    /**
     * The flag is reset after the restart so a repeated finish call does not open the start
     * activity twice.
     */
    override fun finish() {
        super.finish()
        if (needsRestart) {
            AppUtils.openStartActivity(this)
            needsRestart = false
        }
    }

    /**
     * A null view or an unmatched id does nothing; menu rows match here because onResume gives
     * each row its SettingMenuItem id.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.prev_icon -> finish()
            R.id.setting_normal -> AppUtils.startActivitySafely(this, Intent(applicationContext, NormalSettingActivity::class.java))
            // When areNotificationsBlocked returns true, a notification permission dialog is shown instead of the
            // account chooser. Its listener is created with code 14.
            R.id.setting_alarm -> if (AppUiHelper.areNotificationsBlocked(this)) {
                showYesNoDialog(
                    this,
                    getString(R.string.dialog_title_guide),
                    getString(R.string.need_notification_permission),
                    getString(R.string.setting_title),
                    getString(
                        R.string.dialog_button_ok
                    ),
                    DialogClickListener(this, 14)
                )
            } else {
                // The chooser receives the request type under the accountChooserRequestType key.
                val intent = Intent(applicationContext, SettingAccountChooseActivity::class.java)
                intent.putExtra(
                    "accountChooserRequestType",
                    1
                )
                AppUtils.startActivitySafely(this, intent)
            }
            R.id.setting_password -> AppUtils.startActivitySafely(this, Intent(applicationContext, PasswordSettingActivity::class.java))
            R.id.setting_customer -> AppUtils.startActivitySafely(this, Intent(applicationContext, CustomerSettingActivity::class.java))
            R.id.setting_appinfo -> AppUtils.startActivitySafely(this, Intent(applicationContext, AboutActivity::class.java))
            R.id.setting_manage_app -> AppUtils.startActivitySafely(this, Intent(applicationContext, ManageAppSettingActivity::class.java))
            // The account list is read fresh on each click; for example, 9 accounts opens the
            // preset list, while 10 or more shows the limit dialog instead.
            R.id.setting_add_account -> {
                val accountCount = AccountManager2.instance.getAccounts().size
                if (accountCount == -1) {
                    showConfirmSnackbar(getString(R.string.error_temp))
                } else if (accountCount < 10) {
                    val addAccountIntent = Intent(applicationContext, AccountPresetsListActivity::class.java)
                    // CLEAR_TOP together with SINGLE_TOP reuses an existing preset screen in the
                    // task instead of stacking a new one.
                    addAccountIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    AppUtils.startActivitySafely(this, addAccountIntent)
                    MailHelper.getTaskManager().trackEvent(this, "설정_계정추가", null)
                } else {
                    val builder = CustomDialogBuilder(this)
                    builder.setTitle(R.string.notice)
                    // The same limit of 10 is formatted into the message, so it must change
                    // together with the check above.
                    builder.message = getString(R.string.account_limit_max_format, 10)
                    builder.setRightButtonText(R.string.dialog_button_ok)
                    val accountLimitMaxDialog = builder.createDefaultDialog()
                    showDialog(accountLimitMaxDialog)
                }
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is inflated without a parent, and its root must be a LinearLayout or the cast
        // throws ClassCastException.
        val view = layoutInflater.inflate(R.layout.activity_setting, null, false)
        val root = view as LinearLayout
        // Every required child view must exist; the first missing one aborts with its resource name
        fun missingView(id: Int) =
            NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        // These two views are only checked for presence and are not kept in the binding.
        ViewBindings.findChildViewById<View>(view, R.id.name) as TextView? ?: throw missingView(R.id.name)
        ViewBindings.findChildViewById<View>(view, R.id.setting_account_add_img) as ImageView? ?: throw missingView(R.id.setting_account_add_img)
        val accountLayer = ViewBindings.findChildViewById<View>(view, R.id.setting_account_layer) as LinearLayout?
            ?: throw missingView(R.id.setting_account_layer)
        val addAccountLayout = ViewBindings.findChildViewById<View>(view, R.id.setting_add_account) as RelativeLayout?
            ?: throw missingView(R.id.setting_add_account)
        val itemLayer = ViewBindings.findChildViewById<View>(view, R.id.setting_item_layer) as LinearLayout?
            ?: throw missingView(R.id.setting_item_layer)
        val titleAccount = ViewBindings.findChildViewById<View>(view, R.id.title_account) as TextView?
            ?: throw missingView(R.id.title_account)
        val titleCommon = ViewBindings.findChildViewById<View>(view, R.id.title_common) as TextView?
            ?: throw missingView(R.id.title_common)
        val titleHeader = ViewBindings.findChildViewById<View>(view, R.id.title_header_layer)
            ?: throw missingView(R.id.title_header_layer)
        // The binding is assembled from the views found above, with the header wrapped by
        // ActionBarBinding.bind.
        binding = MainSettingBinding(
            root,
            accountLayer,
            addAccountLayout,
            itemLayer,
            titleAccount,
            titleCommon,
            ActionBarBinding.bind(titleHeader)
        )
        setBindingContent(binding)
        (binding.titleHeaderLayer.prevIcon as ImageView).setOnClickListener(this)

        // Only the back icon and the add-account row get the listener here; menu rows get theirs
        // in onResume.
        binding.settingAddAccount.setOnClickListener(this)

        // The alarm entry reuses R.string.notice as its title, the same string used as the limit
        // dialog title.
        menuItems.add(SettingMenuItem(R.id.setting_normal, R.string.setting_normal, R.drawable.btn_i_setup))
        menuItems.add(SettingMenuItem(R.id.setting_alarm, R.string.notice, R.drawable.btn_i_notice))
        menuItems.add(SettingMenuItem(R.id.setting_password, R.string.setting_password, R.drawable.btn_i_key))
        menuItems.add(SettingMenuItem(R.id.setting_manage_app, R.string.setting_manage_app, R.drawable.btn_i_fix))
        menuItems.add(SettingMenuItem(R.id.setting_customer, R.string.setting_customer, R.drawable.btn_i_customer))
        menuItems.add(SettingMenuItem(R.id.setting_appinfo, R.string.setting_appinfo, R.drawable.btn_i_info))

        val title = binding.titleHeaderLayer.titleText
        // The accessibility_subject string is appended to the visible title text, and the two
        // section titles below get the same treatment.
        title.contentDescription =
            binding.titleHeaderLayer.titleText.text.toString() + " " + getString(R.string.accessibility_subject)
        binding.titleHeaderLayer.iconLayer.setBackgroundColor(
            ThemeResolver.instance.getColor(this, R.color.setting_actionbar_bg)
        )

        binding.titleCommon.contentDescription =
            binding.titleCommon.text.toString() + " " + getString(R.string.accessibility_subject)
        binding.titleAccount.contentDescription =
            binding.titleAccount.text.toString() + " " + getString(R.string.accessibility_subject)
    }

    /**
     * Menu rows are rebuilt on every resume so the new-version badge follows the current AppInfo
     * value.
     */
    public override fun onResume() {
        super.onResume()
        settingItemLayer.removeAllViewsInLayout()
        for (menuitem in menuItems) {
            // Inflating with the layer as parent but attach set to false gives the row the right
            // layout params; it is added explicitly at the end of the loop.
            val itemLayout = LayoutInflater.from(this).inflate(R.layout.setting_main_item, settingItemLayer, false)
            val title = itemLayout.findViewById<TextView>(R.id.title)

            val icon = itemLayout.findViewById<ImageView>(R.id.icon)
            icon.setImageResource(getThemeDrawableId(this, menuitem.iconRes))

            title.setText(menuitem.titleRes)

            // The row takes the menu id, which is what onClick matches against.
            itemLayout.id = menuitem.id

            itemLayout.setOnClickListener(this)
            DisplayUtils.applyRippleForeground(this, itemLayout)

            // The badge appears only when the market version code is strictly greater; for
            // example, 120 against an installed 118 adds the i_new drawable at the end of the
            // title with 10 dp padding, while equal codes add nothing.
            if (menuitem.id == R.id.setting_appinfo) {
                val currentVersionCode = AppUtils.getAppVersionCode()
                val marketVersionCode = AppInfo.appInfo.marketLatestVersionCode
                if (marketVersionCode > currentVersionCode) {
                    val marketImage = ResourcesCompat.getDrawable(resources, R.drawable.i_new, null)
                    title.setCompoundDrawablesWithIntrinsicBounds(null, null, marketImage, null)
                    title.compoundDrawablePadding = DisplayUtils.dpToPxFloat(this, 10F).toInt()
                }
            }
            // This is set after setText, so the description is built from the title resource text.
            title.contentDescription = title.text.toString() + ", " + getString(R.string.accessibility_button)
            settingItemLayer.addView(itemLayout)
        }

        // onStart has already rebuilt the accounts before onResume runs, so this is a second
        // rebuild within the same visit.
        if (needsRefresh) {
            needsRefresh = false
            populateAccounts()
        }
    }

    /**
     * Account rows are rebuilt each time the screen becomes visible, so rows for accounts added or
     * removed elsewhere are up to date.
     */
    public override fun onStart() {
        super.onStart()
        populateAccounts()
    }

    companion object {
        const val DEFAULT_FLAG: Int = 0
    }
}
