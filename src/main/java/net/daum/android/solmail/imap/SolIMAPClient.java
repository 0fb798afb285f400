/*
 * IMAP client whose settings come from an account or from a host and credentials. With an account,
 * the `limitDownload` choice sets the `mail.imap.maxfetchsize` property to a byte limit or to -1.
 * Three fetch profiles request different message data for inserting, downloading and syncing. Each
 * instance takes a number from a shared counter, and connect and release log it with the thread
 * name.
 */
package net.daum.android.solmail.imap;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;

import java.util.concurrent.atomic.AtomicInteger;

import javax.mail.FetchProfile;
import javax.mail.Message;
import javax.mail.UIDFolder;

import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.util.LogUtils;
import net.daum.mail.IMAPClient;

public class SolIMAPClient extends IMAPClient {
	
	public SolIMAPClient(String host, String userId, String password) {
		// This constructor always uses port 993 with ssl and never sets `maxfetchsize`, although
		// `limitDownload` still reads true.
		super(host, userId, password, "993", "ssl");
	}
	
	public SolIMAPClient(Account account, boolean limitDownload) {
		super(account.getIncomingHost(), account.getIncomingUserid(), account.getIncomingPassword(), String.valueOf(account.getIncomingPort()), account.getIncomingSecurity());
		this.limitDownload = limitDownload;
		
		// The property is set after `super` builds the properties, so it reaches the session the
		// parent creates from them.
		if (limitDownload) {
			getProperties().put("mail.imap.maxfetchsize", SIMPLE_DOWNLOAD_SIZE);			
		} else {
			getProperties().put("mail.imap.maxfetchsize", FULL_DOWNLOAD_SIZE);						
		}
	}
	
	
	
	public SolIMAPClient(Account account) {
		this(account, true);
	}
	
	/**
	 * The counter is shared by every instance and is atomic, so clients built on different threads
	 * still get distinct ids starting at 1.
	 */
	static AtomicInteger instanceCounter = new AtomicInteger(0);
	private boolean limitDownload = true; 
	 /**
	  * Field initializers run after the `super` call and before the constructor body, so the id is
	  * assigned even by the host-only constructor.
	  */
	 int connectionId = SolIMAPClient.instanceCounter.incrementAndGet();
	 
	 public boolean isLimitDownload() {
		return limitDownload;
	}

	
	/**
	 * UID, flags, internal date and the threading headers (message-id, in-reply-to, references)
	 * are fetched in one round trip for each batch of messages.
	 */
	public void fetchForInsert(IMAPFolder folder, Message messages[]) {
        FetchProfile fp = new FetchProfile();
        fp.add(UIDFolder.FetchProfileItem.UID);
        
        fp.add(IMAPFolder.FetchProfileItem.FLAGS);			// flag 가져오기
        fp.add(IMAPFolder.FetchProfileItem.INTERNALDATE);	// 내부 날짜 가져오기 header 에 있는 date 를 쓰지 않는다.
        fp.add("Subject");
        fp.add("From");
        
        fp.add("message-id");
        fp.add("in-reply-to");
        fp.add("references");
        folder.fetch(messages, fp);
	}
	
	/**
	 * Only address and subject headers are fetched here, with no UID or flags.
	 */
	public void fetchForDownload(IMAPFolder folder, Message messages[]) {
        FetchProfile fp = new FetchProfile();

        fp.add("Subject");
        fp.add("From");
        fp.add("date");
        fp.add("to");
        fp.add("cc");
        fp.add("bcc");
        fp.add("reply-to");
        
        folder.fetch(messages, fp);
	}

	
	
	/**
	 * UID and flags alone are enough to match local rows and update read or star state during
	 * sync.
	 */
	public void fetchForSync(IMAPFolder folder, Message messages[]) {
        FetchProfile fp = new FetchProfile();
        fp.add(UIDFolder.FetchProfileItem.UID);
        fp.add(IMAPFolder.FetchProfileItem.FLAGS);			// flag 가져오기
		folder.fetch(messages, fp);
	}
	
	public IMAPStore getStoreForDebug() {
		return this.store;
	}

	
	public static final String FULL_DOWNLOAD_SIZE = "-1";
	public static final String SIMPLE_DOWNLOAD_SIZE = "122880";
	/**
	 * The same strings that set the property are parsed here, so the value gives 122880 or -1 to
	 * match the configured limit.
	 */
	public int getMaxFetchSize() {
		if (isLimitDownload())
			return Integer.parseInt(SolIMAPClient.SIMPLE_DOWNLOAD_SIZE);
		else
			return Integer.parseInt(SolIMAPClient.FULL_DOWNLOAD_SIZE);
	}
	
	@Override
	public IMAPStore connect() {
		// A plain connect never forces a new store.
		return connect(false);
	}
	
	@Override
	public IMAPStore connect(boolean recreate) {
		long startTs = System.currentTimeMillis();
		try {
		
			return super.connect(recreate);
			
		} finally {
			// The `finally` block logs the elapsed time and endpoint even when `super.connect`
			// throws.
			long endTs = System.currentTimeMillis();
			LogUtils.i("IMAP_CACHE", connectionId + " connect over (" + (endTs - startTs) + ") info " + host + ":" + port + ":" + security + " t:" + Thread.currentThread().getName());
		} 
		
	}
	
	@Override
	public void release() {
		super.release();
		LogUtils.i("IMAP_CACHE", connectionId + " remain release instance  t:" + Thread.currentThread().getName());
	}
	
	
}
