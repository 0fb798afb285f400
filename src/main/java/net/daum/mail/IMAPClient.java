/*
 * Wraps one lazily created JavaMail IMAP store with helpers for folders, message lookup, copying,
 * moving, deleting, searching and flags. The constructor's settings feed createSession, which
 * fills a reusable Properties object and builds a Session; createStore picks the protocol and gets
 * the store, and connect registers this object as its connection listener. getStore reconnects
 * whenever the store is missing or disconnected, and closed() drops a closed store so that the
 * next getStore builds a fresh one. Message helpers act on an IMAPFolder the caller has opened,
 * many by UID, and the single-UID helpers return quietly when no message has that UID.
 */
package net.daum.mail;

import com.google.oauth2.OAuth2Authenticator;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPMessage;
import com.sun.mail.imap.IMAPStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Flags.Flag;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.event.ConnectionEvent;
import javax.mail.event.ConnectionListener;
import javax.mail.search.FlagTerm;
import javax.mail.search.FromStringTerm;
import javax.mail.search.OrTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SubjectTerm;

public class IMAPClient implements ConnectionListener {
	protected static final String PROTOCOL_IMAP = "imap";
	protected static final String PROTOCOL_IMAPS = "imaps";
	/**
	 * Timeouts are kept as strings because they go straight into the session Properties, where
	 * JavaMail reads them as milliseconds.
	 */
	protected static final String DEFAULT_SOCKET_TIMEOUT = "10000";
	protected static final String DEFAULT_TIMEOUT = "5000";
	/**
	 * These are byte sizes: 131072 is 128 KiB per partial fetch, and 524288 is 512 KiB of buffered
	 * append data.
	 */
	protected static final String FETCH_SIZE = "131072";
	protected static final String APPEND_BUFFER_SIZE = "524288";

	protected IMAPStore store = null;
	protected String host = null;
	protected String port = null;
	protected String username = null;
	protected String password = null;
	protected MailSecurity security = null;
	protected Properties props = null;
	protected Session session = null;

	protected String connectTimeout = DEFAULT_TIMEOUT;
	protected String readTimeout = DEFAULT_SOCKET_TIMEOUT;

	/**
	 * No connection is made here; the store is built on the first connect or getStore. The int
	 * timeouts become strings for the Properties.
	 */
	public IMAPClient(String host, String username, String password, String port, MailSecurity security, int connectTimeout, int readTimeout) throws MessagingException {
		this.host = host;
		this.username = username;
		this.password = password;
		this.port = port;
		this.security = security;
		this.connectTimeout = String.valueOf(connectTimeout);
		this.readTimeout = String.valueOf(readTimeout);
	}

	/**
	 * The parse is case-sensitive and returns null for unknown text, so "TLS" or "none" gives no
	 * security and plain imap is used.
	 */
	public IMAPClient(String host, String username, String password, String port, String security, int connectTimeout, int readTimeout) throws MessagingException {
		this (host, username, password, port, MailSecurity.parse(security), connectTimeout, readTimeout);
	}

	protected IMAPStore createStore(boolean debug) throws MessagingException {
		// Any non-null security, TLS included, selects imaps; only null falls back to plain imap.
		String protocol = (security != null ) ? PROTOCOL_IMAPS : PROTOCOL_IMAP;

		// The session field is replaced each time a store is created, so getSession reflects the
		// latest store.
		session = createSession(protocol, debug);
		session.setDebug(debug);

		return (IMAPStore)session.getStore(protocol);
	}

