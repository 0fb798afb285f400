package net.daum.android.mail;

import account.AccountManager2;
import auth.token.TokenType;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import net.daum.android.mail.legacy.model.Account;

/**
 * Test support: a GreenMail server on 127.0.0.1 (SMTP, IMAP, POP3 on free ports) with one user, and
 * that user's account saved through the app's own AccountManager2, as the manual setting screens do.
 */
public final class MailServerAccount {
    public static final String EMAIL = "tester@localhost";
    public static final String PASSWORD = "secret";

    public final GreenMail server;
    public final GreenMailUser user;

    public MailServerAccount() {
        // GreenMail parses mails with Jakarta Mail; the app's javax.mail (android-mail) on the same class path lists
        // its own handlers for these types first, which Jakarta's activation can't use (FETCH BODYSTRUCTURE of a
        // multipart mail dropped the connection): the server's own handlers are named first.
        jakarta.activation.MailcapCommandMap types = new jakarta.activation.MailcapCommandMap();
        for (String type : new String[] {"text/plain", "text/html", "multipart/mixed", "message/rfc822"}) {
            types.addMailcap(type.replace("/mixed", "/*") + ";; x-java-content-handler=org.eclipse.angus.mail.handlers."
                    + type.replace('/', '_'));
        }
        jakarta.activation.CommandMap.setDefaultCommandMap(types);
        server = new GreenMail(new ServerSetup[] {
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3)});
        server.start();
        user = server.setUser(EMAIL, EMAIL, PASSWORD);
    }

    /** Saves an IMAP (incomingType 1) or POP3 (0) account for the user and returns it as stored. */
    public Account saveAccount(int incomingType) {
        Account account = new Account();
        account.setEmail(EMAIL);
        account.setName("Tester");
        account.setDescription(EMAIL);
        account.setUserid(EMAIL);
        account.setAccountType(TokenType.PLAIN);
        account.setIncomingType(incomingType);
        account.setIncomingUserid(EMAIL);
        account.setIncomingPassword(PASSWORD);
        account.setIncomingHost("127.0.0.1");
        account.setIncomingPort(incomingType == Account.TYPE_IMAP
                ? server.getImap().getPort() : server.getPop3().getPort());
        account.setIncomingSecurity("");
        account.setSmtpUserid(EMAIL);
        account.setSmtpPassword(PASSWORD);
        account.setSmtpHost("127.0.0.1");
        account.setSmtpPort(server.getSmtp().getPort());
        account.setSmtpSecurity("");
        long id = AccountManager2.Companion.getInstance().saveAccount(account);
        return AccountManager2.Companion.getInstance().getAccountById(id);
    }

    /** Puts a raw RFC 822 mail into the user's INBOX. */
    public void deliver(String rfc822) {
        user.deliver(GreenMailUtil.newMimeMessage(rfc822));
    }

    /** The first mail in the INBOX of the address's user on this server, or null while there is none. */
    public jakarta.mail.internet.MimeMessage received(String email) {
        try {
            GreenMailUser recipient = server.getUserManager().getUserByEmail(email);
            if (recipient == null) return null;
            var messages = server.getManagers().getImapHostManager().getInbox(recipient).getMessages();
            return messages.isEmpty() ? null : messages.get(0).getMimeMessage();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void stop() {
        server.stop();
    }
}
