/*
 * Exposes attachVideo, which binds a VideoLayout to a TalkMediaAdView by forwarding to
 * NativeAdLayoutBinding.bindVideoLayout through a private helper.
 */
package com.kakao.adfit.image

import com.kakao.adfit.ads.talk.TalkMediaAdView
import com.kakao.adfit.video.VideoLayout

internal abstract class MediaVideoActionHelper : AdViewHelperBase() {
    companion object {
        private fun attachVideoLayout (view: TalkMediaAdView, videoLayout: VideoLayout) =
            NativeAdLayoutBinding.bindVideoLayout(view, videoLayout)

        fun attachVideo(view: TalkMediaAdView, videoLayout: VideoLayout): Unit =
            attachVideoLayout(view, videoLayout)
    }
}
