/*
 * Binds the text of one list row. An item string may start with a colour prefix, color=HEX;,
 * followed by the text to show. A null or failed lookup gives empty text. A 6- or 8-digit hex code
 * shows the rest of the string in bold and in that colour, and any other item is shown unchanged.
 */
package app.list

import android.graphics.Color
import app.ui.LogHelper
import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import app.ui.LogUtils
import app.ui.Logger2
import app.ui.model.NotModifiedException
import net.daum.android.mail.R

class ColoredItemViewHolder(private val adapter: BulletListAdapter, root: View) : ViewHolder(root) {
    private val text = root.findViewById<TextView>(R.id.popup_list_item_text)

    override fun bind() {
        // Any exception from the lookup or the cast is logged and treated as null, and
        // NotModifiedException gets a shorter log entry.
        val item = (try {
            adapter.getItem(position) as String?
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
            null
        })?.trim() ?: ""
        val color: Int? = when {
            // Requires the prefix and a semicolon after position 0. For example,
            // "color=FF0000;Alert" gives the code "FF0000", read as red 255, green 0, blue 0.
            !item.startsWith("color=") || item.indexOf(";") <= 0 -> null
            else -> try {
                val colorCode = item.substring("color=".length, item.indexOf(";"))
                when {
                    colorCode.length == 6 -> Color.rgb(
                            colorCode.substring(0, 2).toInt(16),
                            colorCode.substring(2, 4).toInt(16),
                            colorCode.substring(4, 6).toInt(16)
                    )
                    // Eight digits are read as alpha, red, green, blue, because Color.argb takes
                    // alpha first. Other lengths, or digits that are not hex, give no colour.
                    colorCode.length == 8 -> Color.argb(
                            colorCode.substring(0, 2).toInt(16),
                            colorCode.substring(2, 4).toInt(16),
                            colorCode.substring(4, 6).toInt(16),
                            colorCode.substring(6, 8).toInt(16)
                    )
                    else -> null
                }
            } catch (e: Throwable) {
                if (e is NotModifiedException) {
                    LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                } else {
                    Logger2.error("extension", "tryOrNull", e)
                }
                null
            }
        }

        if (color == null) {
            text?.text = item
        } else {
            text.text = try {
                // Keeps only the text after the first semicolon, so the example shows "Alert" in
                // bold red.
                val textOnly = item.substring(item.indexOf(";") + 1)
                val spanText = SpannableString(textOnly)
                spanText.setSpan(StyleSpan(Typeface.BOLD), 0, textOnly.length, 0)
                spanText.setSpan(ForegroundColorSpan(color), 0, textOnly.length, 0)
                spanText
            } catch (e: Throwable) {
                item
            }
        }
    }
}
