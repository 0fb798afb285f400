package com.kakao.adfit.image

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import com.kakao.adfit.ads.R

/**
 * 광고 요청에 실패했을 때 제공되는 기본 광고 데이터 구현체입니다.
 *
 * 실제 광고 데이터가 없을 때 기본 이미지와 텍스트를 표시하기 위해 사용됩니다.
 */
open class DefaultBizBoardAd(context: Context, adUnitId: String) : NativeAdData {
    /**
     * Every field is fixed at construction. The image and description come from bundled resources,
     * so this ad needs no loaded content, and width and height stay 1029 by 258 (ratio about 3.99)
     * whatever drawable is resolved. The lifecycle hooks below do nothing.
     */
    override val attachments: AttachmentAdapter? = null

    /**
     * Identifier for the ad unit that generated this ad.
     */
    final override val adUnitId: String = adUnitId

    /**
     * Descriptive name for logging.
     */
    override val name: String = "BizBoardDefaultAd($adUnitId)"

    /**
     * Placeholder image shown when no ad creative is served.
     */
    override val image: Drawable =
        context.resources.getDrawable(R.drawable.adfit_talk_bizboard_default_image, null)

    /**
     * Width of the placeholder image.
     */
    override val width: Int = 1029

    /**
     * Height of the placeholder image.
     */
    override val height: Int = 258

    /**
     * Bounding rectangle of the image, not set for the placeholder.
     */
    override val bounds: Rect? = null

    /**
     * Localized description paired with the placeholder image.
     */
    override val description: CharSequence =
        context.getText(R.string.adfit_talk_bizboard_default_description)

    /**
     * Landing URL of the placeholder.
     */
    override val landingUrl: String = "https://www.company.example/"

    /**
     * Opt-out page URL.
     */
    override val optOutUrl: String = "https://info.ad.example/optout.do"

    /**
     * List of image URLs, empty for the placeholder.
     */
    override val imageUrls: List<String> = emptyList()

    /**
     * Feedback URL, not set for the placeholder.
     */
    override val feedbackUrl: String? = null

    /**
     * Expiration interval, not set for the placeholder.
     */
    override val expiresIn: Long? = null

    /**
     * Rating score, not set for the placeholder.
     */
    override val rating: Float? = null

    /**
     * Additional text, not set for the placeholder.
     */
    override val extraText: String? = null

    /**
     * Always false; nothing in this class changes it.
     */
    override val isActive: Boolean = false

    /**
     * Video information, not present for the placeholder.
     */
    override val video: VideoInfo? = null

    private val active: Boolean = true

    /** No-op: placeholder has no bind actions. */
    override fun onBind() {
    }

    /** No-op: placeholder has no unbind actions. */
    override fun onUnbind() {
    }

    /** No-op: placeholder has no show events. */
    override fun onShow() {
    }

    /** No-op: placeholder has no hide events. */
    override fun onHide() {
    }

    /** No-op: placeholder has no start hooks. */
    override fun onStart() {
    }

    /** No-op: placeholder has no stop hooks. */
    override fun onStop() {
    }
}
