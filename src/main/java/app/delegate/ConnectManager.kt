package app.delegate

import app.callbacks.CallbackDispatcher
import app.update.PerfTrace
import mail.security.SecurityType
import java.util.Properties
import javax.mail.Session
import javax.mail.Store

/**
 * Holds one mail store (IMAP or POP3) of an incoming server, built on the first connect and kept
 * for the next ones. cancel() (re)connects it, release() closes it and drops the store and its
 * session, so the next cancel() starts fresh. Subclasses name the protocol and add their own
 * session properties in configure.
 */
abstract class ConnectManager(
    val host: String,
    val userName: String,
    val password: String?,
    val port: String,
    val security: SecurityType,
    val connectionTimeout: Int,
    val readTimeout: Int
) : Releasable {

    abstract val protocol: String

    /** The mail session the store was made from; null until the first connect. */
    var transport: Session? = null

    @get:JvmName("currentStore")
    @set:JvmName("currentStore")
    var store: Store? = null

    /** Releases this manager when its store reports that it closed. */
    val callback = DelegatingCallback(this)

    /**
     * Adds the protocol's own session properties; called before the session is made.
     */
    open fun configure(props: Properties, protocol: String) {}

    fun getStore(): Store? = store

    /**
     * Connects the store, making the session and store first when there is none yet. A store that
     * failed to connect is kept, so a retry (after a subclass changed the session properties)
     * uses the same session.
     */
    @Synchronized
    override fun cancel() {
        var current = store
        if (current == null) {
            val protocol = protocol
            val props = createProperties(protocol)
            configure(props, protocol)
            val session = Session.getInstance(props, null)
            transport = session
            current = session.getStore(protocol)
            current.addConnectionListener(callback)
            store = current
        }
        current!!.connect(host, port.toIntOrNull() ?: -1, userName, password)
    }

    private fun createProperties(protocol: String): Properties {
        val props = Properties()
        if (port.isNotEmpty()) {
            props.setProperty("mail.$protocol.port", port)
            props.setProperty("mail.$protocol.socketFactory.port", port)
        }
        props.setProperty("mail.$protocol.host", host)
        if (security == SecurityType.OAUTH2) {
            // The password field carries the OAuth2 token here, sent by JavaMail's own XOAUTH2 login
            // (its SASL login loads an authenticator class that the program does not have).
            props.setProperty("mail.$protocol.sasl.enable", "false")
            props.setProperty("mail.$protocol.sasl.mechanisms", "XOAUTH2")
            props.setProperty("mail.$protocol.auth.mechanisms", "XOAUTH2")
        }
        props.setProperty("mail.$protocol.connectiontimeout", connectionTimeout.toString())
        props.setProperty("mail.$protocol.timeout", readTimeout.toString())
        props.setProperty("mail.$protocol.connectionpoolsize", "3")
        props.setProperty("mail.$protocol.connectionpool.debug", "false")
        props.setProperty("mail.$protocol.fetchsize", FETCH_SIZE)
        props.setProperty("mail.$protocol.appendbuffersize", APPEND_BUFFER_SIZE)
        props.setProperty("mail.$protocol.auth", "true")
        props.setProperty("mail.store.protocol", protocol)
        // never write credentials or tokens to the debug output
        props.setProperty("mail.debug.auth", "false")

        // System properties are JVM-wide, so these MIME and IPv4 settings apply to every mail
        // session in the process.
        val systemProperties = System.getProperties()
        systemProperties.setProperty("mail.mime.ignoreunknownencoding", "true")
        systemProperties.setProperty("mail.mime.base64.ignoreerrors", "true")
        systemProperties.setProperty("mail.mime.parameters.strict", "false")
        systemProperties.setProperty("mail.mime.detectcharset", "true")
        systemProperties.setProperty("java.net.preferIPv4Stack", "true")
        return props
    }

    /**
     * Closes the store under a performance trace; errors while closing are only logged, and the
     * store and session are dropped in every case.
     */
    @Synchronized
    override fun release() {
        PerfTrace.measure("${protocol}_release") { CallbackDispatcher(this, 26).invoke(it) }
    }

    companion object {
        const val FETCH_SIZE = "131072" // 128K
        const val APPEND_BUFFER_SIZE = "524288" // 512K
    }
}
