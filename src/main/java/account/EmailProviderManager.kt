package account

import android.content.Context
import android.text.TextUtils
import app.executor.MailThreadPool
import app.ui.Logger2
import net.daum.android.mail.MailApplication
import org.w3c.dom.Document
import org.w3c.dom.Node
import org.xml.sax.InputSource
import java.io.File
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathExpressionException
import javax.xml.xpath.XPathFactory
import io.reactivex.schedulers.Schedulers

class EmailProviderManager {
    companion object {
        /**
         * One shared instance, created lazily under a lock; ServiceFactory.INSTANCE_ALT builds it.
         */
        val instance: EmailProviderManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ServiceFactory.INSTANCE_ALT() as EmailProviderManager
        }
    }

    val context: Context = MailApplication.getInstance().applicationContext

    fun getProviderInputSource(): io.reactivex.Single<InputSource> {
        // The file path is passed to ProviderInputSourceFunction type 0, which may substitute an
        // updated file or the bundled resource.
        val pathSingle = io.reactivex.Single.just(getProviderFilePath())
        val providerInputSourceFunction: io.reactivex.Single<InputSource> =
            pathSingle.map { path -> ProviderInputSourceFunction(this, 0).invoke(path)!! }
        return providerInputSourceFunction
            .subscribeOn(Schedulers.from(MailThreadPool.pool))
    }

    fun getProviderFilePath(): String {
        // The provider file lives in the app's private files directory as provider.xml.
        return context.filesDir.absolutePath +
            File.separator + "provider.xml"
    }

    /**
     * The provider list as kept on the device, without asking for an update: the stored file, or
     * the bundled resource when the file is missing or too short.
     */
    fun getProviderSource(): InputSource {
        return ProviderInputSourceFunction(this, 1).invoke(getProviderFilePath())!!
    }

    /** The provider list (possibly updated first), parsed. */
    fun loadProviderInfo(): io.reactivex.Single<Document> {
        return getProviderInputSource().map { source -> parse(source) }
    }

    fun parse(source: InputSource): Document {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source)
    }

    /**
     * The incoming and outgoing server nodes of the provider for [domain]: the provider with exactly
     * that domain, else the one whose domain is the first label followed by ".*" (e.g. "gmail.*"
     * for "gmail.co.kr"). Either node may be null when the provider lacks it. No provider gives an
     * empty array.
     */
    fun findServerNodes(document: Document, domain: String): Array<Node?> {
        val xpath = XPathFactory.newInstance().newXPath()
        // An empty domain skips the wildcard lookup.
        val domains = if (TextUtils.isEmpty(domain)) null else domain.split(".")
        xpath.setXPathVariableResolver { name ->
            if ("wildcard" == name.localPart) domains!![0] + ".*" else domain
        }
        try {
            var provider = xpath.evaluate("//provider[@domain=\$domain]", document, XPathConstants.NODE) as Node?
            if (provider == null && domains != null) {
                provider = xpath.evaluate("//provider[@domain=\$wildcard]", document, XPathConstants.NODE) as Node?
            }
            if (provider != null) {
                return arrayOf(
                    xpath.evaluate("incoming", provider, XPathConstants.NODE) as Node?,
                    xpath.evaluate("outgoing", provider, XPathConstants.NODE) as Node?
                )
            }
        } catch (e: XPathExpressionException) {
            Logger2.error("EmailProviderManager", "findServerNodes", e)
        }
        return arrayOf()
    }
}
