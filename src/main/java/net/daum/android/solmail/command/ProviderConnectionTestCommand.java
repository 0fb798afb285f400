/*
 * Tests whether an account's mail servers accept a connection and login, and returns a
 * ClientConnectionResult with a resource-based message. action reads the account and two flags
 * from the Bundle that setParams builds. It probes the incoming server through the Cinnamon API,
 * an IMAP client or a POP3 client, then the outgoing SMTP server unless the account is Cinnamon.
 * For Cinnamon incoming accounts it finally checks that this device's push token is registered.
 * The first failing step returns at once with a failure type, the exception message and a protocol
 * label, and the IMAP probe also sets the account's push flag.
 */
package net.daum.android.solmail.command;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;

import net.daum.android.solmail.R;
import net.daum.android.solmail.api.CinnamonAPIManager;
import net.daum.android.solmail.api.model.TokenInfoType;
import net.daum.android.solmail.api.response.TokensInfoRspType;
import net.daum.android.solmail.command.base.BackgroundCommand;
import net.daum.android.solmail.factory.IMAPClientFactory;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.push.PushManager;
import net.daum.android.solmail.send.SMTPSender;
import net.daum.android.solmail.sync.imap.SolIMAPClient;
import net.daum.android.solmail.sync.pop3.SolPOP3Client;
import net.daum.android.solmail.util.DeviceUniqueIdGenerator;
import net.daum.android.solmail.util.LogUtils;
import net.daum.mf.common.BuildSettings;

public class ProviderConnectionTestCommand extends BackgroundCommand<ProviderConnectionTestCommand.ClientConnectionResult> {

	private static final String logTag = ProviderConnectionTestCommand.class.getSimpleName();
	/**
	 * Created in the constructor and used only by the Cinnamon token check to read this device's
	 * unique id.
	 */
	private DeviceUniqueIdGenerator deviceIdGenerator;

	public ProviderConnectionTestCommand(Context context) {
		super(context);

		this.deviceIdGenerator = new DeviceUniqueIdGenerator(context);
	}

	@Override
	public ClientConnectionResult action(Context context, Bundle params) throws Exception {

		final Account account = (Account) params.getSerializable("account");
		final boolean isIncomingServer = params.getBoolean("incoming", false);
		final boolean isOutgoingServer = params.getBoolean("outgoing", false);
		// Protocol label for the failure message; each branch sets it before probing, so it stays
		// empty only if the failure happens before a branch is chosen.
		String type = "";

		if (isIncomingServer) {
			try {
				if (account.isIncomingCinnamon()) {
					type = "Daum";
					// The version call serves as the reachability and login probe for Cinnamon
					// accounts; its result is not used.
					CinnamonAPIManager.getInstance().version(account);
				} else if (account.isIncomingImap()) {
					SolIMAPClient client = null;
					try {
						type = "IMAP";
						client = IMAPClientFactory.create(account, false);
						// If the factory hands back a client that is already connected, it is
						// released first so that the explicit connect below does the actual test.
						if (client.isConnected()) {
							client.release();
						}
						final boolean debug = BuildSettings.getInstance().isDebug() ;
						// System properties are JVM-wide, so the QQ mail charset is set only for
						// this connect and is always cleared in the finally block, whatever the
						// outcome.
						if (account.isQQMail()) {
							System.setProperty("mail.default.charset", "gb2312");
						}
						try {
							// The debug-flag connect is tried first; any exception is logged and
							// one plain connect is attempted, and a second failure propagates to
							// the outer catches.
							client.connect(debug);
						} catch (Exception e) {
							LogUtils.exception(account.getEmail(), e);
							client.connect();
						}
						// Push is enabled only when the server advertises IDLE; this flag is
						// carried into the SUCCESS result returned at the end.
						account.setPushEnabled(client.hasCapability("IDLE"));
					} finally {
						System.clearProperty("mail.default.charset");
						if (client != null) {
							client.release();
						}
					}
				} else {
					SolPOP3Client client = null;
					try {
						type = "POP3";
						client = new SolPOP3Client(account);
						if (BuildSettings.getInstance().isDebug()) {
							client.connect(true);
						} else {
							client.connect();
						}
					} finally {
						if (client != null) {
							client.release();
						}
					}
				}
			} catch (AuthenticationFailedException e) {
				LogUtils.e(logTag, "AuthenticationFailedException[incoming]");
				LogUtils.exception(e);
				return new ClientConnectionResult(ClientConnectionResult.ClientConnectionResultType.FAIL_INCOMING_AUTH, e.getMessage(), context, type);
			} catch (MessagingException e) {
				LogUtils.e(logTag, "MessagingException[incoming]");
				LogUtils.exception(e);
				return new ClientConnectionResult(ClientConnectionResult.ClientConnectionResultType.FAIL_INCOMING_CONNECT, e.getMessage(), context, type);
			} catch (Throwable e) {
				LogUtils.e(logTag, e.getClass().getSimpleName() + "[incoming]");
				LogUtils.exception(e);
				return new ClientConnectionResult(ClientConnectionResult.ClientConnectionResultType.FAIL_INCOMING_CONNECT, e.getMessage(), context, type);
			}
		}

		// Cinnamon accounts never get an SMTP check, and every outgoing failure is labelled
		// "smtp".
		if (isOutgoingServer && !account.isIncomingCinnamon()) {
			try {
				SMTPSender.checkConnection(account);
			} catch (AuthenticationFailedException e) {
				LogUtils.e(logTag, "AuthenticationFailedException[outgoing]");
				LogUtils.exception(e);
				return new ClientConnectionResult(ClientConnectionResult.ClientConnectionResultType.FAIL_OUTGOING_AUTH, e.getMessage(), context, "smtp");
			} catch (MessagingException e) {
				LogUtils.e(logTag, "MessagingException[outgoing]");
				LogUtils.exception(e);
				return new ClientConnectionResult(ClientConnectionResult.ClientConnectionResultType.FAIL_OUTGOING_CONNECT, e.getMessage(), context, "smtp");
			} catch (Throwable e) {
				LogUtils.e(logTag, e.getClass().getSimpleName() + "[outgoing]");
				LogUtils.exception(e);
				return new ClientConnectionResult(ClientConnectionResult.ClientConnectionResultType.FAIL_OUTGOING_CONNECT, e.getMessage(), context, "smtp");
			}
		}

		if (isIncomingServer && account.isIncomingCinnamon()) {
			try {
				// An empty token or device id, or a null or empty token list, leaves isRegistered
				// false and yields FAIL_TOKEN with an empty sub-message.
				String internalToken = PushManager.getInstance().getBlockingFCMToken(null);
				String deviceUniqueId = deviceIdGenerator.getBlockingDeviceUniqueID().first;
				boolean isRegistered = false;
				TokensInfoRspType types = CinnamonAPIManager.getInstance()
						.getTokens(account);
				// The push token is registered only if this device's id and token are on the server's list
				if (!TextUtils.isEmpty(internalToken) && !TextUtils.isEmpty(deviceUniqueId) &&
							types != null && types.getTokens() != null && types.getTokens().size() > 0) {
					for (TokenInfoType t : types.getTokens()) {
						if (t.getDeviceid().equals(deviceUniqueId) &&
									t.getToken().equals(internalToken)) {
							isRegistered = true;
							break;
						}
					}
				}
				if (!isRegistered) {
					return new ClientConnectionResult(ClientConnectionResult.ClientConnectionResultType.FAIL_TOKEN, "", context, "Daum");
				}
			} catch (Exception e) {
				return new ClientConnectionResult(ClientConnectionResult.ClientConnectionResultType.FAIL_INCOMING_CONNECT, e.getMessage(), context, "Daum");
			}
		}

		// Success is reached only when every requested step passed; the label is empty and the
		// push flag is whatever the account now holds.
		return new ClientConnectionResult(ClientConnectionResult.ClientConnectionResultType.SUCCESS, context, account.isPushEnabled());

	}

