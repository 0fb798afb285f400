/*
 * Recycler view holder for an ad row. It exposes the BizBoard ad view from the binding and clears
 * that view's background when it is built.
 */
package app.holder

import androidx.recyclerview.widget.RecyclerView.ViewHolder
import android.graphics.Color
import android.graphics.drawable.Drawable
import app.mail.util2.MailUtils
import app.ui.binding.AdBinding
import com.kakao.adfit.ads.bizboard.BizBoardAdView

class AdViewHolder(binding: AdBinding) : ViewHolder(MailUtils.getRootView(binding)) {
    val adView: BizBoardAdView = binding.adView
    /**
     * Read before the init block sets the background to transparent, so it holds the drawable from
     * the layout.
     */
    val defaultBackground: Drawable? = adView.getBackground()

    init {
        adView.setBackgroundColor(Color.TRANSPARENT)
    }
}
