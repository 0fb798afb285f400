package app.media

import app.flow.SharedFlowHolder

import android.content.res.AssetFileDescriptor
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.net.Uri
import app.callback.InstanceProvider
import app.component.ComponentEntry
import app.component.RegistrarProcessor
import app.decode.MediaInitializer
import app.flow.SharedFlowHolder
import app.function.ValueCheck
import app.view.animation.ValueMapper
import app.mime.ContentType
import app.parse.LazyValue
import app.pool.PoolHooks
import app.provider.DefaultConfig
import app.registrar.Filter
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.Hashtable
import java.util.Locale
import com.google.firebase.components.ComponentRegistrar

/**
 * The instance side of [MediaContentHelper], moved unchanged: the library callbacks the merged
 * class implemented (Glide file opener / model loader factory, media extractor and retriever
 * sources, pool hooks, Firebase component registrar processing, value mapper and check). Nothing
 * in the program creates an instance; the program uses only the companion.
 *
 * Works with the same interfaces as AppInitializer, but uses InputStream and AssetFileDescriptor
 * data.
 */
class MediaContentHelperInternals : FileOpener, LoaderFactory, MediaInitializer, InstanceProvider, PoolHooks,
    RegistrarProcessor, ValueMapper, ValueCheck {
    /**
     * 자원을 해제한다.
     *
     * @param descriptor 해제할 자원.
     * @throws IOException 입출력 오류.
     */
    @Throws(IOException::class)
    override fun close(descriptor: Any) {
        (descriptor as InputStream).close()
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
        val d1 = descriptor as AssetFileDescriptor
        // Offset and length limit reading to the asset's own segment of the shared file.
        extractor.setDataSource(d1.fileDescriptor, d1.startOffset, d1.length)
    }

    /**
     * 자원을 설정한다.
     *
     * @param retriever 설정할 추출기.
     * @param descriptor 설정할 자원.
     */
    override fun initializeRetriever(retriever: MediaMetadataRetriever, descriptor: Any) {
        val d1 = descriptor as AssetFileDescriptor
        retriever.setDataSource(d1.fileDescriptor, d1.startOffset, d1.length)
    }

    override fun build(multiModelLoaderFactory: MultiLoaderFactory): ModelLoader {
        return UriLoader(multiModelLoaderFactory.build(Uri::class.java, InputStream::class.java), 0)
    }

    /**
     * 자원의 타입을 반환한다.
     *
     * @return 자원 타입.
     */
    override fun getDataClass(): Class<*> {
        return InputStream::class.java
    }

    override fun get(): Any {
        val config = DefaultConfig.INSTANCE
        // A null config throws NullPointerException instead of being returned.
        if (config == null) {
            throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
        }
        return config
    }

    /**
     * 파일의 입력 스트림을 연다.
     *
     * @param file [File] 객체.
     * @return 열린 자원.
     * @throws FileNotFoundException 파일을 열 수 없을 때 발생.
     */
    @Throws(FileNotFoundException::class)
    override fun open(file: File): Any {
        return FileInputStream(file)
    }

    override fun processRegistrar(registrar: ComponentRegistrar): List<Any> {
        val componentRegistrations = ArrayList<Any>()
        // Output keeps input order. Named components are rebuilt with a Filter, and unnamed ones
        // pass through unchanged.
        for (component in registrar.components as List<ComponentEntry>) {
            val interfaceName = component.name
            if (interfaceName != null) {
                val filter = Filter(component, 1, interfaceName)
                val newComponent = ComponentEntry(
                    interfaceName,
                    component.interfaces,
                    component.dependencies,
                    component.instantiation,
                    component.kind,
                    filter,
                    component.events
                )
                componentRegistrations.add(newComponent)
            } else {
                componentRegistrations.add(component)
            }
        }
        return componentRegistrations
    }

    /**
     * The list is cleared in place, so it must be mutable.
     */
    override fun reset(registrationComponents: Any) {
        (registrationComponents as MutableList<*>).clear()
    }

    override fun test(value: Any?): Boolean {
        return false
    }

    override fun apply(arg: Any?): Any? {
        // arg must be a String. The result is null when the property is unset.
        return System.getProperty(arg as String)
    }

    companion object {
        // Moved unchanged from MediaContentHelper's companion: nothing in the program calls it.
        /**
         * 인스턴스를 반환한다.
         *
         * @return 인스턴스.
         */
        @JvmStatic
        fun sharedFlowHolder(): SharedFlowHolder {
            return SharedFlowHolder.lazyInstance.value
        }
    }
}
