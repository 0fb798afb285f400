package com.kakao.adfit.image

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import com.kakao.adfit.ad.AdOptions
import com.kakao.adfit.ads.AdError
import com.kakao.adfit.ads.R
import com.kakao.adfit.ads.talk.TalkNativeAdBinder
import com.kakao.adfit.common.lifecycle.LifecycleBinder
import com.kakao.adfit.web.ActivityTracker
import com.kakao.adfit.web.AdLogger
import com.kakao.adfit.web.Clock
import com.kakao.adfit.web.LifecycleCallback
import com.kakao.adfit.web.ReachabilityTracker

/**
 * 톡 네이티브 광고를 불러오기 위한 컨트롤러
 *
 * @param tag Log 등에 사용될 Tag
 * @param container 광고를 제공할 [NativeAdHost]
 */
class TalkNativeAdController(
    private val tag: String,
    private val container: NativeAdHost,
) {
    /** Configuration for ad requests and the reachability check. */
    private val adConfig = AdConfig(context).apply {
        // Reachability also requires at least one started or resumed activity.
        setReachabilityCheck {
            ActivityTracker.instance.run { hasStartedActivity() || hasResumedActivity() }
        }
    }

    /** Loads ads for the configured ad unit. */
    private val loader = NativeAdLoader(tag, adConfig)

    /** Handles request timeout and refresh messages on the main thread. */
    private val handler = Handler(Looper.getMainLooper()) { message ->
        when (message.what) {
            MSG_TIMEOUT -> onRequestTimeout()
            MSG_REFRESH -> loadAd()
        }
        // Returning true marks every message on this handler as handled.
        true
    }

    /** Tracks attach/size/visibility/focus to control auto refresh. */
    private val reachabilityTracker = ReachabilityTracker {
        updateLifecycleState()
    }

    /** Tracks whether loading should pause while inactive, and whether this controller is destroyed. */
    private val autoPauseCondition = AutoPauseCondition {
        updateLifecycleState()
    }

    /** Lifecycle owner started and stopped by the reachability state. */
    private val adLifecycle = AdLifecycleOwner(context)

    /** Shared lifecycle for binder observers. */
    private val lifecycle: Lifecycle = adLifecycle.lifecycle.also { lifecycle ->
        LifecycleBinder.bind(lifecycle, object : LifecycleCallback<Lifecycle.Event> {
            override fun onNext(next: Lifecycle.Event) {
                when (next) {
                    Lifecycle.Event.ON_START -> onResume()
                    Lifecycle.Event.ON_STOP -> onPause()
                    Lifecycle.Event.ON_DESTROY -> destroy()
                    else -> Unit
                }
            }
        })
    }

    /** Binder bound to the ad host and lifecycle. */
    private var binder: TalkNativeAdBinder? = null

    /** Optional click handler forwarded to binder. */
    private var clickBlock: (() -> Unit)? = null

    /** Latest ad unit identifier requested by the app. */
    var adUnitId: String? = null

    /** Request condition of the current ad unit. */
    private lateinit var requestCondition: RequestCondition

    /** Time at which the current loading started. */
    private var loadStartTime: Long = 0L

    /** Time at which the first-load timeout was started, or 0 if none is pending. */
    private var timeoutStartTime: Long = 0L

    /** Time at which the next refresh is due, or 0 if none is scheduled. */
    private var nextRefreshTime: Long = 0L

    val extras: Bundle?
        /** Returns internal extras bundle for log/ping. */
        get() = adConfig.extras

    /** Returns ad feedback reporting URL if provided. */
    val feedbackUrl: String?
        get() = binder?.feedbackUrl

    /** Refresh interval for timer-driven loading. */
    private val refreshInterval: Long
        get() = requestCondition.refreshInterval

    /** Timeout of the first request. */
    private val requestTimeout: Long
        get() = requestCondition.requestTimeout

    private val context: Context
        get() = container.context

    /** Whether the current binder is bound to a View. */
    val isAdBound: Boolean
        get() = binder?.isBound ?: false

    /** Whether the lifecycle is currently started. */
    private val isLifecycleStarted: Boolean
        get() = lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    /** Whether the first ad is still awaited and its timeout is pending. */
    private val canLoadAd: Boolean
        /**
         * True only between startTimeout and cancelTimeout while no binder exists, so a first-load
         * result is accepted at most once.
         */
        inline get() = binder == null && timeoutStartTime > 0L

    /** Whether a refresh is scheduled. */
    private val pendingRefresh: Boolean
        /**
         * Both must be positive: cancelRefresh zeroes nextRefreshTime, and an interval of 0 turns
         * refresh off even when a time is stored.
         */
        inline get() = nextRefreshTime > 0L && refreshInterval > 0L

    /** 광고 데이터를 불러오는데 걸린 시간 */
    private val elapsedTime: Long
        get() = SystemClock.elapsedRealtime() - loadStartTime

    /** Updates host attachment state to manage auto refresh. */
    fun setAttached(isAttached : Boolean) {
        reachabilityTracker.attached = isAttached
    }

    /** Updates host size to manage auto refresh. */
    fun setSize(w : Int, h : Int) {
        // A zero or negative width or height clears positive.
        reachabilityTracker.positive = w > 0 && h > 0
    }

    /** Updates host visibility to manage auto refresh. */
    fun setVisible(isVisible : Boolean) {
        reachabilityTracker.visible = isVisible
    }

    /** Updates host focus to manage auto refresh. */
    fun setFocused(isFocused : Boolean) {
        reachabilityTracker.focused = isFocused
    }

    /** Updates host shown state to manage auto refresh. */
    fun setShown(isShown : Boolean) {
        reachabilityTracker.shown = isShown
    }

    /** Sets a custom click handler invoked when the ad is clicked. */
    fun setClickListener(block: (() -> Unit)?) {
        clickBlock = block
        // Without a binder the block is only stored in clickBlock and applied to the next binder
        // in onAdLoaded.
        binder?.let {
            if (block == null) {
                it.setAdClickListener(null)
            } else {
                it.setAdClickListener(object : TalkNativeAdBinder.AdClickListener {
                    override fun onAdClicked(binder: TalkNativeAdBinder) {
                        block()
                    }
                })
            }
        }
    }

    /** Removes the private ad event listener when the private tag is cleared. */
    fun clearPrivateTag(id: Int, referenceTag: Any?) {
        // Only a cleared adfit_private tag removes the listener; other ids or non-null values are
        // ignored.
        if (id == R.id.adfit_private && referenceTag == null) {
            binder?.setPrivateAdEventListener(null)
        }
    }

    /**
     * 광고를 종료한다.
     *
     * 라이프사이클이 파괴될 때 자동으로 호출되지만 명시적으로 호출할 수도 있다.
     */
    fun destroy() {
        // Also reached again from ON_DESTROY, which adLifecycle.destroy below triggers; this guard
        // makes that second call return at once.
        if (autoPauseCondition.isDestroyed) return

        autoPauseCondition.isDestroyed = true
        handler.removeCallbacksAndMessages(null)
        adLifecycle.destroy()
        binder?.unbind()
        binder = null

        AdLogger.info("$tag is destroyed.")
    }

    /**
     * 광고 데이터를 로드한다.
     *
     * 광고 데이터 로드 실패시 기본 광고를 노출한다.
     */
    fun loadAd() {
        val requestAdUnitId = adUnitId

        if (requestAdUnitId.isNullOrBlank()) {
            AdLogger.error("adUnitId is null, Please provide your adUnitId.")
            return
        }

        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            AdLogger.error("$tag owner is destroyed.")
            return
        }

        if (loader.isLoading) {
            AdLogger.warn("$tag loading is already started.")
            return
        }

        // RequestCondition is rebuilt only when the ad unit changes, so values updated from
        // responses carry over between refreshes of the same unit.
        if (adConfig.adUnitId != requestAdUnitId) {
            adConfig.adUnitId = requestAdUnitId
            requestCondition = RequestCondition(context, requestAdUnitId)
        }

        val isFirstLoading = binder == null
        // Later loads run only when a refresh is due and the lifecycle is started. If called
        // early, e.g. 30 000 ms before nextRefreshTime, the message is reposted for the 30 000 ms
        // left instead of loading.
        if (!isFirstLoading) {
            if (!pendingRefresh || !isLifecycleStarted) {
                return
            }
            val remaining = nextRefreshTime - Clock.instance.currentTimeMillis()
            if (remaining > 0L) {
                postRefresh(remaining)
                return
            }
        }

        AdLogger.debug("$tag loading is started.")
        loadStartTime = SystemClock.elapsedRealtime()
        adConfig.requestCount = adConfig.requestCount + 1
        adConfig.refreshInterval = refreshInterval

        // The first load is bounded by requestTimeout; later loads clear the stored refresh time,
        // and the binder callback passed to TalkNativeAdBinderImpl schedules the next one.
        if (isFirstLoading) {
            startTimeout()
        } else {
            cancelRefresh()
        }

        val cachedAd = AdCache.get(requestAdUnitId)
        if (cachedAd != null) {
            // Posted rather than called directly, so the cached ad is delivered on a later
            // main-thread turn after loadAd has returned.
            handler.post { showCachedAd(cachedAd, isFirstLoading) }
            return
        }

        loader.load(object : NativeAdLoader.LoadCallback {
            override fun onStart() {}

            override fun onLoaded(response: NativeAdLoader.LoadedAd, message: String) {
                val adId = response.adId
                val ad = TalkNativeAdData(
                    context, requestAdUnitId, adId, response.content,
                    response.options, response.trackers, adConfig.adProperties
                )

                // 캐시 유지 시간이 있으면 캐시에 저장하고, 노출/클릭 시 캐시에서 제거한다.
                val cacheTtl = response.options?.cacheTtl
                // Cached only for a positive TTL; the entry is removed on the ad's first
                // impression or click, so a shown or clicked ad is not served from the cache
                // again.
                if (cacheTtl != null && cacheTtl > 0L) {
                    AdCache.put(requestAdUnitId, adId, ad, cacheTtl)
                    val events = ad.events
                    events.impression.observe { AdCache.remove(requestAdUnitId, adId) }
                    events.click.observe { AdCache.remove(requestAdUnitId, adId) }
                }

                requestCondition.update(response.options)
                onAdLoaded(ad, lifecycle, isFirstLoading, message)
            }

            override fun onError(errorCode: Int, message: String, options: AdOptions?) {
                // Any failure still yields the default ad, so the host always receives something
                // to bind.
                val ad: NativeAdData = DefaultBizBoardAd(context, requestAdUnitId)

                // 광고 없음 응답일 경우 요청 조건을 갱신한다.
                if (errorCode == AdError.NO_AD.errorCode && options != null) {
                    requestCondition.update(options)
                }

                onAdLoaded(ad, lifecycle, isFirstLoading, message)
            }
        })
    }

    /**
     * 광고 데이터 로드 결과를 처리한다.
     */
    private fun onAdLoaded(
        ad: NativeAdData,
        lifecycle: Lifecycle,
        isFirstLoading: Boolean,
        message: String,
    ) {
        // A result arriving after destroy is dropped, so no binder is created once the controller
        // is destroyed.
        if (autoPauseCondition.isDestroyed) {
            return
        }
        AdLogger.debug("$tag loading is finished. $message [elapsed = ${elapsedTime}ms]")

        if (isFirstLoading) {
            // Whichever of the load result and the timeout arrives first clears the timeout; the
            // other then finds canLoadAd false and returns, so only one of them installs the first
            // ad.
            if (!canLoadAd) {
                return
            }
            cancelTimeout()
        }

        val binder = TalkNativeAdBinderImpl(context, ad) { scheduleRefresh() }
        clickBlock?.let { block ->
            binder.setAdClickListener(object : TalkNativeAdBinder.AdClickListener {
                override fun onAdClicked(binder: TalkNativeAdBinder) {
                    block()
                }
            })
        }
        binder.setPrivateAdEventListener(null)
        this.binder = binder

        // Bound only while started; otherwise onResume binds it when the lifecycle starts again.
        if (isLifecycleStarted) {
            container.bindAd(binder, lifecycle)
        }
    }

    private fun showCachedAd(cachedAd: AdCache.CacheEntry, isFirstLoading: Boolean) {
        if (autoPauseCondition.isDestroyed) {
            return
        }
        onAdLoaded(cachedAd.ad, lifecycle, isFirstLoading, "${cachedAd.name} is cached.")
    }

    private fun onPause() {
        AdLogger.info("$tag is paused.")
        // requestCondition is lateinit and is set in loadAd together with adConfig.adUnitId;
        // returning here keeps pendingRefresh from reading it before the first load.
        if (adConfig.adUnitId == null) {
            return
        }
        if (pendingRefresh) {
            // Only the queued message is removed; nextRefreshTime is kept so onResume can post the
            // time left, or load at once if it has passed.
            pauseRefresh()
        }
    }

    private fun onResume() {
        AdLogger.info("$tag is resumed.")
        if (adConfig.adUnitId == null) {
            return
        }
        if (pendingRefresh) {
            val remaining = nextRefreshTime - Clock.instance.currentTimeMillis()
            if (remaining > 0L) {
                postRefresh(remaining)
            } else {
                loadAd()
            }
        }

        binder?.let { binder ->
            if (!binder.isBound) {
                container.bindAd(binder, lifecycle)
            }
        }
    }

    /** Starts or stops the ad lifecycle depending on reachability and the pause condition. */
    private fun updateLifecycleState() {
        // The lifecycle runs only while the host is reachable and the pause condition allows it;
        // stopping emits ON_STOP, which reaches onPause.
        if (reachabilityTracker.isReachable && autoPauseCondition.isEnabled) {
            adLifecycle.start()
            return
        }
        adLifecycle.stop()
    }

    /** Shows the default ad when the first request did not finish in time. */
    private fun onRequestTimeout() {
        if (!canLoadAd) {
            return
        }
        // loadAd sets adConfig.adUnitId before startTimeout, so it is non-null whenever a timeout
        // fires.
        val ad: NativeAdData = DefaultBizBoardAd(context, adConfig.adUnitId!!)
        onAdLoaded(ad, lifecycle, true, "Timeout!")
    }

    private fun startTimeout() {
        timeoutStartTime = Clock.instance.currentTimeMillis()
        handler.removeMessages(MSG_TIMEOUT)
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, requestTimeout)
    }

    private fun cancelTimeout() {
        timeoutStartTime = 0L
        handler.removeMessages(MSG_TIMEOUT)
    }

    private fun scheduleRefresh() {
        val interval = refreshInterval
        if (interval <= 0L) {
            return
        }
        nextRefreshTime = Clock.instance.currentTimeMillis() + interval
        postRefresh(interval)
    }

    private fun postRefresh(delay: Long) {
        handler.removeMessages(MSG_REFRESH)
        handler.sendEmptyMessageDelayed(MSG_REFRESH, delay)
    }

    private fun pauseRefresh() {
        handler.removeMessages(MSG_REFRESH)
    }

    private fun cancelRefresh() {
        nextRefreshTime = 0L
        handler.removeMessages(MSG_REFRESH)
    }

    /** Called when the lifecycle becomes active. */
    fun markActive() {
        autoPauseCondition.active = true
    }

    /** Called when the lifecycle leaves the active state. */
    fun markInactive() {
        autoPauseCondition.active = false
    }

    companion object {
        /**
         * Distinct what values, so removing one kind of message leaves the other queued.
         */
        private const val MSG_TIMEOUT = 100
        private const val MSG_REFRESH = 200
    }

    /**
     * 광고가 붙는 컨테이너 인터페이스
     */
    interface NativeAdHost {
        val context: Context
        fun bindAd(binder: TalkNativeAdBinder, lifecycle: Lifecycle)
    }
}
