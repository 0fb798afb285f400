/*
 * Supplies the rows of the account preset list, each showing a provider logo or, when none is
 * found, the preset's name. Positions double as item ids. getView reuses convertView when one is
 * offered and inflates a new row only otherwise. Logo choice follows the same id rules as
 * getPresetDescription, whose text with the button label becomes the accessibility description.
 */
package account.login

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.folder.AppUtils
import app.ui.DisplayUtils
import app.view.animation.getThemeDrawableId
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.AccountPreset
import net.daum.android.mail.login.account.setting.AccountPresetsListActivity

class PresetListAdapter(val activity: AccountPresetsListActivity, val presets: List<AccountPreset>) : BaseAdapter() {
    override fun getCount(): Int {
        return presets.size
    }

    override fun getItem(position: Int): AccountPreset {
        return presets.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val accountContext = activity
        var rowView = convertView
        if (rowView == null) {
            rowView = View.inflate(accountContext, R.layout.account_preset_row_new, null)!!
        }
        val serviceLogoView = rowView.findViewById<ImageView>(R.id.service_logo)
        val serviceTitleView = rowView.findViewById<TextView>(R.id.service_title)
        val preset = presets[position]
        // "daum" matches exactly and other providers match by id prefix. 0 marks a preset with no
        // logo.
        val drawable = if (preset.getId() == "daum") {
            getThemeDrawableId(activity, R.drawable.logo_daum)
        } else if (preset.getId().startsWith("google")) {
            getThemeDrawableId(activity, R.drawable.logo_google)
        } else if (preset.getId().startsWith("nate")) {
            getThemeDrawableId(activity, R.drawable.logo_nate)
        } else if (preset.getId().startsWith("naver")) {
            getThemeDrawableId(activity, R.drawable.logo_naver)
        } else if (preset.getId().startsWith("outlook")) {
            getThemeDrawableId(activity, R.drawable.logo_outlook)
        } else if (preset.getId().startsWith("yahoo")) {
            getThemeDrawableId(activity, R.drawable.logo_yahoo)
        } else if (preset.getId().startsWith("icloud")) {
            getThemeDrawableId(activity, R.drawable.logo_icloud)
        } else if (preset.getId().startsWith("aol")) {
            getThemeDrawableId(activity, R.drawable.logo_aol)
        } else {
            0
        }
        var drawableRes: Drawable? = null
        // A resource id of 0 skips loading, and getDrawableSafe may also return null. Both cases
        // lead to the text fallback.
        if (drawable != 0) {
            drawableRes = DisplayUtils.getDrawableSafe(activity, drawable)
        }
        if (drawableRes != null) {
            serviceLogoView.visibility = View.VISIBLE
            serviceLogoView.setImageDrawable(drawableRes)
            serviceTitleView.visibility = View.GONE
        } else {
            // no logo for this preset: show its name instead
            serviceLogoView.visibility = View.GONE
            serviceTitleView.visibility = View.VISIBLE
            serviceTitleView.text = preset.getName()
            // Korean locales get 18sp text with no letter spacing, and other locales get 21sp text
            // with 0.05 em spacing.
            serviceTitleView.textSize = if (AppUtils.isKoreanLocale()) 18f else 21f
            serviceTitleView.letterSpacing = if (AppUtils.isKoreanLocale()) 0f else 0.05f
        }
        // The row and its title get the same description, including the button label.
        rowView.contentDescription = (getPresetDescription(activity, preset, true))
        serviceTitleView.contentDescription = (getPresetDescription(activity, preset, true))
        return rowView
    }
}
