package account

import android.content.Context
import common.CoroutineAdapter
import executor.ThreadPool
import net.daum.android.mail.MailApplication
import java.io.File
import io.reactivex.schedulers.Schedulers

class EmailProviderManager {
    companion object {
        /**
         * One shared instance, created lazily under a lock; ServiceFactory.INSTANCE_ALT builds it.
         */
        val instance: Lazy<Any> = kotlin.lazy(LazyThreadSafetyMode.SYNCHRONIZED, ServiceFactory.INSTANCE_ALT)
    }

    val context: Context = MailApplication.getInstance().applicationContext

    fun getProviderInputSource(): io.reactivex.Single {
        // The file path is passed to ProviderInputSourceFunction type 0, which may substitute an
        // updated file or the bundled resource.
        val pathSingle = io.reactivex.Single.just(getProviderFilePath())
        val providerInputSourceFunction: io.reactivex.Single =
            pathSingle.map(CoroutineAdapter(6, ProviderInputSourceFunction(this, 0)))
        return providerInputSourceFunction
            .subscribeOn(Schedulers.from(ThreadPool.getPool()))
    }

    fun getProviderFilePath(): String {
        // The provider file lives in the app's private files directory as provider.xml.
        return context.filesDir.absolutePath +
            File.separator + "provider.xml"
    }
}
