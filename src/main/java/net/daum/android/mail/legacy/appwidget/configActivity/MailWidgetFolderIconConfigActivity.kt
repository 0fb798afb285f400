/*
 * Runs the configuration screen for the one-by-one folder icon widget. onCreate first checks the
 * widget id and that at least one account exists. It then loads the stored WidgetInfo, or builds
 * and saves a default one, resolves its account and folder, and builds two style previews plus
 * account and folder setting rows. updateIconStyle and bindFolder refresh the screen from the
 * shared widgetInfo. Pressing Done pushes new views to the widget, saves widgetInfo and returns
 * RESULT_OK, while the close path and early exits leave RESULT_CANCELED.
 */
package net.daum.android.mail.legacy.appwidget.configActivity

import android.widget.Toast
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import app.base.BaseAppCompatActivity

import app.ui.Logger2
import app.ui.MailStringUtils

import account.AccountManager2
import app.settings.ThemeResolver

import app.search.ui.ServiceLocator

import app.notify2.MailRepository

import mail.sync4.MailHelper

import mail.widget2.WidgetFolderIconClickListener

import mailutil.MailUtils2
import widgetinfo.WidgetInfoStore

import net.daum.android.mail.R

import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.widget.model.WidgetInfo
import net.daum.android.solmail.appwidget.MailWidgetProviderOneByOne
import android.view.LayoutInflater

/**
 * 이 액티비티는 폴더 아이콘 위젯의 아이콘을 스타일을 설정하기 위한 액티비티이다.
 *
 */
class MailWidgetFolderIconConfigActivity : BaseAppCompatActivity(), View.OnClickListener {
    override val fullscreenFlags: Long
        get() = 1L
    /**
     * Ignores the requested text size style and always returns the wallpaper theme resource.
     */
    override fun getTextSizeStyle(textSizeStyle: Int): Int {
        return ThemeResolver.getWallpaperThemeRes()
    }

    /**
     * Stays 0 when the launching intent has no extras. AppWidgetManager.INVALID_APPWIDGET_ID is 0,
     * so onCreate then cancels and finishes.
     */
    private var appWidgetId = 0
    /**
     * Shared state edited by this screen and saved by the Done handler; every method here
     * dereferences it with !!, so none may run before onCreate has set it.
     */
    @JvmField
    var widgetInfo: WidgetInfo? = null
    private lateinit var titleHeaderLayer: View
    private lateinit var titleView: TextView
    private lateinit var actionButton: TextView
    private lateinit var prevIconView: ImageView
    private lateinit var previewLayerStyle1: LinearLayout
    private lateinit var previewLayerStyle2: LinearLayout
    private lateinit var previewSettingItemLayer: LinearLayout
    private lateinit var settingItemLayer: RelativeLayout

    // 계정정보 변경을 위해 필요한 뷰.
    lateinit var folderNameStyle1: TextView
    private lateinit var unreadCountStyle1: TextView
    lateinit var folderNameStyle2: TextView
    private lateinit var unreadCountStyle2: TextView
    lateinit var configItemText: TextView
    lateinit var folderItemText: TextView
    lateinit var folderItemIcon: View

    /**
     * 선택된 아이콘 스타일을 화면에 표시하는 함수
     */
    fun updateIconStyle(iconType: Int) {
        // Stores the choice in widgetInfo so that Done saves it. Type 0 highlights the first
        // preview and clears the second, while any other value does the reverse.
        widgetInfo!!.iconType = iconType

        if (widgetInfo!!.iconType == 0) {
            previewLayerStyle1.setBackgroundResource(R.drawable.widget_icon_style_select_bg)
            previewLayerStyle2.setBackgroundColor(Color.TRANSPARENT)
        } else {
            previewLayerStyle1.setBackgroundColor(Color.TRANSPARENT)
            previewLayerStyle2.setBackgroundResource(R.drawable.widget_icon_style_select_bg)
        }
    }

    fun bindFolder(folder: SFolder?) {
        // Both preview styles get the same folder name and unread text. A count of 0 blanks the
        // unread view; otherwise the count's digits go through maskLeadingChars with 3. A null
        // folder throws at the !!.
        val folderName = folder!!.getDisplayName()

        // style 1에 2개의 뷰 설정
        folderNameStyle1.setText(folderName)
        unreadCountStyle1.setText(
            if (folder.getUnreadCount() == 0) "" else MailStringUtils.maskLeadingChars(
                folder.getUnreadCount().toString(), 3
            )
        )

        // style 2에 2개의 뷰 설정
        folderNameStyle2.setText(folderName)
        unreadCountStyle2.setText(
            if (folder.getUnreadCount() == 0) "" else MailStringUtils.maskLeadingChars(
                folder.getUnreadCount().toString(), 3
            )
        )
    }

