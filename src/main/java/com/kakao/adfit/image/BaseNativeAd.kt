package com.kakao.adfit.image

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.kakao.adfit.core.AdEventHub
import com.kakao.adfit.core.AdOptions

/**
 * Every field is read once from nativeAd, options and imageAsset at construction.
 */
internal abstract class BaseNativeAd(
    context: Context,
    final override val adUnitId: String,
    private val id: String,
    nativeAd: NativeAd,
    options: AdOptions?,
    imageAsset: ImageAsset,
    final override val isTestAd: Boolean
) : NativeAdData {

    abstract val trackers: AdEventHub

    /**
     * @return 광고 이미지 Drawable
     */
    final override val imageDrawable: Drawable = BitmapDrawable(context.resources, imageAsset.bitmap)

    /**
     * @return 광고 이미지 원본 높이
     */
    final override val imageHeight: Int = imageAsset.size.height

    /**
     * @return 광고 이미지 원본 폭
     */
    final override val imageWidth: Int = imageAsset.size.width

    /**
     * @return 광고에서 노출 측정을 위해 사용되는 영역의 너비와 높이 값 정보
     */
    final override val exposureRect: Rect? =
        nativeAd.bounds?.let { Rect(it.left, it.top, it.left + it.width, it.top + it.height) }

    /**
     * @return 광고 설명
     */
    final override val description: CharSequence = nativeAd.description

    /**
     * @return 광고주
     */
    final override val advertiser: String = nativeAd.advertiser

    /**
     * @return 트래킹 URL 목록
     */
    final override val trackingUrls: List<String> = nativeAd.trackingUrls

    /**
     * @return 광고 버튼에 들어갈 CTA(Call to action)
     */
    final override val buttonText: String = nativeAd.buttonText

    /**
     * @return 피드백URL
     */
    final override val feedbackUrl: String = nativeAd.feedbackUrl

    /**
     * @return 광고를 최대로 보유할 수 있는 시간
     */
    final override val expiredTime: Long? = options?.expiredTime

    /**
     * @return 광고 이미지 비율
     */
    final override val aspectRatio: Float? = options?.aspectRatio

    private val houseAd: Boolean = nativeAd.isHouseAd

    override fun onAttached() {}

    /**
     * Each event fires exactly one tracker group from the subclass's trackers.
     */
    override fun onAdExposed() {
        trackers.exposure.fire()
    }

    override fun onAdClicked() {
        trackers.click.fire()
    }

    override fun onAdCloseClicked() {
        trackers.close.fire()
    }

    override fun onAdOpened() {
        trackers.open.fire()
    }

    override fun onAdFeedbackClicked() {
        trackers.feedback.fire()
    }
}
