/*
 * Holds one suggestion row's binding and exposes its four text views, so AddressSuggestAdapter can
 * reuse them on recycled rows.
 */
package app.write.callbacks

import android.widget.TextView
import app.ui.binding.AddressSuggestBinding

class AddressSuggestViewHolder(val binding: AddressSuggestBinding) {

    val email: TextView = binding.suggestEmail

    val prepareText: TextView = binding.suggestPrepareText

    val profile: TextView = binding.suggestProfile

    val suggestText: TextView = binding.suggestText
}
