/*
 * Binds a subclass-filled list of SettingsItem rows to ListView rows, choosing a row layout from
 * each item's style and filling in its title, widgets, click and accessibility behaviour. Category
 * and space rows take a short path and return early. Every other row goes through a shared pass
 * that resets the click, accessibility, drawable, color and alpha state on each bind, because a
 * recycled view still carries whatever the last row of that style set. Subclasses supply the rows
 * and implement refresh.
 */
package app.errors

import app.ui.LogHelper
import androidx.core.view.ViewCompat

import app.folder.AppUtils

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.res.ResourcesCompat

import app.ui.DisplayUtils
import app.ui.logError

import app.listener.ItemClickListener
import app.setting.SettingCheckListener

import net.daum.android.mail.MailApplication
import net.daum.android.mail.R


import app.util2.ViewUtils

import app.interaction.SettingStyle
import app.interaction.SettingsItem

import app.preference.PreferenceUtils

import app.settings.ThemeResolver

import app.ui.model.NotModifiedException

import app.util3.MailUtils
import android.view.LayoutInflater

abstract class SettingListAdapter(@JvmField val context: Context) : BaseAdapter() {
    @JvmField val resources: Resources
    @JvmField val items: ArrayList<SettingsItem> = ArrayList()

    @JvmField var dialog: Dialog? = null
    abstract fun refresh()

    override fun getItem(position: Int): SettingsItem {
        return items[position]
    }

    /**
     * Category, space, description and divider rows never accept taps. A position past the end of
     * items skips the style check and defers to BaseAdapter.
     */
    override fun isEnabled(position: Int): Boolean {
        if (items.size > position) {
            when (SettingStyle.of(getItem(position).style)) {
                SettingStyle.CATEGORY, SettingStyle.SPACE, SettingStyle.DESCRIPTION, SettingStyle.DIVIDER -> return false
                else -> {}
            }
        }
        return super.isEnabled(position)
    }

    /**
     * Returning false makes the list call isEnabled per position, which is what lets the
     * header-style rows above be skipped.
     */
    override fun areAllItemsEnabled(): Boolean {
        return false
    }

    override fun getCount(): Int {
        return items.size
    }

    /**
     * Ids follow the position, not the item, so position 3 always gets 100003 whatever item sits
     * there.
     */
    override fun getItemId(position: Int): Long {
        return (position + 100000).toLong()
    }

    override fun getViewTypeCount(): Int {
        return SettingStyle.values().size + 1
    }

