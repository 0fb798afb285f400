/*
 * Configures the IMAP client used during sync. Each instance takes a sequential id from a shared
 * AtomicInteger, used to tell connections apart in logs. The account-based constructors set
 * mail.imap.maxfetchsize to 122880 or -1, depending on limitDownload. connect makes one retry
 * after any failure, first switching the session's icloud plain-auth property from the "false"
 * written by createSession to "true". It logs how long the whole attempt took. Three fetch helpers
 * each prefetch a different set of items for many messages in one folder.fetch call.
 */
package net.daum.android.solmail.sync.imap;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;

import java.util.concurrent.atomic.AtomicInteger;

import javax.mail.FetchProfile;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.UIDFolder;

import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.util.LogUtils;
import net.daum.mail.IMAPClient;

public class SolIMAPClient extends IMAPClient {
	/**
	 * Shared by all instances. incrementAndGet numbers clients 1, 2, 3 and so on, even when they
	 * are built on different threads.
	 */
	static AtomicInteger countter = new AtomicInteger(0);
	
	/**
	 * The sizes are kept as strings because they go into Properties; getMaxFetchSize parses them
	 * back. 122880 bytes is 120 × 1024.
	 */
	public static final String FULL_DOWNLOAD_SIZE = "-1";
	public static final String SIMPLE_DOWNLOAD_SIZE = "122880";

	/**
	 * Defaults to true. The host/id/password constructor leaves it true and sets no maxfetchsize
	 * property itself.
	 */
	private boolean limitDownload = true;
	Account account;
	
	// Instance number shown in the connection logs
	int clientId = 0;

	public boolean isLimitDownload() {
		return limitDownload;
	}

	@Override
	public Session createSession(String props, boolean debug) {
		Session session = super.createSession(props, debug);
		
		// For props "imaps" the second key is "mail.imaps.auth.plain.icloud". connect may later
		// flip this key to "true".
		session.getProperties().setProperty("java.net.preferIPv4Stack", "true");
		session.getProperties().setProperty("mail." + props + ".auth.plain.icloud", "false");
		return session;
	}

	public SolIMAPClient(String host, String id, String password)
			throws MessagingException {
		// Fixed port 993, "ssl" and 55000 for both timeouts; account stays null for this
		// constructor.
		super(host, id, password, String.valueOf(993), "ssl", 55000, 55000);
		clientId = countter.incrementAndGet();
	}

	public SolIMAPClient(Account account) throws MessagingException {
		// Delegates with limitDownload true, so the 122880 cap applies.
		this(account, true);
	}

	/**
	 * Same setup as the two-argument account constructor, except the host comes from hostname
	 * rather than the account's incoming host.
	 */
	public SolIMAPClient(Account dAccount, String hostname,
			boolean limitDownload) throws MessagingException {
		super(hostname, dAccount.getIncomingUserid(), dAccount
				.getIncomingPassword(), String.valueOf(dAccount.getIncomingPort()),
				dAccount.getIncomingSecurity(), 55000, 55000);
		clientId = countter.incrementAndGet();
		this.account = dAccount;
		this.limitDownload = limitDownload;
		if (limitDownload) {
			this.getProperties().put("mail.imap.maxfetchsize",
					SIMPLE_DOWNLOAD_SIZE);
		} else {
			this.getProperties().put("mail.imap.maxfetchsize",
					FULL_DOWNLOAD_SIZE);
		}
	}

	public SolIMAPClient(Account dAccount, boolean limitDownload)
			throws MessagingException {
		super(dAccount.getIncomingHost(), dAccount.getIncomingUserid(),
				dAccount.getIncomingPassword(), String.valueOf(dAccount
						.getIncomingPort()), dAccount.getIncomingSecurity(),
				55000, 55000);
		clientId = countter.incrementAndGet();
		this.account = dAccount;
		this.limitDownload = limitDownload;
		if (limitDownload) {
			this.getProperties().put("mail.imap.maxfetchsize",
					SIMPLE_DOWNLOAD_SIZE);
		} else {
			this.getProperties().put("mail.imap.maxfetchsize",
					FULL_DOWNLOAD_SIZE);
		}
	}
	
	/**
	 * Prefetches UID, flags, internal date and the header fields listed, for all messages in one
	 * request.
	 */
	public void fetchForInsert(IMAPFolder fd, Message[] messages) throws MessagingException {
        FetchProfile fp = new FetchProfile();
		fp.add(UIDFolder.FetchProfileItem.UID);
		fp.add(UIDFolder.FetchProfileItem.FLAGS);
		fp.add(UIDFolder.FetchProfileItem.INTERNALDATE);
		fp.add("Subject");
		fp.add("From");
		fp.add("message-id");
		fp.add("in-reply-to");
		fp.add("references");
		fp.add("Received-SPF");
		fp.add("Authentication-Results");
		fd.fetch(messages, fp);
	}
	
	public void fetchForDownload(IMAPFolder fd, Message[] messages) throws MessagingException {
        FetchProfile fp = new FetchProfile();
        fp.add("Subject");
        fp.add("From");
        fp.add("date");
        fp.add("to");
        fp.add("cc");
        fp.add("bcc");
        fp.add("reply-to");
        fp.add("Received-SPF");
        fp.add("Authentication-Results");
        fd.fetch(messages, fp);
	}
	
	/**
	 * The smallest profile: only UID and flags.
	 */
	public void fetchForSync(IMAPFolder fd, Message[] messages) throws MessagingException {
		FetchProfile fp = new FetchProfile();
		fp.add(UIDFolder.FetchProfileItem.UID);
		fp.add(UIDFolder.FetchProfileItem.FLAGS);
		fd.fetch(messages, fp);
	}
	
	public IMAPStore getStoreForDebug() {
		return store;
	}
	
	public int getMaxFetchSize() {
		// Returns 122880 when limited and -1 otherwise, matching the property set in the
		// constructor.
		return limitDownload ? Integer.parseInt(SIMPLE_DOWNLOAD_SIZE) : Integer.parseInt(FULL_DOWNLOAD_SIZE);
	}

	@Override
	public IMAPStore connect() throws MessagingException {
		return connect(false);
	}
	
	@Override
	public IMAPStore connect(boolean reuseSession) throws MessagingException {
		// Timing starts before the first attempt, so the logged time includes a retry.
		long start = System.currentTimeMillis();
		try {
	        try {
	            return super.connect(reuseSession);
	        } catch (Exception e) {
                // After any exception the connect is tried once more. The protocol key is "imaps"
                // when security is non-null and "imap" otherwise. With a null session the retry
                // runs unchanged, and a failure of the retry propagates to the caller.
                if (session != null) {
                    String proto = (security != null) ? "imaps" : "imap";
                    
                    session.getProperties().setProperty("mail." + proto + ".auth.plain.icloud", "true");
                }
                
	            return super.connect(reuseSession);
	        }
		} finally {
			// Runs whether connect succeeds or fails. Over 10000 ms, a warning is logged as well.
			long rap = System.currentTimeMillis() - start;
			LogUtils.v("IMAP_CONNECT_TEST",clientId+" connect over ("+rap+") info "+host+":"+port+":"+security+" t:"+Thread.currentThread().getName()+" rap:"+rap);
        	if (rap > 10000) {
        		LogUtils.w("connect long time "+host+":"+port+":"+security+" t:"+Thread.currentThread().getName()+" rap:"+rap);
        	}
		}
	}

	@Override
	public void release() {
		super.release();
		LogUtils.i("IMAP_CONNECT_TEST",clientId+" remain release instance "+" t:"+Thread.currentThread().getName());
	}

	public String getHost() {
	    return host;
	}
	
}
