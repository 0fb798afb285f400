package com.kakao.adfit.ads.media

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.kakao.adfit.ads.R

/**
 * 네이티브 광고를 구성하는 뷰들의 집합.
 *
 * 클릭 가능한 제목 뷰, 클릭 가능한 본문 뷰, 계속 유도 버튼, 클릭 가능한 프로필 아이콘 뷰, 클릭 가능한 프로필 이름 뷰,
 * 클릭 가능한 미디어 광고 뷰 중 하나 이상이 있어야 하며, 없으면 [IllegalArgumentException] 이 발생한다.
 *
 * @property containerView 광고 뷰들을 담는 컨테이너 뷰
 * @property containerViewClickable 컨테이너 뷰 클릭 가능 여부
 * @property titleView 광고 제목을 표시할 뷰
 * @property titleViewClickable 제목 뷰 클릭 가능 여부
 * @property bodyView 광고 본문을 표시할 뷰
 * @property bodyViewClickable 본문 뷰 클릭 가능 여부
 * @property callToActionButton 계속 유도 버튼
 * @property adInfoIconView 광고 정보 아이콘을 표시할 뷰
 * @property adInfoIconResIds adInfoIconView 이미지 Resource. 지정하지 않으면 기본 광고 정보 아이콘을 사용한다.
 * @property profileIconView 프로필 이미지를 표시할 뷰
 * @property profileIconViewClickable 프로필 아이콘 뷰 클릭 가능 여부
 * @property profileIconResIds profileIconView 이미지 Resource
 * @property profileNameView 프로필 이름을 표시할 뷰
 * @property profileNameViewClickable 프로필 이름 뷰 클릭 가능 여부
 * @property mediaAdView 광고 미디어를 표시할 뷰
 * @property mediaAdViewClickable 미디어 광고 뷰 클릭 가능 여부
 * @property mediaAdImageResIds mediaAdView 이미지 Resource
 */
class NativeAdLayout(
        private val containerView: ViewGroup,
        private val containerViewClickable: Boolean = false,
        private val titleView: TextView? = null,
        private val titleViewClickable: Boolean = true,
        private val bodyView: TextView? = null,
        private val bodyViewClickable: Boolean = true,
        private val callToActionButton: Button? = null,
        private val adInfoIconView: ImageView? = null,
        adInfoIconResIds: ImageResIds? = null,
        private val profileIconView: ImageView? = null,
        private val profileIconViewClickable: Boolean = true,
        profileIconResIds: ImageResIds? = null,
        private val profileNameView: TextView? = null,
        private val profileNameViewClickable: Boolean = true,
        private val mediaAdView: MediaAdView? = null,
        private val mediaAdViewClickable: Boolean = true,
        mediaAdImageResIds: ImageResIds? = null
) {
    private val adInfoIconResIds: ImageResIds?
    private val profileIconResIds: ImageResIds?
    private val mediaAdImageResIds: ImageResIds?

    private var description: String = "NativeAdLayout@${containerView.hashCode()}"

    /**
     * Construction fails unless a title, body, profile icon, profile name or media view is given
     * with its clickable flag set, or any call-to-action button is given. The button has no flag,
     * so its presence alone is enough. A clickable container never counts.
     */
    init {
        if ((titleView == null || !titleViewClickable) && (bodyView == null || !bodyViewClickable)
            && callToActionButton == null && (profileIconView == null || !profileIconViewClickable)
            && (profileNameView == null || !profileNameViewClickable)
            && (mediaAdView == null || !mediaAdViewClickable)) {
            throw IllegalArgumentException("NativeAdLayout is empty")
        }
        // Image ids are kept only when their view exists. A view given without ids falls back to a
        // bundled drawable, so a non-null view always has non-null ids.
        this.adInfoIconResIds =
            if (adInfoIconView == null) null else (adInfoIconResIds ?: ImageResIds(R.drawable.adfit_icon_ad_info))
        this.profileIconResIds =
            if (profileIconView == null) null else (profileIconResIds ?: ImageResIds(R.drawable.adfit_inapp_error_icon_reload))
        // This depends on mediaAdView.mainImageView rather than mediaAdView itself; if it is null,
        // any ids passed in are dropped.
        this.mediaAdImageResIds =
            if (mediaAdView?.mainImageView == null) null else (mediaAdImageResIds ?: ImageResIds(R.drawable.adfit_error_bg))
    }

    /**
     * errorResId defaults to 0, which Android treats as no resource.
     */
    class ImageResIds(
        private val defaultResId: Int,
        private val errorResId: Int = 0
    )
}