	protected Session createSession(String protocol, boolean debug) {
		// The same Properties object is reused across sessions, so entries from setProperties or
		// an earlier session survive unless a key below overwrites them.
		Properties props = getProperties();

		props.setProperty("mail." + protocol +".host", host);
		props.setProperty("mail." + protocol +".port", port);
		// The socket factory port follows the server port, so an SSL socket factory connects to
		// the same port.
		props.setProperty("mail." + protocol +".socketFactory.port", port);

		if ( security == MailSecurity.OAUTH2 ) {
			OAuth2Authenticator.initialize();

			props.setProperty("mail." + protocol + ".sasl.enable", "true");
			props.setProperty("mail." + protocol + ".sasl.mechanisms", "XOAUTH2");
			// With OAUTH2 the protocol is always imaps, so this fixed key matches, and the
			// password field carries the token.
			props.setProperty("mail.imaps.sasl.mechanisms.oauth2.oauthToken", password);
		}

		props.setProperty("mail." + protocol +".connectiontimeout", connectTimeout);
		props.setProperty("mail." + protocol +".timeout", readTimeout);

		// Up to three pooled connections are kept; pool debug output follows the same debug flag.
		props.setProperty("mail." + protocol + ".connectionpoolsize", "3");
		props.setProperty("mail." + protocol + ".connectionpool.debug", String.valueOf(debug));

		props.setProperty("mail." + protocol +".fetchsize", FETCH_SIZE);
		props.setProperty("mail." + protocol +".appendbuffersize", APPEND_BUFFER_SIZE); //512KB

		props.setProperty("mail.store.protocol", protocol);
		// never write credentials or tokens to the debug output
		props.setProperty("mail.debug.auth", "false");

		// These are JVM-wide system properties, rewritten on every session creation, so they also
		// affect other JavaMail sessions in the process.
		final Properties systemProperties = System.getProperties();

		// set MIME properties for invalid mail
		systemProperties.setProperty("mail.mime.ignoreunknownencoding", "true");
		systemProperties.setProperty("mail.mime.base64.ignoreerrors", "true");
		systemProperties.setProperty("mail.mime.parameters.strict", "false");
		systemProperties.setProperty("mail.mime.detectcharset", "true");

		// set default network Stack
		systemProperties.setProperty("java.net.preferIPv4Stack" , "true");
		systemProperties.put("mail.mime.ignoreunknownencoding", Boolean.TRUE);
		systemProperties.put("mail.mime.base64.ignoreerrors", Boolean.TRUE);

		// A new Session with no Authenticator is built each time; credentials are passed on
		// store.connect instead.
		return Session.getInstance(props, null);
	}

	public Properties getProperties() {
		if ( props == null ) {
			props = new Properties();
		}

		return props;
	}

	public void setProperties(Properties props) {
		this.props = props;
	}

	public IMAPStore connect() throws MessagingException {
		return connect(false);
	}

	/**
	 * Repeated calls reuse the same store object and call connect on it again; getStore calls this
	 * only when isConnected is false.
	 */
	public IMAPStore connect(boolean debug) throws MessagingException {
		if ( store == null ) {
			store = createStore(debug);
			// The listener lets closed() clear the store when the server or JavaMail closes the
			// connection.
			store.addConnectionListener(this);
		}

		store.connect(this.username, this.password);
		return store;
	}

	/**
	 * Close errors are swallowed, and store is always nulled, so the next connect builds a new
	 * session and store.
	 */
	public void release() {
		try {
			if ( store != null ) {
				store.close();
			}
		} catch ( MessagingException ex ) {
			// ignore
		} finally {
			store = null;
		}
	}

	public IMAPFolder[] getFolders() throws MessagingException {
		// The "*" pattern lists every folder at every depth, not just the top level.
		return (IMAPFolder[])getStore().getDefaultFolder().list("*");
	}

	public IMAPFolder getFolder(String name) throws MessagingException {
		return (IMAPFolder)getStore().getFolder(name);
	}

	public void createFolder(String name) throws MessagingException {
		// Folder.create reports failure as false, which is turned into an exception here.
		if ( !getStore().getFolder(name).create(Folder.HOLDS_MESSAGES) ) {
			throw new MessagingException("Folder Create fail");
		}
	}

	public void removeFolder(String name) throws MessagingException {
		// delete(true) also removes any subfolders.
		getStore().getFolder(name).delete(true);
	}

	public Message getMessage(Folder folder, int num) throws MessagingException {
		return folder.getMessage(num);
	}

	public Message[] addMessages(IMAPFolder folder, Message[] messages) throws MessagingException {
		return folder.addMessages(messages);
	}

	public void removeMessage(IMAPFolder folder, long uid) throws MessagingException {
		Message message = folder.getMessageByUID(uid);
		if ( message == null ) {
			return;
		}

		message.setFlag(Flag.DELETED, true);
		// Expunging just this message removes it without touching other messages already marked
		// deleted.
		folder.expunge(new Message[]{message});
	}

