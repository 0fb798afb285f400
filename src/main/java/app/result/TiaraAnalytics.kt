/*
 * Sends page views and user events to a single Tiara tracker, shared through the lazy instance.
 * Callers pass an activity, a context or a TiaraPageInfo. Each route checks initialized, resolves
 * the page and section names, turns the caller's map into string custom props with buildProps, and
 * tracks a TiaraEvent on the tracker from getTracker. getTracker creates and registers that
 * tracker on first use and copies the stored advertising-id info and the default account's ids
 * into its config. adIdInfo is shared state that AdIdFetcher writes and getTracker reads.
 */
package app.result

import android.util.Log
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import app.executor.ThreadPools
import app.folder.AppExecutor
import app.lazylist.MultiActionLambda
import app.mail.ui2.ActionRunnable
import app.mail.util.MailUtils
import app.ui.Logger2
import app.update.EnvManager
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.kakao.tiara.data.Click
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import com.kakao.tiara.TiaraEvent
import com.kakao.tiara.TiaraTracker
import com.kakao.tiara.TiaraTrackers
import com.kakao.tiara.TrackerConfig
import com.kakao.tiara.TrackerSettings

class TiaraAnalytics {

    /**
     * Gate for all tracking: every track and send method returns at once while this is false, and
     * getTracker throws ExceptionInInitializerError.
     */
    @JvmField
    var initialized = false

    /**
     * Written by AdIdFetcher. getTracker copies its id into the tracker config only while the
     * config has no ad id yet.
     */
    @JvmField
    var adIdInfo: AdvertisingIdClient.Info? = null

    companion object {
        /**
         * One instance per process. SYNCHRONIZED makes concurrent first reads of shared.value
         * build it only once.
         */
        @kotlin.jvm.JvmField
        val shared =
                lazy(LazyThreadSafetyMode.SYNCHRONIZED) { TiaraAnalytics() }
    }

    /**
     * Hands this instance to an ActionRunnable with code 15 on the common pool, so the caller
     * never blocks.
     */
    fun flush() {
        Logger2.printLog(Log.INFO, "TIARA", "[tiara][page] flush")
        ThreadPools.commonPool
                .execute(ActionRunnable(this, 15))
    }

    /**
     * Builds an event's string custom props in the map's order, dropping null values and empty
     * strings and stringifying the rest, e.g. {a=null, b="", c=3} gives {c="3"}. When the outcome
     * is flagged on the list page for one of five listed actions, it adds a first-click marker and
     * posts a MultiActionLambda. Folder-id values are rewritten last.
     */
    fun buildProps(baseOutcome: Outcome, str: String, map: Map<String, Any?>?): LinkedHashMap<String, String> {
        val props = LinkedHashMap<String, String>()
        if (map != null) {
            val prepared = LinkedHashMap<String, Any?>()
            for (it in map) {
                // continue skips null values, so the !! further down can't fail.
                prepared.put(it.key, it.value ?: continue)
            }
            val filtered = LinkedHashMap<String, Any?>()
            for (p in prepared) {
                val value = p.value
                if (value is String && value.isEmpty()) continue
                filtered.put(p.key, p.value)
            }
            for (entry in filtered) {
                val key = entry.key
                val value = entry.value
                props.put(key, value!!.toString())
            }
        }
        val source = baseOutcome.source
        // Both the page name and the action must match. Any other action name, such as the one
        // trackPage passes, never gets the marker.
        if (source?.pageName == "메일목록" && listOf("목록_편집_진입", "메뉴_열기", "검색_버튼", "목록_메일_읽기", "쓰기_버튼").contains(str)) {
            if (baseOutcome.isFlagged()) {
                Logger2.printLog(Log.VERBOSE, "TIARA", "[tiara][event] actionName=" + str + " page=" + baseOutcome.source + " is first event")
                val pageInfo = baseOutcome.source
                if (pageInfo != null) {
                    AppExecutor.post(MultiActionLambda(this, pageInfo, str, 9))
                }
                props.put("진입후 첫 클릭", "true")
            }
        }
        // Folder ids starting with "F_" are reported as "USER"
        val filtered = LinkedHashMap<String, String>()
        // Two passes pick the "폴더ID" entry and keep it only if its value starts with "F_". For
        // example, "F_7" becomes "USER", and any other value is left as it is.
        for (p in props) {
            if (p.key == "폴더ID") filtered.put(p.key, p.value)
        }
        val result = LinkedHashMap<String, String>()
        for (e in filtered) {
            if (e.value.startsWith("F_")) {
                result.put(e.key, e.value)
            }
        }
        val keySetResult = result.keys
        for (thing in keySetResult) {
            props.put(thing, "USER")
        }
        return props
    }

