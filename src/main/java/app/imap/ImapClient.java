/*
 * Passes its three constructor arguments straight to ImapFolderClient and adds only a string form
 * that tags each instance with its hash code.
 */
package app.imap;

import net.daum.android.mail.legacy.model.Account;

import client.ImapClientListener;

public final class ImapClient extends ImapFolderClient implements ImapClientListener {
	public ImapClient(Account account, int maxConn, int soTimeout) {
		super(account, maxConn, soTimeout);
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("DaumImapClient").append(" [id=").append(this.hashCode()).append("]");
		return sb.toString();
	}
}