    /**
     * The view type is the style code, so it always falls in 0 until getViewTypeCount(). A
     * recycled view is only handed back for a row of the same style, which is why inConvertView is
     * reused without checking its layout.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).style
    }

    override fun getView(position: Int, inConvertView: View?, parent: ViewGroup?): View {
        val item = getItem(position)
        val isHeader = when (SettingStyle.of(item.style)) {
            SettingStyle.CATEGORY, SettingStyle.SPACE -> true
            else -> false
        }

        if (isHeader) {
            // This early return skips the click, enabled, color and accessibility binding done for
            // ordinary rows.
            val convertView = inConvertView
                ?: LayoutInflater.from(context).inflate(ViewUtils.getSettingRowLayout(item.style), parent, false)
            when (SettingStyle.of(item.style)) {
                SettingStyle.CATEGORY -> {
                    convertView.findViewById<TextView>(R.id.title)?.text =
                        AppUtils.fromHtml(item.title)
                    // The divider is hidden only on the row at position 0, so the first category
                    // draws no line above it.
                    convertView.findViewById<View>(R.id.divider)?.visibility =
                        if (position == 0) View.GONE else View.VISIBLE
                }
                SettingStyle.SPACE -> {
                    // The spacer height is item.type in dp, converted to pixels. The spacer has
                    // no click listener.
                    convertView.layoutParams = AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        DisplayUtils.dpToPx(convertView.context, item.type.toFloat())
                    )
                    convertView.setOnClickListener(null)
                }
                else -> {}
            }
            return convertView
        }

        // The ripple is applied only on a fresh inflate, so a recycled view keeps it from its
        // earlier bind. Custom content is set again on every bind.
        val convertView = inConvertView
            ?: LayoutInflater.from(context).inflate(ViewUtils.getSettingRowLayout(item.style), parent, false)
                .apply {
                    when (SettingStyle.of(item.style)) {
                        SettingStyle.CATEGORY, SettingStyle.SPACE, SettingStyle.DESCRIPTION, SettingStyle.DIVIDER -> {}
                        else -> {
                            DisplayUtils.applyRippleForeground(this@SettingListAdapter.context, this)
                        }
                    }
                }
        convertView.apply {
                    if (SettingStyle.of(item.style) == SettingStyle.CUSTOM) {
                        try {
                            // The wrap is cleared first so a recycled row drops the accessory of
                            // the item it showed before. Any throwable here is logged, and the row
                            // is still returned without its accessory.
                            findViewById<ViewGroup>(R.id.custom_wrap)?.let {
                                it.removeAllViewsInLayout()
                            }
                            findViewById<ViewGroup>(R.id.custom_wrap)?.let {
                                it.addView(item.accessory)
                            }
                        } catch (e: Throwable) {
                            if (e is NotModifiedException) {
                                LogHelper.logWithPrefix(
                                    "tryOrNull ",
                                    e.localizedMessage,
                                    "extension"
                                )
                            } else {
                                logError("extension", "tryOrNull", e)
                            }
                        }
                    }
                }

        val clickListener = item.clickListener
        // A row without a listener is made unclickable so the list's own item click behaviour
        // still applies. The lambda reads item.clickListener again when tapped, not at bind time.
        if (clickListener == null) {
            convertView.isClickable = false
            convertView.setOnClickListener(null)
        } else {
            convertView.isClickable = true
            convertView.setOnClickListener { item.clickListener?.onClick(it) }
        }

        val settingKey = convertView.findViewById<TextView>(R.id.settingKey)
        settingKey?.apply {
            text = item.title
            // When iconRes equals the app version code and the preference named by tag is false or
            // missing, the i_new drawable is stored in item.position. The assignment stays on the
            // item and is not undone here.
            if (item.iconRes == AppUtils.getAppVersionCode() && item.tag != null) {
                if (!PreferenceUtils.getBoolean(MailApplication.getInstance().applicationContext, item.tag, false)) {
                    item.position = R.drawable.i_new
                }
            }
            // item.position is loaded as a drawable resource and shown at the end of the title
            // with 6dp padding; -1 means no drawable.
            if (item.position != -1) {
                setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    ResourcesCompat.getDrawable(
                        this@SettingListAdapter.resources,
                        item.position,
                        null
                    ),
                    null
                )
                compoundDrawablePadding =
                    DisplayUtils.dpToPxFloat(this@SettingListAdapter.context, 6f).toInt()
            } else {
                // Clears any end drawable left on a recycled view.
                setCompoundDrawables(null, null, null, null)
            }
        }
        convertView.isEnabled = item.enabled
        // The delegate and content description are reset on every bind; the style branch below may
        // set a delegate again.
        ViewCompat.setAccessibilityDelegate(convertView, null)
        convertView.contentDescription = null
        // Only disabled rows titled with the login-info string get an ItemClickListener delegate,
        // and only while touch exploration is on.
        if (!item.enabled && MailUtils.isTouchExplorationActive(context)) {
            val title = item.title
            if (title != null && title == resources.getString(R.string.setting_account_logininfo)) {
                ViewCompat.setAccessibilityDelegate(convertView, ItemClickListener(item))
            }
        }

        // The item is kept on the view so code holding only the view can reach its item.
        convertView.tag = item
        when (SettingStyle.of(item.style)) {
            SettingStyle.CUSTOM -> {
                // This runs after the click listener was set, so custom rows end up not clickable
                // even when they have a listener.
                convertView.isClickable = false
            }
            SettingStyle.SWITCH -> {
                // The switch itself is made unclickable, so taps reach the row. item.view keeps a
                // reference to the switch, and the SettingCheckListener delegate replaces the one
                // set above. The !! throws if the layout has no settingCheck view.
                convertView.findViewById<SwitchCompat>(R.id.settingCheck)!!.apply {
                    this.isChecked = item.checked
                    this.isClickable = false
                    item.view = this
                    ViewCompat.setAccessibilityDelegate(convertView, SettingCheckListener(item, this@SettingListAdapter))
                }
            }
            SettingStyle.ARROW -> {
                convertView.findViewById<ImageView>(R.id.settingArrow)!!.apply {
                    visibility =
                        if (item.visible) View.VISIBLE else View.GONE
                }
            }
            SettingStyle.ARROW_DESC -> {
                convertView.findViewById<ImageView>(R.id.settingArrow)!!.apply {
                    visibility = if (item.visible) View.VISIBLE else View.GONE
                }
                convertView.findViewById<TextView>(R.id.settingDesc)!!.apply {
                    text = item.subtitle
                    // A selected item lets its description take two lines, otherwise one.
                    maxLines = if (item.selected) 2 else 1
                }
            }
            SettingStyle.CHECKBOX, SettingStyle.CHECKBOX_DESC -> {
                convertView.findViewById<AppCompatCheckBox>(R.id.settingCheckBox)!!.apply {
                    this.isClickable = false
                    // The old listener is detached before isChecked changes, so restoring the
                    // state does not fire a listener from the row this view showed earlier. The
                    // item's own listener is attached afterwards.
                    this.setOnCheckedChangeListener(null)
                    this.isChecked = item.checked
                    this.setOnCheckedChangeListener(item.checkedChangeListener)
                }
                convertView.findViewById<TextView>(R.id.settingDesc)!!.apply {
                    text = item.subtitle
                }
            }
            SettingStyle.RADIO -> {
                convertView.findViewById<RadioButton>(R.id.radio)!!.apply {
                    // Like the switch, the radio button is not clickable on its own, so the row
                    // takes the tap.
                    this.isClickable = false
                    this.isChecked = item.checked
                }
            }
            SettingStyle.DESCRIPTION, SettingStyle.DIVIDER -> {
                // 2: not important for accessibility
                ViewCompat.setImportantForAccessibility(convertView, 2)
            }
            else -> {}
        }

        // Only enabled is used here: disabled rows get dimmed text and half-alpha widgets. Colors
        // and alpha are reset on every bind because views are recycled.
        val disabled = !item.enabled
        // The colors are resolved on each bind from the current theme.
        val disabledColor = ThemeResolver.instance.getColor(context, R.color.mail_text_dimmed)
        val titleNormalColor = ThemeResolver.instance.getColor(context, R.color.mail_text_normal)
        val subTitleColor = ThemeResolver.instance.getColor(context, R.color.mail_text_sub)

        convertView.findViewById<TextView>(R.id.settingKey)?.apply {
            this.setTextColor(
                if (disabled) disabledColor else titleNormalColor
            )
        }
        convertView.findViewById<TextView>(R.id.settingDesc)?.apply {
            this.setTextColor(
                if (disabled) disabledColor else subTitleColor
            )
        }
        convertView.findViewById<AppCompatCheckBox>(R.id.settingCheckBox)?.apply {
            // Disabled rows draw their check box, arrow and switch at 0.5 alpha, and enabled rows
            // put them back to 1.
            this.alpha = if (disabled) 0.5f else 1f
        }
        convertView.findViewById<ImageView>(R.id.settingArrow)?.apply {
            this.alpha = if (disabled) 0.5f else 1f
        }
        convertView.findViewById<SwitchCompat>(R.id.settingCheck)?.apply {
            this.alpha = if (disabled) 0.5f else 1f
        }
        return convertView
    }

    companion object {
        /**
         * Sets the state for a SwitchCompat or a platform Switch, which are checked separately.
         * Any other view is left unchanged.
         */
        fun setSwitchChecked(v: View, checked: Boolean) {
            if (v is SwitchCompat) {
                v.isChecked = checked
            } else if (v is Switch) {
                v.isChecked = checked
            }
        }
    }

    init {
        // Uses the context's resources and falls back to the application's when that gives null.
        resources = context.resources ?: MailApplication.getInstance().resources
    }
}
