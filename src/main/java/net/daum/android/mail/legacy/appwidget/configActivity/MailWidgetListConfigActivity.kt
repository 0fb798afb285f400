package net.daum.android.mail.legacy.appwidget.configActivity

import android.widget.Toast
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView

import account.AccountManager2

import app.base.BaseAppCompatActivity
import app.mail.ui2.ActionRunnable
import app.notify2.MailRepository
import app.settings.ThemeResolver
import app.ui.Logger2
import app.update.EnvManager
import app.widget.MailListWidget

import dialog.DialogClickListener
import dialog.showTwoButtonDialog

import mail.sync4.MailHelper
import mail.widget2.ConfigClickListener

import net.daum.android.mail.R
import net.daum.android.mail.databinding.ActivityMailListWidgetConfigBinding
import net.daum.android.mail.widget.model.WidgetInfo

import widgetinfo.WidgetInfoStore

/**
 * Settings of a mail list widget: the account and folder it shows and the opacity of its
 * background, with a preview. Done saves them and redraws the widget; any other way out cancels.
 */
class MailWidgetListConfigActivity : BaseAppCompatActivity(), View.OnClickListener {
    override val fullscreenFlags: Long
        get() = 1L
    override fun getTextSizeStyle(textSizeStyle: Int): Int {
        return ThemeResolver.getWallpaperThemeRes()
    }

