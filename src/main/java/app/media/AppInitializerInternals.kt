package app.media

import app.ui.LogHelper
import android.content.Context
import android.content.IntentFilter
import android.graphics.Bitmap
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.ParcelFileDescriptor
import app.cache.BitmapPool
import app.callback.LoadCallback
import app.decode.DecodeCallbacks
import app.decode.MediaInitializer
import app.diagnostics.DiagnosticLogger
import app.ui.model.NotModifiedException
import app.mail.util.MailUtils
import app.function.Equivalence
import app.inject.ValueProvider
import app.ui.Logger2
import mail.network.ConnectionStateCallback
import mail.network.WifiConnectionMonitor
import app.pool.PoolHooks
import app.provider.StoreDefaults
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.regex.Pattern
import net.daum.android.mail.common.receiver.NetworkTypeChangedObserveBroadcastReceiver
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.WriteEntity

/**
 * The instance side of [AppInitializer], moved unchanged: the library callbacks the merged class
 * implemented (Glide file opener, loader factory, decode and lifecycle hooks, media sources, pool
 * hooks, a Play services task continuation, value provider, equivalence). Nothing in the program
 * creates an instance; the program uses only the companion.
 *
 * Implements several single-method interfaces at once, and many of those methods do nothing.
 */
class AppInitializerInternals : FileOpener, LoaderFactory, DecodeCallbacks, MediaInitializer,
    com.bumptech.glide.manager.h_2, LoadCallback, PoolHooks, Continuation<Any?, Any?>, ValueProvider,
    Equivalence {
    override fun build(multiModelLoaderFactory: MultiLoaderFactory): ModelLoader {
        // Uri models are served through the loader for ParcelFileDescriptor data.
        return UriLoader(multiModelLoaderFactory.build(Uri::class.java, ParcelFileDescriptor::class.java), 0)
    }

    override fun teardown() {
    }

    override fun onDecodeComplete(acquired: Bitmap, pool: BitmapPool) {
    }

    override fun areEqual(first: Any?, second: Any?): Boolean {
        // Identity is checked first, then equals. null equals only null.
        return if (first === second) true else first != null && first == second
    }

    override fun onObtainBounds() {
    }

    override fun getName(): String? {
        return null
    }

    override fun k(listener: com.bumptech.glide.manager.i_2) {}

    override fun log(timestamp: Long, message: String?) {}

    override fun create(): Any {
        return ArrayList<Any>()
    }

    override fun f(listener: com.bumptech.glide.manager.i_2) {
        // f starts the listener as soon as it is passed in. k ignores it.
        listener.onStart()
    }

    /**
     * A failed task is only logged. The continuation always yields null.
     */
    override fun then(task: Task<Any?>): Any? {
        if (!task.isSuccessful) {
            DiagnosticLogger.DEFAULT.error("Error fetching settings.", task.getException())
        }
        return null
    }

    @Throws(FileNotFoundException::class)
    override fun open(file: File): Any {
        // The file is opened read-only, and a missing file throws FileNotFoundException.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    /**
     * 자원을 해제한다.
     *
     * @param descriptor 해제할 자원.
     * @throws IOException 입출력 오류.
     */
    @Throws(IOException::class)
    override fun close(descriptor: Any) {
        (descriptor as ParcelFileDescriptor).close()
    }

    /**
     * 자원을 설정한다.
     *
     * @param extractor 설정할 추출기.
     * @param descriptor 설정할 자원.
     * @throws IOException 입출력 오류.
     */
    @Throws(IOException::class)
    override fun initializeExtractor(extractor: MediaExtractor, descriptor: Any) {
        // The whole file behind the descriptor is used as the source, with no offset or length.
        extractor.setDataSource((descriptor as ParcelFileDescriptor).fileDescriptor)
    }

    /**
     * 자원을 설정한다.
     *
     * @param retriever 설정할 추출기.
     * @param descriptor 설정할 자원.
     */
    override fun initializeRetriever(retriever: MediaMetadataRetriever, descriptor: Any) {
        retriever.setDataSource((descriptor as ParcelFileDescriptor).fileDescriptor)
    }

    /**
     * 자원의 타입을 반환한다.
     *
     * @return 자원 타입.
     */
    override fun getDataClass(): Class<*> {
        return ParcelFileDescriptor::class.java
    }

    override fun get(): Any {
        return StoreDefaults.DEFAULT
    }
}
