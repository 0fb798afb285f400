/*
 * Builds and caches one JavaMail SMTP session from host, port, credentials and a MailSecurity
 * mode. checkConnection uses this session to test a login. send passes a message and the stored
 * WriteListener to Transport.send. Because the session is built only on the first getSession call,
 * that call's debug flag stays in effect for later calls.
 */
package net.daum.mail;

import com.google.oauth2.OAuth2Authenticator;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.event.WriteListener;

public class SMTPClient {
	
	private Session session;
	private WriteListener listener;
	
	private String host;
	String username;
	String password;
	private String port;
	private MailSecurity security;
	
	public SMTPClient(String host, String username, String password, String port, String security) {
		this(host, username, password, port, MailSecurity.parse(security));
	}
	
	public SMTPClient(String host, String username, String password, String port, MailSecurity security) {
		this.host = host;
		this.username = username;
		this.password = password;
		this.port = port;
		this.security = security;
	}
	
	public Session getSession() {
		return getSession(false);
	}
	
	public Session getSession(boolean debug) {
		if (session == null) {
			Properties props = new Properties();
			// TLS upgrades the connection with STARTTLS, and SSL connects over an SSL socket.
			// OAUTH2 requires STARTTLS, authenticates with XOAUTH2 and passes the password as the
			// token.
			if (this.security == MailSecurity.TLS) {
				props.setProperty("mail.smtp.starttls.enable", "true");
			} else if (this.security == MailSecurity.SSL) {
				props.setProperty("mail.smtp.ssl.enable", "true");
				props.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
			} else if (this.security == MailSecurity.OAUTH2) {
	            OAuth2Authenticator.initialize();
	            props.setProperty("mail.smtp.starttls.enable", "true");
	            props.setProperty("mail.smtp.starttls.required", "true");

	            props.setProperty("mail.smtp.sasl.enable", "true");
	            props.setProperty("mail.smtp.sasl.mechanisms", "XOAUTH2");
	            props.put("mail.imaps.sasl.mechanisms.oauth2.oauthToken", password);
	        }
			
			props.setProperty("mail.transport.protocol", "smtp");
			props.setProperty("mail.smtp.host", host);
			props.setProperty("mail.smtp.port", port);
			props.setProperty("mail.smtp.socketFactory.port", port);
			props.setProperty("mail.smtp.debug", String.valueOf(debug));
			props.setProperty("mail.debug.auth", String.valueOf(debug));
			
			// Authentication is enabled only when a username is set. The Authenticator reads
			// username and password when a login happens, so changes to those fields before
			// connecting change the credentials that are used.
			if (this.username != null) {
				props.setProperty("mail.smtp.auth", "true");
				session = Session.getInstance(props, new Authenticator() {

					@Override
					public final PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(username, password);
					}
				});
			} else {
				session = Session.getInstance(props);
			}
			
			session.setDebug(debug);
		}
		return session;
	}
	
	public WriteListener getListener() {
		return listener;
	}

	public void setListener(WriteListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns true only when connect succeeds, and any failure propagates as a MessagingException.
	 * The transport is closed in either case, and close errors are ignored.
	 */
	public boolean checkConnection() throws MessagingException {
		Session session = getSession();
		Transport transport = null;
		try {
			transport = session.getTransport();
			transport.connect();
		} finally {
			if (transport != null) {
				try {
					transport.close();
				} catch (MessagingException e) {}
			}
		}
		return true;
	}

	public void send(Message message) throws MessagingException {
		Transport.send(message, listener);
	}
}