    lateinit var binding: ActivityMailListWidgetConfigBinding
    lateinit var widgetInfo: WidgetInfo
    lateinit var previewAccountItemTitle: TextView
    lateinit var previewFolderItemTitle: TextView
    lateinit var previewFolderItemIcon: View
    private var previewLayerBg: View? = null
    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID

    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.prev_icon) {
            handleOnBackPress()
        } else if (id == R.id.action) {
            // The settings are saved before the widget is redrawn, and the result carries the
            // widget id as the host expects. A failure is logged and the screen stays open.
            try {
                WidgetInfoStore.saveWidgetInfo(this, 4, appWidgetId, widgetInfo)
                MailListWidget.updateWidget(applicationContext, AppWidgetManager.getInstance(applicationContext), appWidgetId)

                val resultValue = Intent()
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                setResult(RESULT_OK, resultValue)
                finish()
            } catch (e: Exception) {
                Logger2.error("MailWidgetListConfigActivity", "MailWidgetListConfigActivity#onClick", e)
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMailListWidgetConfigBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Any exit before Done tells the widget host to drop the new widget.
        setResult(RESULT_CANCELED)
        val extras = intent.extras
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        }
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }

        // The stored settings, or the default account's inbox (100002 for the combined account).
        val stored = WidgetInfoStore.loadWidgetInfo(this, 4, appWidgetId)
        if (stored != null) {
            widgetInfo = stored
        } else {
            try {
                val defaultAccount = AccountManager2.instance.getDefaultAccount()!!
                widgetInfo = if (defaultAccount.isCombined()) {
                    WidgetInfo(appWidgetId, 15, defaultAccount.getId(), 100002L, 0)
                } else {
                    WidgetInfo(appWidgetId, 15, defaultAccount.getId(), MailRepository.getDefaultFolder(this, defaultAccount)!!.getId(), 0)
                }
            } catch (e: Exception) {
                Logger2.error("MailWidgetListConfigActivity", "MailWidgetListConfigActivity#onCreate", e)
                setResult(RESULT_CANCELED)
                finish()
                return
            }
        }

        // The black list widget gets the black preview.
        val layoutId = AppWidgetManager.getInstance(this).getAppWidgetInfo(appWidgetId)?.initialLayout
        val previewItem = LayoutInflater.from(this).inflate(
            if (layoutId == R.layout.widget_mail_list_black) R.layout.setting_widget_preview_b else R.layout.setting_widget_preview_w,
            binding.previewLayer, false
        )
        binding.previewLayer.addView(previewItem)
        previewLayerBg = binding.previewLayer.findViewById(R.id.preview_layer_bg)

        // The widget's own account, not the current one. A missing account ends the screen with a
        // prompt to log in first.
        val account = widgetInfo.account
        if (account == null) {
            MailHelper.makeToastFromContext(applicationContext, R.string.widget_login_help_first, Toast.LENGTH_SHORT, 0).show()
            setResult(RESULT_CANCELED)
            finish()
            return
        }

        binding.titleLayer.setBackgroundResource(R.drawable.widget_setting_title_bg)
        binding.title.setText(R.string.widget_configure_title)
        binding.title.setBackgroundColor(Color.TRANSPARENT)
        binding.title.setTextColor(Color.WHITE)
        binding.prevIcon.setImageResource(R.drawable.btn_top_w_close)
        binding.action.setText(R.string.done)
        binding.action.setTextColor(Color.WHITE)
        binding.action.visibility = View.VISIBLE
        binding.prevIcon.setOnClickListener(this)
        binding.action.setOnClickListener(this)
        updateStatusBarMode(true)

        // A failure here is only logged and the screen stays open without the account and folder
        // rows.
        try {
            previewAccountItemTitle = MailRepository.addSettingItem(
                this,
                binding.previewSettingItemLayer,
                getString(R.string.scroll_widget_setting_account_title),
                account.getDisplayName(),
                ConfigClickListener(this, 0)
            ).findViewById(R.id.preview_item)

            // The stored folder, or the synthetic All/Unread folder; a combined account always
            // shows its inbox.
            val folder = MailRepository.findFolder(this, account, widgetInfo.folderId)
            val folderItem = MailRepository.addSettingItem(
                this,
                binding.previewSettingItemLayer,
                getString(R.string.scroll_widget_setting_folder_title),
                folder?.getDisplayName(),
                ConfigClickListener(this, 1)
            )
            previewFolderItemTitle = folderItem.findViewById(R.id.preview_item)
            previewFolderItemIcon = folderItem.findViewById(R.id.preview_item_icon)
            // The combined account's folder cannot be changed, so it gets no folder arrow.
            if (account.isCombined()) {
                previewFolderItemIcon.visibility = View.GONE
            }
        } catch (e: Exception) {
            Logger2.error("MailWidgetListConfigActivity", "MailWidgetListConfigActivity#onCreate", e)
        }

        // With the lock password on, the user is told that the widget shows mail without it; a
        // negative answer cancels (DialogClickListener kind 2).
        if (EnvManager.getInstance().isPasswordEnabled) {
            currentDialog = showTwoButtonDialog(
                this,
                getString(R.string.widget_password_alert_title),
                getString(R.string.widget_password_alert_message),
                R.string.dialog_button_ok,
                R.string.cancel,
                DialogClickListener(this, 2)
            )
        }

        // The listener is set before the progress, so the stored opacity reaches the preview.
        binding.widgetOpacitySeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress works as transparency: progress 30 of 100 gives the preview alpha 0.7.
                widgetInfo.alpha = progress
                previewLayerBg?.alpha = 1 - progress.toFloat() / seekBar.max.toFloat()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        binding.widgetOpacitySeekbar.progress = widgetInfo.alpha
    }

    override fun onResume() {
        super.onResume()
        // After layout, when the content is taller than the screen, the preview shrinks to its
        // soft-key height (ActionRunnable kind 1).
        if (::binding.isInitialized) {
            binding.previewLayer.post {
                if (findViewById<ScrollView>(R.id.scoroller)?.canScrollVertically(1) == true) {
                    ActionRunnable(this, 1).run()
                }
            }
        }
    }

    /**
     * Dismisses the dialog held in currentDialog (the password notice, an account or folder list).
     */
    override fun onStop() {
        super.onStop()
        dismissDialog()
    }

    /**
     * Backing out counts as canceling the widget setup.
     */
    override fun handleOnBackPress() {
        setResult(RESULT_CANCELED)
        super.handleOnBackPress()
    }
}