    override fun onClick(v: View) {
        val id = v.getId()
        // Going through handleOnBackPress() reports RESULT_CANCELED to the widget host.
        if (id == R.id.widget_prev_icon) {
            this.handleOnBackPress()
        } else if (id == R.id.action) {
            // The order is to redraw the widget from the edited widgetInfo, then persist it under
            // the same store argument 1 used when loading, then report success. If any step
            // throws, the error is only logged and the activity stays open with the
            // RESULT_CANCELED set in onCreate.
            try {
                AppWidgetManager.getInstance(getApplicationContext())
                    .updateAppWidget(
                        appWidgetId,
                        MailWidgetProviderOneByOne.buildViews(
                            getApplicationContext(),
                            appWidgetId,
                            widgetInfo
                        )
                    )
                WidgetInfoStore.saveWidgetInfo(
                    this,
                    1,
                    appWidgetId,
                    widgetInfo
                )

                val resultValue = Intent()
                // The widget host expects the widget id back with RESULT_OK to treat the
                // configuration as finished.
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                setResult(RESULT_OK, resultValue)
                finish()
            } catch (e: Exception) {
                Logger2.error(
                    "MailWidgetFolderIconConfigActivity",
                    "MailWidgetFolderIconConfigActivity#onClick",
                    e
                )
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_mail_icon_widget_config)

        // 하단 Divider 제거
        findViewById<View>(R.id.widget_header_divider).visibility = View.GONE

        // 액티비티의 주요 레이아웃 등록
        titleHeaderLayer = findViewById(R.id.title_header_layer)
        titleView = findViewById(R.id.title)
        actionButton = findViewById(R.id.action)
        prevIconView = findViewById(R.id.widget_prev_icon)
        previewLayerStyle1 = findViewById(R.id.preview_layer_style_1)
        previewLayerStyle2 = findViewById(R.id.preview_layer_style_2)
        previewSettingItemLayer = findViewById(R.id.preview_setting_item_layer)

        findViewById<View>(R.id.widget_prev_icon).setOnClickListener(this)
        findViewById<View>(R.id.action).setOnClickListener(this)

        // 기존 설정이 없어 Canceled된 경우를 위해 설정
        setResult(RESULT_CANCELED)

        val extras = getIntent().getExtras()
        if (extras != null) {
            // Falls back to INVALID_APPWIDGET_ID when the extra is absent, which the next check
            // rejects.
            appWidgetId = extras.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
            )
        }

        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            setResult(RESULT_CANCELED)
            finish()
            return
        } else if (AccountManager2.instance.getAccounts().size < 1) {
            val appContext = getApplicationContext()
            MailHelper.makeToastFromContext(
                appContext,
                R.string.widget_login_help_first,
                Toast.LENGTH_SHORT,
                0
            ).show()
            setResult(RESULT_CANCELED)
            finish()
            return
        } else {
            // Set loading configuration (non-empty account list)
            this.widgetInfo = WidgetInfoStore.loadWidgetInfo(
                this,
                1,
                appWidgetId
            )

            // No saved configuration exists for this widget yet, so one is built from the default
            // account and its default folder. It is saved at once, before the user presses Done.
            if (this.widgetInfo == null) {
                val firstAccount = AccountManager2.instance.getDefaultAccount()!!
                val firstFolder = MailRepository.getDefaultFolder(this, firstAccount)

                if (firstFolder == null) {
                    setResult(RESULT_CANCELED)
                    return
                } else {
                    // A combined account is stored with the fixed folder id 100002L instead of the
                    // default folder's own id.
                    if (firstAccount.isCombined()) {
                        this.widgetInfo = WidgetInfo(
                            appWidgetId,
                            0,
                            firstAccount.getId(),
                            100002L,
                            0
                        )
                    } else {
                        this.widgetInfo = WidgetInfo(
                            appWidgetId,
                            0,
                            firstAccount.getId(),
                            firstFolder.getId(),
                            0
                        )
                    }

                    WidgetInfoStore.saveWidgetInfo(
                        this,
                        1,
                        appWidgetId,
                        this.widgetInfo
                    )
                }
            }
        }