	public void removeMessages(IMAPFolder folder, Message[] message) throws MessagingException {
		folder.setFlags(message, new Flags(Flag.DELETED), true);
		folder.expunge(message);
	}

	/**
	 * This deletes every message with a UID up to min. Example: UIDs 5, 8 and 12 at message
	 * numbers 1, 2 and 3 with min 10 give UIDs 5 and 8, so numbers 1 to 2 are flagged.
	 */
	public void removeMessages(IMAPFolder folder, long min) throws MessagingException {
		if ( min < 1 ) {
			return;
		}

		Message[] messages = folder.getMessagesByUID(1, min);
		if ( messages == null || messages.length <= 0 ) {
			return;
		}

		// IMAP UIDs rise with message numbers, so flagging numbers 1 through the last match covers
		// exactly those UIDs.
		folder.setFlags(1, messages[messages.length-1].getMessageNumber(), new Flags(Flag.DELETED), true);
		// The plain expunge also removes any other messages already flagged deleted in the folder.
		folder.expunge();
	}

	public void copyMessages(IMAPFolder folder, IMAPFolder src, long uid) throws MessagingException {
		folder.copyMessage(uid, src);
	}

	public void copyMessages(IMAPFolder folder, IMAPFolder src, long[] uid) throws MessagingException {
		folder.copyMessages(uid, src);
	}

	/**
	 * The copy goes from folder into the folder passed as src.
	 */
	public void copyMessages(IMAPFolder folder, IMAPFolder src, Message[] message) throws MessagingException {
		folder.copyMessages(message, src);
	}

	public void moveMessages(IMAPFolder folder, IMAPFolder src, Message[] message) throws MessagingException {
		// Messages move out of folder into the folder passed as src.
		folder.moveMessages(message, src);
	}

	public void moveMessages(IMAPFolder folder, IMAPFolder src, long uid) throws MessagingException {
		// This moves every message with UID 1 through uid, not only the one with that UID; for
		// example, uid 8 moves UIDs 1 to 8 where present.
		Message[] messages = folder.getMessagesByUID(1, uid);
		if ( messages == null || messages.length <= 0 ) {
			return;
		}

		moveMessages(folder, src, messages);
	}

	public void seenMessage(IMAPFolder folder, long uid) throws MessagingException {
		setFlags(folder, uid, new Flags(Flag.SEEN));
	}

	public void seenMessages(IMAPFolder folder, long[] uid) throws MessagingException {
		setFlags(folder, uid, new Flags(Flag.SEEN));
	}

	public void unseenMessage(IMAPFolder folder, long uid) throws MessagingException {
		unsetFlags(folder, uid, new Flags(Flag.SEEN));
	}

	public void unseenMessages(IMAPFolder folder, long[] uid) throws MessagingException {
		unsetFlags(folder, uid, new Flags(Flag.SEEN));
	}

	protected void setFlags(IMAPFolder folder, long uid, Flags flags) throws MessagingException {
		// A UID with no message gives null, which is ignored rather than raised.
		Message message = folder.getMessageByUID(uid);
		if ( message == null ) {
			return;
		}

		message.setFlags(flags, true);
	}

	protected void setFlags(IMAPFolder folder, long[] uid, Flags flags) throws MessagingException {
		Message[] message = folder.getMessagesByUID(uid);
		if ( message == null || message.length <= 0 ) {
			return;
		}

		folder.setFlags(message, flags, true);
	}

	protected void unsetFlags(IMAPFolder folder, long uid, Flags flags) throws MessagingException {
		Message message = folder.getMessageByUID(uid);
		if ( message == null ) {
			return;
		}

		message.setFlags(flags, false);
	}

	protected void unsetFlags(IMAPFolder folder, long[] uid, Flags flags) throws MessagingException {
		Message[] message = folder.getMessagesByUID(uid);
		if ( message == null || message.length <= 0 ) {
			return;
		}

		folder.setFlags(message, flags, false);
	}