    /**
     * Shorthand for sendEvent with no click.
     */
    fun trackEvent(activity: Activity?, actionName: String, jsonMap: LinkedHashMap<String, Any?>?) {
        sendEvent(activity, actionName, jsonMap, null)
    }

    /**
     * Does nothing unless initialized is true and the activity implements Outcome with a non-null
     * source. The props are also logged as [key=>value] pairs before the event is tracked.
     */
    fun sendEvent(activity: Activity?, actionName: String, map: Map<String, Any?>? = null, click: Click? = null) {
        if (!initialized) return
        if (activity !is Outcome) return
        val outcome = activity
        val pageInfo = outcome.source ?: return
        val props = buildProps(outcome, actionName, map)
        // Events use type 1 here and in trackPageEvent, while page views in trackPage use 2.
        val builder =
                TiaraEvent(getTracker(), actionName, 1)
                        .page(pageInfo.pageName).section(pageInfo.sectionName)
                        .customProps(props)
        if (click != null) builder.click(click)

        val list = ArrayList<String>(props.size)
        for (element in props.entries) {
            val key = element.key
            val value = element.value
            list.add("[" + key + "=>" + value + "]")
        }

        Logger2.printLog(Log.VERBOSE, "TIARA", "[tiara][event] actionName=" + actionName + " page=" + pageInfo.pageName + " section:" + pageInfo.sectionName + " props=" + list)
        builder.track()
    }

    fun trackContextEvent(context: Context?, actionName: String) {
        sendContextEvent(context, actionName, null)
    }

    /**
     * Unwraps only one ContextWrapper layer. An Activity inside a single wrapper is found, but one
     * nested two deep is not, and the event is dropped.
     */
    fun sendContextEvent(context: Context?, actionName: String, map: Map<String, Any?>?) {
        var baseContext = context
        if (baseContext !is Activity && baseContext is ContextWrapper) {
            baseContext = baseContext.getBaseContext()
        }
        if (baseContext !is Activity) return
        val act = baseContext
        if (act !is Outcome) return
        sendEvent(act, actionName, map, null)
    }

    /**
     * Tracks an event for a page without needing an activity. Props go through buildProps with a
     * FlaggedOutcome around pageInfo, and the log line always says first=false.
     */
    fun trackPageEvent(pageInfo: TiaraPageInfo, actionName: String, map: Map<String, Any?>?) {
        if (!initialized) return
        val pageName = pageInfo.pageName
        val sectionName = pageInfo.sectionName
        val logItems = if (map != null) {
            val out = ArrayList<String>(map.size)
            for (thi in map) {
                out.add(("[" + thi.key + ":" + thi.value) + "]")
            }
            out
        } else null
        Logger2.printLog(Log.VERBOSE, "TIARA", "[tiara][event] actionName=" + actionName + " page=" + pageName + " section:" + sectionName + " first=false props=" + logItems)
        val tracker = getTracker()
        val builder =
                TiaraEvent(tracker, actionName, 1)
                        .page(pageInfo.pageName).section(pageInfo.sectionName)
                        .customProps(buildProps(FlaggedOutcome(pageInfo), actionName, map))
        builder.track()
    }