	/**
	 * The Bundle keys here must match the ones action reads; a flag left false skips that server's
	 * check.
	 */
	public BackgroundCommand<ClientConnectionResult> setParams(final Account account, final boolean isIncomingServer, final boolean isOutgoingServer) {

		Bundle bundle = new Bundle();
		bundle.putSerializable("account", account);
		bundle.putBoolean("incoming", isIncomingServer);
		bundle.putBoolean("outgoing", isOutgoingServer);

		return super.setParams(bundle);
	}

	/**
	 * Holds the outcome of one connection test; the message is built once in the constructor, and
	 * subMessage is the raw exception text, which may be null.
	 */
	public static class ClientConnectionResult {
		private ClientConnectionResultType type;
		private String message;
		private String subMessage;
		private boolean pushEnabled = false;

		public ClientConnectionResult(ClientConnectionResultType type, Context context, boolean pushEnabled) {
			this.type = type;
			this.pushEnabled = pushEnabled;
			buildMessage(context, "");
		}

		/**
		 * The last argument is the protocol label put into the failure message, such as "IMAP" or
		 * "smtp"; pushEnabled stays false on this path.
		 */
		public ClientConnectionResult(ClientConnectionResultType type,
				String subMessage, Context context, String pop3) {
			this.type = type;
			this.subMessage = subMessage;
			buildMessage(context, pop3);
		}

		/**
		 * Both auth failure types use the auth format, and every other failure, FAIL_TOKEN
		 * included, uses the connect format; for example, FAIL_OUTGOING_AUTH with "smtp" fills
		 * provider_fail_auth_format with "smtp".
		 */
		private void buildMessage(Context context, String type) {
			if (this.type == ClientConnectionResultType.SUCCESS) {
				message = context.getString(R.string.provider_success);
			} else {
				message = context.getString((this.type == ClientConnectionResultType.FAIL_INCOMING_AUTH || this.type == ClientConnectionResultType.FAIL_OUTGOING_AUTH) ? R.string.provider_fail_auth_format : R.string.provider_fail_connect_format, type);
			}
		}

		public String getMessage () {
			return message;
		}

		public String getSubMessage() {
			return subMessage;
		}

		public boolean isSuccess() {
			return type == ClientConnectionResultType.SUCCESS;
		}

		/**
		 * True for every type except SUCCESS, FAIL_TOKEN included, so isTokenFail is needed to
		 * tell a token problem apart.
		 */
		public boolean isFail() {
			return type != ClientConnectionResultType.SUCCESS;
		}

		public boolean isTokenFail() {
			return type == ClientConnectionResultType.FAIL_TOKEN;
		}

		public ClientConnectionResultType getType() {
			return type;
		}

		public boolean isPushEnabled() {
			return pushEnabled;
		}

		public static enum ClientConnectionResultType {
			SUCCESS,
			FAIL_INCOMING_CONNECT,
			FAIL_INCOMING_AUTH,
			FAIL_OUTGOING_CONNECT,
			FAIL_OUTGOING_AUTH,
			FAIL_TOKEN
		}
	}
}