	public void flagMessage(IMAPFolder folder, long uid, String tag) throws MessagingException {
		// Besides the system FLAGGED flag, the tag is added as a user-defined keyword on the
		// message.
		Flags flags = new Flags();
		flags.add(Flag.FLAGGED);
		flags.add(tag);
		setFlags(folder, uid, flags);
	}

	public void flagMessage(IMAPFolder folder, long uid, Flags flags) throws MessagingException {
		setFlags(folder, uid, flags);
	}

	public void flagMessages(IMAPFolder folder, long[] uid, Flags flags) throws MessagingException {
		setFlags(folder, uid, flags);
	}

	public void unflagMessage(IMAPFolder folder, long uid) throws MessagingException {
		unsetFlags(folder, uid, new Flags(Flag.FLAGGED));
	}

	public void unflagMessages(IMAPFolder folder, long[] uid) throws MessagingException {
		unsetFlags(folder, uid, new Flags(Flag.FLAGGED));
	}

	public void answeredMessage(IMAPFolder folder, long uid) throws MessagingException {
		setFlags(folder, uid, new Flags(Flag.ANSWERED));
	}

	public void unansweredMessage(IMAPFolder folder, long uid) throws MessagingException {
		unsetFlags(folder, uid, new Flags(Flag.ANSWERED));
	}

	public void draftMessage(IMAPFolder folder, long uid) throws MessagingException {
		setFlags(folder, uid, new Flags(Flag.DRAFT));
	}

	/**
	 * Returns messages whose subject or From header contains q; the server does the matching.
	 */
	public IMAPMessage[] searchMessage(IMAPFolder folder, String q) throws MessagingException {
		SearchTerm st1 = new SubjectTerm(q);
		SearchTerm st2 = new FromStringTerm(q);
		return (IMAPMessage[]) folder.search(new OrTerm(new SearchTerm[]{
				st1, st2}));
	}

	public ArrayList<Message> getUnseenMessages() throws MessagingException {
		IMAPFolder[] folders = getFolders();
		ArrayList<Message> messages = new ArrayList<Message>();

		for (IMAPFolder folder : folders) {
			// Read-only mode keeps the search from changing SEEN, and close(false) expunges
			// nothing. Messages from a closed folder need it reopened before their contents are
			// read.
			folder.open(Folder.READ_ONLY);
			try {
				messages.addAll(Arrays.asList(folder.search(new FlagTerm(new Flags(Flag.SEEN), false))));
			} finally {
				folder.close(false);
			}
		}

		return messages;
	}

	public Message[] getMessages(IMAPFolder folder, int min, int max) throws MessagingException {
		// Values below 1 are raised to 1, since message numbers start at 1.
		if ( min < 1 ) {
			min = 1;
		}
		return folder.getMessages(min, max);
	}

	public Message[] getMessagesByUID(IMAPFolder folder, long min, long max) throws MessagingException {
		return folder.getMessagesByUID(min, max);
	}

	public Message[] getMessagesByUID(IMAPFolder folder, long[] uid) throws MessagingException {
		return folder.getMessagesByUID(uid);
	}

	public Message getMessageByUID(IMAPFolder folder, long uid) throws MessagingException {
		return folder.getMessageByUID(uid);
	}

	/**
	 * This is the path most helpers use, so any folder call after a drop or release reconnects
	 * with the stored credentials.
	 */
	public IMAPStore getStore() throws MessagingException {
		if ( !isConnected() ) {
			connect();
		}

		return store;
	}

	public Session getSession() {
		return session;
	}

	public boolean isConnected() {
		return (this.store != null && this.store.isConnected());
	}

	/**
	 * This runs when the store closes. It drops the listener from the closed store, and drops the
	 * store if it is still the current one, so the next call reconnects.
	 */
	public void closed(ConnectionEvent e) {
		((IMAPStore) e.getSource()).removeConnectionListener(this);
		// Only the current store is released; a store already replaced or released leaves the new
		// one untouched.
		if ( e.getSource() == this.store ) {
			release();
		}
	}

	/**
	 * Asking for a capability may open a connection first.
	 */
	public boolean hasCapability(String capability) throws MessagingException {
		return getStore().hasCapability(capability);
	}

	public void disconnected(ConnectionEvent e) {}

	public void opened(ConnectionEvent e) {}
}