    /**
     * Records a page view named pageName plus a fixed suffix, with type 2, and a null customProps
     * is logged as nil. The props still go through buildProps, so nulls and empty strings are
     * dropped and folder ids are rewritten. The action name passed here is not in the first-click
     * list.
     */
    fun trackPage(pageInfo: TiaraPageInfo) {
        if (!initialized) return
        val customProps = pageInfo.customProps
        val propStrings: Any = if (customProps != null) {
            val out = ArrayList<String>(customProps.size)
            for (element in customProps.entries) {
                out.add("[" + element.key + "=>" + element.value + "]")
            }
            out
        } else "nil"

        val pageName = pageInfo.pageName
        val sectionName = pageInfo.sectionName
        Logger2.printLog(Log.DEBUG, "TIARA", "[tiara][page] " + pageName + "-" + sectionName + " props=" + propStrings)
        val tracker = getTracker()
        val plainOutcome = PlainOutcome(pageInfo)

        TiaraEvent(tracker, pageName + "_페이지", 2).page(pageName).section(sectionName).customProps(buildProps(plainOutcome, "track_page_custom_prop", customProps)).track()
    }

    /**
     * Returns the registered tracker, creating it under the fixed key on first use. Precondition:
     * initialized must be true.
     */
    fun getTracker(): TiaraTracker {
        if (!initialized) throw ExceptionInInitializerError("tiara not initialized")
        val registry = TiaraTrackers.instance
        var tiaraTracker = registry.trackers.get("daummailapp.m.app")
        if (tiaraTracker == null) {
            val settings = TrackerSettings()
            // debugForceLog switches the deployment to dev.
            settings.deployment = if (MailApplication.debugForceLog) "dev" else "production"
            settings.appKey = MailUtils.getStringResource(R.string.kakao_app_key)
            settings.flushIntervalSeconds = 60
            settings.flushCount = 10
            // Config defaults are set first and then overridden from the settings below. The
            // tracker therefore ends with a flush interval of 60 seconds and a flush count of 10,
            // not 30 and 5.
            val config = TrackerConfig()
            config.sessionTimeout = 300
            config.version = 1
            config.testMode = false
            config.autoFlush = true
            config.flushIntervalSeconds = 30
            config.flushCount = 5
            config.deployment = settings.deployment
            config.userId = null
            config.accountId = null
            config.adId = null
            config.appKey = settings.appKey
            config.extra = null
            config.limitAdTracking = null
            // Values from the settings override the configuration defaults
            settings.flushIntervalSeconds?.let { config.flushIntervalSeconds = it }
            settings.flushCount?.let { config.flushCount = it }
            val trackers = registry.trackers
            // An entry already in the registry is never replaced. The tracker read back is
            // whichever one is registered.
            if (!trackers.containsKey("daummailapp.m.app")) trackers.put("daummailapp.m.app", TiaraTracker(config))
            tiaraTracker = trackers.get("daummailapp.m.app")
        }
        val finalTracker = tiaraTracker!!
        val adIdInfo = this.adIdInfo
        // This block runs only once an ad id is known. The id goes into the config only when the
        // config has none yet (null or empty), so later calls don't rewrite it.
        if (adIdInfo != null) {
            val safeAdId = adIdInfo.id
            if (safeAdId != null) {
                val ost = this.adIdInfo
                if (ost != null) {
                    val isLimitAdTrackingEnabled = ost.isLimitAdTrackingEnabled
                    EnvManager.getInstance()
                    val currentAdId = finalTracker.config.adId
                    val config = finalTracker.config
                    if (currentAdId == null || currentAdId.isEmpty()) {
                        Logger2.printLog(Log.VERBOSE, "TIARA", "[ADID] after setting " + safeAdId + "/" + isLimitAdTrackingEnabled)
                        config.adId = safeAdId
                        config.limitAdTracking = isLimitAdTrackingEnabled
                        config.applyLimitAdTracking()
                        config.applyAdId()
                        config.save()
                    }
                    // Refreshed on each call from the default account. A cinnamon account supplies
                    // its ids, with null ones becoming empty strings, and any other account clears
                    // both. With no default account the ids keep their last values.
                    val account = MailUtils.getAccountManager().getDefaultAccount()
                    if (account != null) {
                        if (account.isIncomingCinnamon) {
                            config.accountId = account.kakaoAccountId ?: ""
                            config.applyUser()
                            config.userId = account.daumUserId ?: ""
                        } else {
                            config.accountId = ""
                            config.applyUser()
                            config.userId = ""
                        }
                    }
                }
            }
        }
        return finalTracker
    }
}
