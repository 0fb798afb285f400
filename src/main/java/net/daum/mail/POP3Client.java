/*
 * Wraps a JavaMail POP3 store built from host, credentials, port and a security string. connect
 * creates the store once through createStore and createSession, which choose pop3 or pop3s and
 * fill the session properties, and then logs in. getStore and getFolder connect on demand, and
 * getFolder only returns the Inbox folder without opening it. release closes the store and clears
 * it, so the next connect builds a fresh session and store.
 */
package net.daum.mail;

import com.sun.mail.pop3.POP3Folder;
import com.sun.mail.pop3.POP3Store;

import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;

import org.apache.commons.lang.StringUtils;

public class POP3Client {
	
	/**
	 * Timeouts in milliseconds, kept as strings because they go straight into Properties.
	 */
	protected static final String DEFAULT_SOCKET_TIMEOUT = "10000";
	protected static final String DEFAULT_TIMEOUT = "10000";
	
	protected static final String FETCH_SIZE = "131072"; // 128K
	protected static final String APPEND_BUFFER_SIZE = "524288"; // 512K
	
	protected Session session;
	protected POP3Store store;
	protected String connectTimeout = DEFAULT_SOCKET_TIMEOUT;
	protected String readTimeout = DEFAULT_TIMEOUT;
	protected String host;
	protected String userid;
	protected String password;
	protected String port;
	protected String security;
	/**
	 * Passed as rsetbeforequit: when true, JavaMail sends RSET before QUIT, which cancels
	 * deletions marked in the session.
	 */
	protected boolean keepContent;

	public POP3Client(String host, String userid, String password, String port, String security, boolean keepContent, int connectTimeout, int readTimeout) {
		this.host = host;
		this.userid = userid;
		this.password = password;
		this.port = port;
		this.security = security;
		this.keepContent = keepContent;
		this.connectTimeout = String.valueOf(connectTimeout);
		this.readTimeout = String.valueOf(readTimeout);
	}
	
	public POP3Client(String host, String userid, String password, String port, String security, int connectTimeout, int readTimeout) {
		this(host, userid, password, port, security, true, connectTimeout, readTimeout);
	}
	
	public void connect() throws MessagingException {
		connect(false);
	}
	
	/**
	 * The store, and with it the session, is created only while store is null and is reused across
	 * connects until release clears it.
	 */
	public void connect(boolean debug) throws MessagingException {
		if (store == null)
			store = createStore(debug);
		store.connect(host, userid, password);
	}
	
	/**
	 * Close errors are ignored, and store is cleared in every case.
	 */
	public void release() {
		try {
			if (store != null)
				store.close();
		} catch (MessagingException e) {
		} finally {
			store = null;
		}
	}
	
	protected POP3Store createStore() throws NoSuchProviderException {
		return createStore(false);
	}
	
	protected POP3Store createStore(boolean debug) throws NoSuchProviderException {
		boolean ssl = isSsl();
		String protocol = ssl ? "pop3s" : "pop3";
		session = createSession(protocol, ssl, debug);
		session.setDebug(debug);
		return (POP3Store) session.getStore(protocol);
	}
	
	protected Session createSession() {
		boolean ssl = isSsl();
		return createSession(ssl ? "pop3s" : "pop3", ssl, false);
	}
	
	protected Session createSession(String protocol, boolean ssl, boolean debug) {
		Properties props = new Properties();
		
		// A null or empty port leaves the provider's default port.
		if (!StringUtils.isEmpty(port)) {
			props.setProperty("mail." + protocol + ".port", port);
			props.setProperty("mail." + protocol + ".socketFactory.port", port);
		}
		
		props.setProperty("mail." + protocol + ".ssl.enable", String.valueOf(ssl));
		props.setProperty("mail." + protocol + ".connectiontimeout", connectTimeout);
		props.setProperty("mail." + protocol + ".timeout", readTimeout);
		props.setProperty("mail." + protocol + ".connectionpoolsize", "3");
		props.setProperty("mail." + protocol + ".connectionpool.debug", "false");
		
		props.setProperty("mail." + protocol + ".fetchsize", FETCH_SIZE);
		props.setProperty("mail." + protocol + ".appendbuffersize", APPEND_BUFFER_SIZE);
		
		props.setProperty("mail." + protocol + ".auth", "true");
		props.setProperty("mail." + protocol + ".rsetbeforequit", String.valueOf(keepContent));
		props.setProperty("mail.store.protocol", protocol);
		props.setProperty("mail.debug.auth", String.valueOf(debug));
		
		// These are JVM-wide system properties, set again on each session creation.
		// MimeRendererImpl reads mail.mime.ignoreunknownencoding when an instance is constructed,
		// so renderers created afterwards skip unknown charsets instead of failing.
		Properties systemProps = System.getProperties();
		systemProps.setProperty("mail.mime.ignoreunknownencoding", "true");
		systemProps.setProperty("mail.mime.base64.ignoreerrors", "true");
		systemProps.setProperty("mail.mime.parameters.strict", "false");
		systemProps.setProperty("mail.mime.detectcharset", "true");
		systemProps.setProperty("java.net.preferIPv4Stack", "true");
		
		return Session.getInstance(props, null);
	}
	
	protected boolean isSsl() {
		// Both ssl and tls select pop3s; any other value, including null, uses plain pop3.
		return StringUtils.equals(security, "ssl") || StringUtils.equals(security, "tls");
	}
	
	public boolean isConnected() {
		return store != null && store.isConnected();
	}
	
	public POP3Store getStore() throws MessagingException {
		// Connects first when there is no store or the store has lost its connection.
		if (!isConnected())
			connect();
		return store;
	}
	
	public Session getSession() {
		// Builds a session with no store when none exists yet; a later connect replaces it with
		// the session its store belongs to.
		if (session == null)
			session = createSession();
		return session;
	}
	
	public POP3Folder getFolder() throws MessagingException {
		return (POP3Folder) getStore().getFolder("Inbox");
	}
}