        // Both ids come from widgetInfo, whether it was loaded or just created. If either no
        // longer resolves, the screen cancels instead of showing a partial preview.
        val widgetAccount = AccountManager2.instance.getAccountById(
            this.widgetInfo!!.accountId
        )
        val widgetFolder: SFolder? = MailRepository.getFolderById(
            this,
            widgetAccount,
            this.widgetInfo!!.folderId
        )

        if (widgetFolder == null || widgetAccount == null) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }

        // 아이콘 스타일 설정 레이아웃을 설정한다.
        val layer1 = LayoutInflater.from(this).inflate(R.layout.widget_icon_type_layout, previewLayerStyle1, false) as LinearLayout
        layer1.setGravity(Gravity.CENTER)
        previewLayerStyle1.addView(layer1)
        this.folderNameStyle1 = layer1.findViewById<TextView>(R.id.widget_icon_folder_name)
        this.unreadCountStyle1 = layer1.findViewById<TextView>(R.id.widget_icon_folder_unread_count)
        // The two preview layers get listener codes 0 and 1, and the account and folder rows below
        // get 2 and 3.
        previewLayerStyle1.setOnClickListener(
            WidgetFolderIconClickListener(
                this,
                0
            )
        )

        val layer2 = LayoutInflater.from(this).inflate(R.layout.widget_icon_type_layout_1, previewLayerStyle2, false) as LinearLayout
        layer2.setGravity(Gravity.CENTER)
        previewLayerStyle2.addView(layer2)
        this.folderNameStyle2 = layer2.findViewById<TextView>(R.id.widget_icon_folder_name)
        this.unreadCountStyle2 = layer2.findViewById<TextView>(R.id.widget_icon_folder_unread_count)
        previewLayerStyle2.setOnClickListener(
            WidgetFolderIconClickListener(
                this,
                1
            )
        )

        // 폴더 / 계정 리스트에 대한 데이터를 설정한다.
        this.bindFolder(widgetFolder)
        // Binding runs only after both layers are inflated, because bindFolder and updateIconStyle
        // write into views found in them.
        updateIconStyle(this.widgetInfo!!.iconType)

        // 0. 액티비티의 메인 타이틀
        titleHeaderLayer.setBackgroundResource(R.drawable.widget_setting_title_bg)
        // 액티비티 타이틀을 설정합니다.
        titleView.setText(R.string.widget_configure_title)
        titleView.setBackgroundColor(Color.TRANSPARENT)
        titleView.setTextColor(Color.WHITE)
        actionButton.setTextColor(Color.WHITE)
        prevIconView.setImageResource(R.drawable.btn_top_w_close)
        // 액티비티의 Action Button 표시
        actionButton.setText(R.string.done)
        actionButton.setVisibility(View.VISIBLE)
        updateStatusBarMode(true)

        // If adding the setting rows fails, the error is logged and the screen stays up with the
        // previews already built.
        try {
            // 1. 계정 영역
            this.configItemText =
                (MailRepository.addSettingItem(
                    this,
                    previewSettingItemLayer,
                    this.getString(R.string.widget_config_title),
                    widgetAccount.getDisplayName(),
                    WidgetFolderIconClickListener(
                        this,
                        2
                    )
                ) as RelativeLayout).findViewById<TextView>(R.id.preview_item)

            // 2. 폴더 선택을 위한 레이아웃 설정
            val settingItem = MailRepository.addSettingItem(
                this,
                previewSettingItemLayer,
                this.getString(R.string.scroll_widget_setting_folder_title),
                widgetFolder.getDisplayName(),
                WidgetFolderIconClickListener(
                    this,
                    3
                )
            )

            // The folder row's layout, label and arrow icon are kept in fields, and the arrow is
            // hidden below for a combined account.
            settingItemLayer = settingItem as RelativeLayout
            folderItemText = settingItem.findViewById<TextView>(R.id.preview_item)
            folderItemIcon = settingItem.findViewById<View>(R.id.preview_item_icon)

            // 통합 계정이면 폴더 항목의 화살표를 숨긴다.
            if (widgetAccount.isCombined()) {
                folderItemIcon.visibility = View.GONE
            }
        } catch (e: Exception) {
            Logger2.error(
                "MailWidgetFolderIconConfigActivity",
                "MailWidgetFolderIconConfigActivity#onCreate",
                e
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * 액티비티가 Stop될 때 Dialog를 Dismiss())해준다.
     */
    override fun onStop() {
        super.onStop()
        dismissDialog()
    }

    override fun handleOnBackPress() {
        // Sets the cancel result again before the base back handling finishes, so leaving this way
        // never reports RESULT_OK.
        setResult(RESULT_CANCELED)
        super.handleOnBackPress()
    }
}
