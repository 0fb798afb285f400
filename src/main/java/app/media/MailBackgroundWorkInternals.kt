/*
 * Provides fixed answers to the Glide, media, protobuf, Crashlytics and Firebase session hooks
 * through one class whose constructor value kind changes only two methods: get() and toString().
 * No other state is kept between calls. The GIF encoder writes a drawable's raw frame bytes to a
 * file. The media hooks wrap a ByteBuffer as the data source. The backoff config is built from
 * constants, with an expiry one hour after the call.
 */
package app.media

import app.ui.LogHelper
import account.AccountColor
import app.address.AddressManager
import analytics.AnalyticsLogger
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.Operation
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Data
import app.folder.KeyedAsyncRunnable
import app.folder.RequestState
import app.attachment.Attachment
import app.read2.AttachmentInfo
import bytes.BufferFiles
import com.google.gson.Gson
import crashlog.CrashLogger
import app.update.DeviceIdManager
import app.download3.DownloadParam
import mail.sync4.MailHelper
import encode.EncodeOptions
import encode.ResourceWriter
import app.ui.model.NotModifiedException
import executor.ExecutorWrapper
import factory.InstanceFactory
import function.MapFunction
import gif.AnimatedDrawable
import gifdecoder.FrameDecoder
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import app.ui.Logger2
import app.view.animation.maskEmail
import net.daum.android.mail.R
import net.daum.android.mail.addressbook.dao.DaumAddressDatabase
import net.daum.android.mail.background.work.AllSyncWorker
import net.daum.android.mail.background.work.AutoLoginWorker
import net.daum.android.mail.background.work.DownloadWorker
import net.daum.android.mail.background.work.MailAppAliveWorker
import net.daum.android.mail.background.work.PushProcessWorker
import net.daum.android.mail.legacy.model.Account
import org.json.JSONObject
import provider.InstanceProvider
import resource.FeatureFlags
import resource.ResourceHolder
import session.SessionSettings
import settings.BackoffConfig
import settings.BackoffConfigFactory
import video.ByteBufferMediaSource
import video.MediaSourceInitializer
import app.mail.util.MailUtils
import androidx.room.Room
import androidx.work.OneTimeWorkRequest.Builder as OneTimeWorkBuilder
import androidx.work.PeriodicWorkRequest.Builder as PeriodicWorkBuilder

/**
 * The instance side of [MailBackgroundWork], moved unchanged: the library callbacks the merged
 * class implemented (Glide loader/encoder/lifecycle hooks, media sources, protobuf map function,
 * Crashlytics analytics logger, Firebase sessions backoff config). Nothing in the program creates
 * a MailBackgroundWork instance; the program uses only its companion.
 */
class MailBackgroundWorkInternals(@JvmField val kind: Int) : LoaderFactory, MediaSourceInitializer, ResourceWriter,
    com.bumptech.glide.manager.g_2, InstanceProvider, AnalyticsLogger, BackoffConfigFactory,
    com.google.protobuf.z_2, MapFunction {
    /**
     * createConfig builds its result here, so both paths give the same config.
     */
    companion object {
        @JvmStatic
        fun createBackoffConfig(timeProvider: androidx.datastore.preferences.protobuf.h_2): BackoffConfig {
            val sessionSettings = SessionSettings(8)
            val featureFlags = FeatureFlags(true, false, false)
            // expires one hour from now
            val expiresAt = System.currentTimeMillis() + 3600000
            // 3600000 ms is 60 × 60 × 1000, one hour. Every call builds a new config from the same
            // constants, so only expiresAt depends on the clock.
            return BackoffConfig(expiresAt, sessionSettings, featureFlags, 10.0, 1.2, 60)
        }
    }

    override fun a(activity: Activity) {}

    /**
     * Returns its argument unchanged. For kind 15, toString() names this the IdentityFunction.
     */
    override fun apply(input: Any?): Any? {
        return input
    }

    /**
     * The json argument is not read. The result is the fixed config from createBackoffConfig.
     */
    override fun createConfig(timeProvider: androidx.datastore.preferences.protobuf.h_2, json: JSONObject): BackoffConfig {
        return createBackoffConfig(timeProvider)
    }

    /**
     * Kind 6 gets a new single-thread executor on every call, so each result owns its own thread.
     * Every other kind gets a new InstanceFactory(1).
     */
    override fun get(): Any {
        return when (kind) {
            6 -> ExecutorWrapper(Executors.newSingleThreadExecutor(), 1)
            else -> InstanceFactory(1)
        }
    }

    override fun encode(data: Any, file: File, options: EncodeOptions): Boolean {
        // Fails with ClassCastException, not false, unless data holds an AnimatedDrawable.
        val drawable = (data as ResourceHolder).get() as AnimatedDrawable
        val success: Boolean = try {
            // asReadOnlyBuffer shares the decoder's bytes but has its own position, so writing the
            // file leaves the decoder's buffer position where it was.
            BufferFiles.writeToFile((drawable.state.frameLoader.decoder as FrameDecoder).rawData.asReadOnlyBuffer(), file)
            true
        } catch (e: IOException) {
            // The IOException is logged only when the GifEncoder tag is loggable at WARN. The
            // result is false either way.
            if (Log.isLoggable("GifEncoder", Log.WARN)) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", e)
            }
            false
        }
        return success
    }

    @Throws(IOException::class)
    override fun setExtractorSource(extractor: MediaExtractor, source: Any) {
        // The whole ByteBuffer becomes the extractor's source through ByteBufferMediaSource.
        // setRetrieverSource does the same for the retriever.
        val buffer = source as ByteBuffer
        extractor.setDataSource(ByteBufferMediaSource(buffer))
    }

    override fun setRetrieverSource(retriever: MediaMetadataRetriever, source: Any) {
        val buffer = source as ByteBuffer
        retriever.setDataSource(ByteBufferMediaSource(buffer))
    }

    override fun buildLoader(factory: MultiLoaderFactory): Loader {
        // Loads WebUrl models as InputStream data through the factory's loader.
        return UrlStreamLoader(factory.create(WebUrl::class.java, InputStream::class.java))
    }

    override fun encodeStrategy(options: EncodeOptions): Int {
        // Returns 1 whatever the options hold.
        return 1
    }

    override fun logEvent(params: Bundle) {
        // The params bundle is dropped. Each call writes only this debug line.
        CrashLogger.instance.debug("Skipping logging Crashlytics event to Firebase, no Firebase Analytics", null)
    }

    override fun toString(): String {
        return when (kind) {
            15 -> "IdentityFunction"
            else -> super.toString()
        }
    }
}
