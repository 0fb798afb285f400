/*
 * Keeps at most one ad per ad unit id in memory, together with its response id and a deadline
 * measured on the elapsed-realtime clock. get drops any entry it finds expired, and remove can be
 * made conditional on the stored response id.
 */
package com.kakao.adfit.image

import android.os.SystemClock

object AdCache {

    private val cache = HashMap<String, CacheEntry>()

    fun put(
        adUnitId: String,
        responseId: String,
        ad: AdContent,
        expiredTime: Long
    ) {
        cache[adUnitId] = CacheEntry(responseId, ad, expiredTime)
    }

    fun get(adUnitId: String): CacheEntry? {
        return cache[adUnitId]?.let {
            if (it.isExpired) {
                cache.remove(adUnitId)
                null
            } else it
        }
    }

    fun remove(adUnitId: String, expectedId: String?) {
        // With a null expectedId the entry is always removed; otherwise an entry stored under a
        // different response id is left alone.
        if (expectedId != null && cache[adUnitId]?.responseId != expectedId)
            return
        else
            cache.remove(adUnitId)
    }

    class CacheEntry(val responseId: String, val ad: AdContent, expiredTime: Long) {

        val adName = ad.name

        /**
         * Example: expiredTime 60000 created at elapsed 1000 gives expiredAt 61000.
         */
        private val expiredAt = SystemClock.elapsedRealtime() + expiredTime

        val isExpired: Boolean
            get() = ad
                .takeIf {
                    // Open 또는 Exposure 트래커 조건에 해당하면 만료
                    it.trackers.open.isEmpty() || it.trackers.exposure.isEmpty()
                }
                .let {
                    // 유효 시간이 지난 경우에도 만료
                    it != null || expiredAt <= SystemClock.elapsedRealtime()
                }
    }
}
