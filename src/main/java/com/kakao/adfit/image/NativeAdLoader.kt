/*
 * Requests a native ad through AdRequester, downloads the images it needs, and reports the result
 * through a LoadCallback. load sets a loading flag and calls onStart, and handleResponse then
 * chooses between the single main image and, when the special-board flag is set, a motion or
 * custom image set. Each path ends in finishSuccess or finishFailure. Both ignore calls made once
 * loading is cleared, reset the flag and the stored request, and then call onLoaded or onError, so
 * one load reports at most one result.
 */
package com.kakao.adfit.image

import android.graphics.Bitmap
import com.kakao.adfit.core.AdOptions
import com.kakao.adfit.core.AdRequest
import com.kakao.adfit.core.AdResponse
import com.kakao.adfit.ads.AdError
import com.kakao.adfit.web.AdLogger

internal class NativeAdLoader(
    private val name: String,
    private val config: AdConfig,
    /**
     * SpecialBizBoard ‘등’ 상세 요건에 대응하기 위한 플래그입니다. 즉, [motionAd], [customAd]가
     * 존재할 경우, [mainImage] 대신 이미지를 로드하도록 합니다. 그렇지 않을 경우, [mainImage]를
     * 로드합니다.
     */
    private val isSpecialBizBoardSupported: Boolean = false
) {
    /**
     * Result handed to onLoaded: the response id, the response's first ad, the decoded image asset
     * and the response options; rawString and hasAdInspectionHeader are private and are not read
     * in this class.
     */
    class LoadedAd(
        val id: String,
        val nativeAd: NativeAd,
        val imageAsset: ImageAsset,
        val options: AdOptions?,
        private val rawString: String,
        private val hasAdInspectionHeader: Boolean
    )

    /**
     * onStart is called synchronously from load; afterwards onLoaded or onError follows, and never
     * both for the same load.
     */
    interface LoadCallback {
        fun onStart()
        fun onError(errorCode: Int, message: String, options: AdOptions?)
        fun onLoaded(response: LoadedAd, message: String)
    }

    private val requester = AdRequester()

    /**
     * The request currently in flight; setRequest cancels the previous value before replacing it.
     */
    private var pendingRequest: AdRequest<NativeAd>? = null

    /**
     * Guards load against a second start and lets late finish calls be ignored.
     */
    private var loading = false
    val isLoading: Boolean
        get() = loading

    /**
     * A call made while loading only logs an error and returns, with no callback at all.
     */
    fun load(callback: LoadCallback) {
        if (loading) {
            AdLogger.e("$name loading is already started.")
            return
        }

        // Sets the flag and calls onStart before the request is issued, so onStart comes before
        // any result.
        startLoading(callback)

        requester.load(
            config = config,
            numbering = 1,
            onStart = { request ->
                AdLogger.d("$name request native ad. [url = ${request.url}]")
                setRequest(request)
            },
            onSuccess = { response ->
                handleResponse(callback, response)
            },
            onFailure = { error, errorMessage, options ->
                finishFailure(callback, error, "Request failed. [error = $error, $errorMessage]", options)
            }
        )
    }

    /**
     * Passing null to setRequest cancels the stored request and then forgets it.
     */
    private fun resetState() {
        loading = false
        setRequest(null)
    }

    private fun startLoading(callback: LoadCallback) {
        loading = true
        callback.onStart()
    }

    /**
     * The old value is cancelled even when value is null.
     */
    private fun setRequest(value: AdRequest<NativeAd>?) {
        pendingRequest?.cancel()
        pendingRequest = value
    }

    /**
     * Every image download failure is reported as HTTP_FAILED, carrying the response id and
     * options.
     */
    private fun notifyHttpFailure(callback: LoadCallback, response: AdResponse<NativeAd>) {
        finishFailure(callback, AdError.HTTP_FAILED, "Loading failed. [id = ${response.id}]", response.options)
    }

    /**
     * A completion that arrives after the load has already finished is dropped with a log, so
     * onLoaded cannot fire twice.
     */
    private fun finishSuccess(callback: LoadCallback, response: LoadedAd, message: String) {
        if (!loading) {
            AdLogger.e("$name loading is already finished, or not started")
            return
        }

        // State is reset before the callback, so the callback can start a new load without
        // tripping the already-started guard in load.
        resetState()

        callback.onLoaded(response, message)
    }

    private fun finishFailure(callback: LoadCallback, errorCode: Int, errorMessage: String, options: AdOptions?) {
        if (!loading) {
            AdLogger.e("$name loading is already finished, or not started")
            return
        }

        // 종료처리 및 콜백을 함께 처리합니다.
        resetState()

        callback.onError(errorCode, errorMessage, options)
    }

    /**
     * Converts the AdError to its numeric code and delegates to the Int overload.
     */
    private fun finishFailure(callback: LoadCallback, errorCode: AdError, errorMessage: String, options: AdOptions?) {
        finishFailure(callback, errorCode.errorCode, errorMessage, options)
    }

    private fun handleResponse(callback: LoadCallback, response: AdResponse<NativeAd>) {
        // Only the first ad is used; first() throws NoSuchElementException if ads is empty.
        val ad = response.ads.first()
        val mainImage = ad.mainImage
        // The check comes first, so a missing mainImage fails the load even when motion or custom
        // content is present.
        if (mainImage == null) {
            finishFailure(callback, AdError.INVALID_AD, "Unsupported Media type. [id = ${response.id}]", response.options)
            return
        }

        // Motion content takes precedence over custom content; with the flag off, both are ignored
        // and mainImage is loaded.
        if (isSpecialBizBoardSupported) {
            val motionAd = ad.motionAd
            if (motionAd != null) {
                loadMotionImages(callback, response, motionAd)
                return
            }

            val customAd = ad.customAd
            if (customAd != null) {
                loadCustomImages(callback, response, customAd)
                return
            }
        }

        loadMainImage(callback, response, mainImage)
    }

    /**
     * Wraps the single downloaded bitmap in a BitmapImageAsset; a download failure ends the load
     * as HTTP_FAILED.
     */
    private fun loadMainImage(
        callback: LoadCallback,
        response: AdResponse<NativeAd>,
        mainImage: NativeAd.ImageInfo
    ) {
        ImageLoader(config.context, mainImage.url).load(
            url = mainImage.url,
            callback = object : ImageLoader.ImageCallback {
                override fun onSuccess(url: String, image: Bitmap) {
                    val imageAsset = BitmapImageAsset(mainImage, image)

                    val loaded = LoadedAd(
                        id = response.id,
                        nativeAd = response.ads.first(),
                        imageAsset = imageAsset,
                        options = response.options,
                        rawString = response.rawString,
                        hasAdInspectionHeader = response.hasInspectionHeader
                    )

                    val nativeAd = loaded.nativeAd
                    val id = loaded.id
                    val message = if (nativeAd.isHouseAd) {
                        "House ad is loaded. [id = $id]"
                    } else {
                        "Native ad is loaded. [id = $id]"
                    }
                    finishSuccess(callback, loaded, message)
                }

                override fun onFailure(url: String, e: Exception) {
                    notifyHttpFailure(callback, response)
                }
            }
        )
    }

    /**
     * Starts one download per URL and counts replies in remains; the asset is built only when the
     * last success arrives and every bitmap can be read back from the loader.
     */
    private fun loadMotionImages(
        callback: LoadCallback,
        response: AdResponse<NativeAd>,
        motionAd: NativeAd.MotionAd
    ): Unit {
        // Background, left and right images plus one per frame, so 4 frames give countImages 7.
        val countImages = 3 + motionAd.frames.size
        var remains = countImages
        val urls = ArrayList<String>(countImages).apply {
            // background.image is asserted non-null; a null here throws NullPointerException
            // before any download starts.
            add(motionAd.background.image!!.url)
            add(motionAd.leftImage.url)
            add(motionAd.rightImage.url)

            motionAd.frames.forEach {
                add(it.url)
            }
        }
        // The bitmaps are read back from this same loader through getBitmap once every download
        // has succeeded.
        val imageLoader = ImageLoader(config.context, urls)
        val imageCallback = object : ImageLoader.ImageCallback {
            override fun onSuccess(url: String, image: Bitmap) {
                // Only the success that brings remains to exactly zero goes on; earlier successes
                // just count down.
                remains--
                if (remains != 0) {
                    return
                }

                val backgroundImage = motionAd.background.image!!
                val backgroundBitmap = imageLoader.getBitmap(backgroundImage.url)
                val leftImageBitmap = imageLoader.getBitmap(motionAd.leftImage.url)
                val rightImageBitmap = imageLoader.getBitmap(motionAd.rightImage.url)
                // Frames with no bitmap are skipped, so the size comparison below detects them.
                val frameBitmaps = ArrayList<Bitmap>().apply {
                    motionAd.frames.forEach { frame ->
                        val bitmap = imageLoader.getBitmap(frame.url)
                        if (bitmap != null) {
                            add(bitmap)
                        }
                    }
                }

                // All fixed images and every frame must be present; otherwise the load fails even
                // though every download reported success.
                if (backgroundBitmap != null &&
                    leftImageBitmap != null &&
                    rightImageBitmap != null &&
                    frameBitmaps.size == motionAd.frames.size) {
                    val imageAsset = MotionImageAsset(
                        motionAd = motionAd,
                        backgroundBitmap = backgroundBitmap,
                        leftImageBitmap = leftImageBitmap,
                        rightImageBitmap = rightImageBitmap,
                        frameBitmaps = frameBitmaps
                    )

                    val loaded = LoadedAd(
                        id = response.id,
                        nativeAd = response.ads.first(),
                        imageAsset = imageAsset,
                        options = response.options,
                        rawString = response.rawString,
                        hasAdInspectionHeader = response.hasInspectionHeader
                    )

                    notifyLoaded(callback, loaded)
                } else {
                    // URL을 이용한 이미지 로딩을 실패했을 경우에는 로딩 실패입니다.
                    remains = 0
                    notifyHttpFailure(callback, response)
                }
            }

            override fun onFailure(url: String, e: Exception) {
                // The first failure sets remains to 0 and reports the error; any later reply
                // drives remains negative and is ignored. Example with 7 images: one success
                // leaves 6, a failure then gives 5, resets to 0 and reports; a later success gives
                // -1, which is not 0, so it returns.
                remains--
                if (remains < 0) {
                    return
                }

                // URL을 이용한 이미지 로딩을 실패했을 경우에는 로딩 실패입니다.
                remains = 0
                notifyHttpFailure(callback, response)
            }
        }
        // Every URL is requested with the one shared callback, whose counter decides when all
        // replies are in.
        urls.forEach { imageUrl ->
            imageLoader.load(imageUrl, callback = imageCallback)
        }
    }

    /**
     * Uses the same countdown scheme as loadMotionImages, with two required images and an optional
     * third.
     */
    private fun loadCustomImages(
        callback: LoadCallback,
        response: AdResponse<NativeAd>,
        customAd: NativeAd.CustomAd
    ) {
        // Starts at 2 for background and icon and is raised to 3 when optionalImage is present, so
        // it always matches the number of URLs.
        var remains = 2
        val urls = ArrayList<String>(1 + 1 + 1).apply {
            add(customAd.backgroundImage.url)
            add(customAd.iconImage.url)

            if (customAd.optionalImage != null) {
                remains++
                add(customAd.optionalImage.url)
            }
        }

        val imageLoader = ImageLoader(config.context, urls)
        val imageCallback = object : ImageLoader.ImageCallback {
            override fun onSuccess(url: String, image: Bitmap) {
                remains--
                if (remains != 0) {
                    return
                }

                val backgroundBitmap = imageLoader.getBitmap(customAd.backgroundImage.url)
                val iconImageBitmap = imageLoader.getBitmap(customAd.iconImage.url)
                val optionalImageBitmap = customAd.optionalImage?.let { image ->
                    imageLoader.getBitmap(image.url)
                }

                // An absent optionalImage is allowed, but a present one must have a bitmap.
                if (backgroundBitmap != null &&
                    iconImageBitmap != null &&
                    (customAd.optionalImage == null || optionalImageBitmap != null)) {
                    val imageAsset = CustomImageAsset(
                        customAd = customAd,
                        backgroundBitmap = backgroundBitmap,
                        iconImageBitmap = iconImageBitmap,
                        optionalImageBitmap = optionalImageBitmap
                    )

                    val loaded = LoadedAd(
                        id = response.id,
                        nativeAd = response.ads.first(),
                        imageAsset = imageAsset,
                        options = response.options,
                        rawString = response.rawString,
                        hasAdInspectionHeader = response.hasInspectionHeader
                    )

                    notifyLoaded(callback, loaded)
                } else {
                    // URL을 이용한 이미지 로딩을 실패했을 경우에는 로딩 실패입니다.
                    remains = 0
                    notifyHttpFailure(callback, response)
                }
            }

            override fun onFailure(url: String, e: Exception) {
                remains--
                if (remains < 0) {
                    return
                }

                // URL을 이용한 이미지 로딩을 실패했을 경우에는 로딩 실패입니다.
                remains = 0
                notifyHttpFailure(callback, response)
            }
        }
        urls.forEach { imageUrl ->
            imageLoader.load(imageUrl, callback = imageCallback)
        }
    }

    /**
     * Chooses the house-ad or native-ad message, using the same wording as loadMainImage, then
     * finishes successfully.
     */
    private fun notifyLoaded(
        callback: LoadCallback,
        loaded: LoadedAd
    ) {
        val response = loaded
        val id = response.id
        val message = if (response.nativeAd.isHouseAd) {
            "House ad is loaded. [id = $id]"
        } else {
            "Native ad is loaded. [id = $id]"
        }
        finishSuccess(callback, loaded, message)
    }
}
