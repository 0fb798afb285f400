/*
 * Manages the app's mail accounts as a process-wide singleton. It stores, looks up and counts
 * accounts through AccountDAO, keeps a per-account color cache, and builds a combined account with
 * id -1 for views that span accounts. It also builds new Account objects from a login id or a
 * Google sign-in by looking up server settings in a providers XML. That XML comes from a file
 * fetched in the background by prepareProviderFuture or, failing that, from the bundled raw
 * resource, and getProviderInputSource feeds it to the XPath-based InputSourceProcessor
 * implementations. initialize must run first to supply the Context; it schedules
 * checkRemovedAccount, which, like the platform account listener, deletes token-based accounts
 * whose com.google platform account is gone.
 */
package net.daum.android.solmail.account;

import android.accounts.Account;
import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.database.SQLException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.P;
import net.daum.android.solmail.R;
import net.daum.android.solmail.api.CinnamonAPIManager;
import net.daum.android.solmail.command.DeleteAccountsCommand;
import net.daum.android.solmail.db.AccountColorDAO;
import net.daum.android.solmail.db.AccountDAO;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.factory.DynamicShortcutFactory;
import net.daum.android.solmail.log.TrackedLogManager;
import net.daum.android.solmail.model.AccountPreset;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.notification.MailNotification;
import net.daum.android.solmail.sync.imap.AppMessage;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.mail.MailSecurity;

import org.apache.commons.lang.ArrayUtils;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import rx.Observable;
import rx.Subscriber;

public class AccountManager {

    public static final String TAG = "AccountManager";

    /**
     * 다른 스레드에서 받아 오는 provider 파일.
     */
    static Future<File> providerFuture = null;

    /**
     * Captures the text after the first '+' in a URI scheme, up to the next '+'; for a scheme such
     * as imap+ssl the captured group is ssl, which becomes the security setting.
     */
    private static final Pattern securityPattern = Pattern.compile("\\+([^+]+)");

    /**
     * Created eagerly when the class loads, but the Context stays null until initialize runs, so
     * methods that use it must not be called earlier.
     */
    private static AccountManager instance = new AccountManager();
    private Context context = null;
    private boolean initialized = false;

    /**
     * Maps account id to color, loaded from AccountColorDAO; it is null until first loaded or
     * after a failed load, and getColor treats null as a reason to reload.
     */
    private Map<Long, Integer> colorMap = null;

    public static AccountManager getInstance() {
        return instance;
    }

    private AccountManager() {

    }

    /**
     * Only the first call stores the Context and loads colors; later calls keep the first Context
     * but still post another removed-account check. new Handler() binds to the calling thread's
     * Looper, so this must be called on a thread that has one, and the check runs later on that
     * thread rather than inside this call.
     */
    public void initialize(Context context) {
        if (initialized == false) {

            if (context == null) {
                throw new IllegalArgumentException("context is null");
            }
            this.context = context;
            updateColorMap();

        }
        // 미동기화 계정 삭제
        new Handler().post(() -> checkRemovedAccounts());
        this.initialized = true;
    }

    /**
     * Passing null makes the check read the current com.google accounts from the platform.
     */
    private void checkRemovedAccounts(){
            checkRemovedAccount(null);
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns false, not an error, when the database query throws.
     */
    public boolean hasAccount() {
        try {
            AccountDAO dao = AccountDAO.getInstance();
            return dao.hasAccount(this.context);
        } catch (SQLException exception) {
            return false;
        }
    }

    /**
     * An id of 0, or one not in the database, means insert; anything else means update. Only a
     * successful insert makes the account the default display account, and the default sender too
     * when its flag is set. On insert failure the id is set to -1 and that is returned. Colors and
     * dynamic shortcuts are refreshed in every case so they reflect the new or changed account.
     */
    public long setAccount(net.daum.android.solmail.model.Account account) {
        ensureInitialized();

        long insertID = -1;
        boolean isInsert = false;
        if (account.getId() == 0 || hasAccount(account.getId()) == false) {
            try {
                AccountDAO AccountDAO = net.daum.android.solmail.db.AccountDAO.getInstance();
                insertID = AccountDAO.insertAccount(this.context, account);
                isInsert = true;
                TrackedLogManager.activate(account);
                MailNotification.updateNotificationChannel();
            } catch (SQLException exception) {
                LogUtils.makeCrashReport(TAG, "CAN'T INSERT ACCOUNT", exception);
            }
            account.setId(insertID);

        } else {
            insertID = updateAccount2(account);
        }

        // isInsert is false on the update path, so editing an existing account never changes the
        // default display or send account.
        if (insertID > 0 && isInsert) {
            EnvManager.getInstance().setDefaultDisplayAccountID(account.getId());
            if (account.getDefaultSend()) {
                EnvManager.getInstance().setDefaultSendAccountID(account.getId());
            }
        }
        updateColorMap();
        DynamicShortcutFactory.set(MailApplication.getInstance().getApplicationContext());
        return insertID;
    }

    /**
     * Resolves the account to display: the stored default id if it still resolves (including -1
     * for the combined account), else a repair based on the count. With zero accounts it returns
     * null; with one it returns that account and saves its id as default; with more it returns the
     * combined account and saves -1. size returns -1 on a database error, which falls into the
     * last branch and selects the combined account.
     */
    public net.daum.android.solmail.model.Account getAccount() {
        long id = EnvManager.getInstance().getDefaultDisplayAccountID();
        net.daum.android.solmail.model.Account account = getAccount(id);
        if(account == null){
            int size = getInstance().size();
            if (size == 0) {
                account = null;
            } else if (size == 1) {
                // default account가 없지만 account는 1개가 존재하는 경우, default account id를 만들어 준다.
                ArrayList<net.daum.android.solmail.model.Account> accountArrayList = getInstance().getAccounts();
                account = accountArrayList.get(0);
                EnvManager.getInstance().setDefaultDisplayAccountID(account.getId());
            } else {
                // 복수 계정인 경우 통합 계정으로 설정한다.
                account = getInstance().getCombinedAccount();
                EnvManager.getInstance().setDefaultDisplayAccountID(account.getId());
            }
        }
        return account;
    }

    /**
     * Builds a fresh virtual account with id -1 on each call; it has no database row, and
     * hasAccount and getAccount(long) treat -1 as always present. The description comes from a
     * string resource, so the Context must already be set.
     */
    public net.daum.android.solmail.model.Account getCombinedAccount() {
        net.daum.android.solmail.model.Account account = new net.daum.android.solmail.model.Account();
        account.setId(-1L);
        account.setEmail("combined@c.c");
        account.setDescription(context.getString(R.string.combined_account));
        return account;
    }

    //////////////////////////////////////////////////////////////////////////////// GET

    public net.daum.android.solmail.model.Account getFirstAccount() {
        // Returns null when the query throws.
        try {
            net.daum.android.solmail.db.AccountDAO AccountDAO = net.daum.android.solmail.db.AccountDAO.getInstance();
            return AccountDAO.selectFirst(this.context);

        } catch (SQLException exception) {
            return null;
        }
    }

    //////////////////////////////////////////////////////////////////////////////// CHECK

    public boolean hasAccount(long accountID) throws SQLException {
        // 0 is the id of an unsaved account, so it is never present; this is also what routes
        // setAccount to insert.
        if (accountID == 0) {
            return false;
        }
        // -1 is the combined account, which exists without a database row.
        if (accountID == -1L) {
            return true;
        }
        AccountDAO AccountDAO = net.daum.android.solmail.db.AccountDAO.getInstance();
        return AccountDAO.checkById(context, accountID);
    }

    /**
     * android.database.SQLException is unchecked, so callers such as getAccount() and
     * getDefaultSenderAccount compile without a try block and any failure propagates to them.
     */
    public net.daum.android.solmail.model.Account getAccount(long accountID) throws SQLException {
        if (accountID == 0) {
            return null;
        }

        if (accountID == -1L) {
            return getCombinedAccount();
        }
        return net.daum.android.solmail.db.AccountDAO.getInstance().selectById(this.context, accountID);
    }

    /**
     * Returns null if the stored send id is 0 or no longer matches a row; a stored -1 yields the
     * combined account.
     */
    public net.daum.android.solmail.model.Account getDefaultSenderAccount() {
        long sendAccountID = EnvManager.getInstance().getDefaultSendAccountID();
        AccountManager accountManager = getInstance();
        net.daum.android.solmail.model.Account account = accountManager.getAccount(sendAccountID);
        return account;
    }

    /**
     * Falls back to the id as text, so the caller always gets a printable string; for id 42 with
     * no matching account the result is "42".
     */
    public String getEmailString(long accountID) {

        net.daum.android.solmail.model.Account account = getAccount(accountID);
        if (account == null) {
            return String.valueOf(accountID);
        }

        return account.getEmail();
    }

    /*
     * email로 account 없는지 확인하기위해
     */
    public boolean isExists(String email) {
        return getAccountByEmail(email) != null;
    }

    /**
     * Returns null both when no account matches and when the query throws, so isExists reports
     * false in either case.
     */
    public net.daum.android.solmail.model.Account getAccountByEmail(String email) {
        try {
            net.daum.android.solmail.db.AccountDAO AccountDAO =
                    net.daum.android.solmail.db.AccountDAO.getInstance();
            return AccountDAO.selectByEmail(this.context, email);
        } catch (SQLException exception) {
            return null;
        }
    }

    /**
     * Returns a new list on each call; a query failure yields an empty list rather than an
     * exception.
     */
    public ArrayList<net.daum.android.solmail.model.Account> getAccounts() {
        ensureInitialized();

        ArrayList<net.daum.android.solmail.model.Account> returnList = new ArrayList<net.daum.android.solmail.model.Account>();

        net.daum.android.solmail.db.AccountDAO accountDAO = net.daum.android.solmail.db.AccountDAO.getInstance();

        try {
            returnList.addAll(accountDAO.selectAll(context));
        } catch (SQLException e) {
        }

        return returnList;
    }

    /**
     * Returns -1 when the update throws, otherwise whatever the DAO update reports.
     */
    private long updateAccount2(net.daum.android.solmail.model.Account account) {
        try {
            net.daum.android.solmail.db.AccountDAO accountDAO = AccountDAO.getInstance();
            return accountDAO.updateAccount(this.context, account);
        } catch (SQLException e) {
            return -1;
        }
    }

    private void ensureInitialized() {
        if (initialized == false) {
            throw new IllegalStateException("not initialized");
        }
    }

    /**
     * Collects the incoming login ids of accounts whose provider is DAUM, in the order the DAO
     * returns them.
     */
    public List<String> getLinkedLoginIdList() {
        List<String> result = new ArrayList<>();

        for (net.daum.android.solmail.model.Account ac : getInstance().getAccounts()) {
            if (MailServiceProvider.DAUM.equals(ac.getServiceProvider())) {
                result.add(ac.getIncomingUserid());
            }
        }
        return result;
    }

    public static String[] getEmailSplit(String email) {
        String[] split = {"", ""};
        if (TextUtils.isEmpty(email)) {
            return split;
        }
        String[] splits = email.split("@");
        if (splits.length > 0) {
            split[0] = splits[0];
        }
        if (splits.length > 1) {
            split[1] = splits[1];
        }
        return split;
    }

    /**
     * The provider lookup uses the domain of the built email rather than the domain argument
     * directly, so when id is already an email its own domain wins. For id user and domain
     * example.com the lookup key is example.com.
     */
    public static net.daum.android.solmail.model.Account makeAccountByProvider(Context context, String id, String pw,
                                                                        String domain) {
        net.daum.android.solmail.model.Account account = buildAccount(id, pw, domain);
        return makeAccountByProvider(context, account, getEmailSplit(account.getEmail())[1]);
    }

    /**
     * The incoming login is always id@domain, while the email is id itself when id already looks
     * like an email address; the description mirrors the email and the display name is the raw id.
     */
    private static net.daum.android.solmail.model.Account buildAccount(String id, String pw, String domain) {
        String loginId = id + "@" + domain;
        net.daum.android.solmail.model.Account account = new net.daum.android.solmail.model.Account();
        account.setUserid(id);
        account.setIncomingUserid(loginId);
        account.setIncomingPassword(pw);
        if (SStringUtils.checkEmail(id)) {
            account.setEmail(id);
        } else {
            account.setEmail(id + "@" + domain);
        }
        account.setDescription(account.getEmail());
        account.setName(id);
        return account;
    }

    /**
     * A preset with a domain overrides which provider entry is looked up, while the account's
     * email is still built from id and domain.
     */
    public static net.daum.android.solmail.model.Account makeAccountByProvider(final Context context, String id, String pw,
                                                                        String domain, AccountPreset preset) {
        if (preset == null || preset.getDomain() == null) {
            return makeAccountByProvider(context, id, pw, domain);
        }
        return makeAccountByProvider(context, buildAccount(id, pw, domain), preset.getDomain());
    }

    /**
     * Cancels any earlier pending download before starting a new one, so the shared future that
     * getProviderInputSource waits on always refers to the latest fetch.
     */
    public static void prepareProviderFuture(final Context context) {
        if (providerFuture != null) {
            providerFuture.cancel(true);
        }
        providerFuture = MailThreadPool.getPool().submit(() -> fetchProviderFile(context));
    }

    /**
     * Sends the cached file's modification time only when the file exists and is longer than 100
     * bytes, so a missing or tiny file is requested with 0. Any failure is logged and yields null,
     * which makes readers fall back to the bundled resource.
     */
    private static File fetchProviderFile(Context context) throws Exception {
        String providerFilePath = context.getFilesDir().getAbsolutePath() + File.separator + "providers.xml";
        File providerFile = new File(providerFilePath);
        long lastModified = 0;
        if (providerFile.exists() == true && providerFile.length() > 100) {
            lastModified = providerFile.lastModified();
        }
        try {
            providerFile = CinnamonAPIManager.getInstance().getProvider(lastModified, providerFilePath);
            return providerFile;
        } catch (Exception exception) {
            LogUtils.exception("get provider fail", exception);
            return null;
        }
    }

    /**
     * Waits up to 5 seconds for the background download; on timeout it cancels the download, and
     * on any failure the file stays null. Two separate streams are opened over the same data
     * because a processor may read both, and each stream can be consumed only once.
     */
    public static Object getProviderInputSource(final Context context, InputSourceProcessor inputSourceProcessor) {
        File providerFile = null;

        try {
            if (providerFuture != null) {
                providerFile = providerFuture.get(5, TimeUnit.SECONDS);
            }

        } catch (InterruptedException error) {
            error.printStackTrace();
        } catch (ExecutionException error) {
            error.printStackTrace();
        } catch (TimeoutException error) {
            if (providerFuture != null) providerFuture.cancel(true);
            error.printStackTrace();
        } catch (Exception error) {
            error.printStackTrace();
        }

        LogUtils.i(TAG, "provider files file:" + ((providerFile != null) ? providerFile.exists() : "no file"));
        LogUtils.i(TAG, "provider files file length:" + ((providerFile != null) ? providerFile.length() : "no file"));

        InputSource s1 = null;
        InputSource s2 = null;

        boolean hasFile = false;

        // A downloaded file is used only when it exists and is non-empty; otherwise both sources
        // come from the bundled providers resource.
        if (providerFile != null && providerFile.exists() == true && providerFile.length() > 0) {
            try {
                s1 = new InputSource(new FileInputStream(providerFile));
                s2 = new InputSource(new FileInputStream(providerFile));
                hasFile = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (s1 == null || s2 == null) {
            hasFile = false;
            s1 = new InputSource(context.getResources().openRawResource(R.raw.providers));
            s2 = new InputSource(context.getResources().openRawResource(R.raw.providers));
        }

        Object result = null;
        InputSource remain1 = null;
        try {
            if (inputSourceProcessor != null) {
                // A null result from the downloaded file triggers one retry against the bundled
                // resource; a null result that already came from the resource is returned as is.
                result = inputSourceProcessor.process(context, s1, s2);
                if (result == null && hasFile) {
                    // 받아 온 파일에 없으면 기본 providers 리소스에서 다시 찾는다.
                    remain1 = new InputSource(context.getResources().openRawResource(R.raw.providers));
                    // The file stream held in s1 is closed here and s1 is replaced by a resource
                    // stream, so the finally block closes the new stream; s2 still holds the
                    // second file stream and is closed there too.
                    InputSource fileSource = s1;
                    s1 = new InputSource(context.getResources().openRawResource(R.raw.providers));
                    try {
                        fileSource.getByteStream().close();
                    } catch (IOException e) {
                        LogUtils.exception(e);
                    }
                    if (inputSourceProcessor != null) {
                        try {
                            result = inputSourceProcessor.process(context, remain1, s1);
                        } catch (Exception error) {
                            error.printStackTrace();
                        }
                    }
                }
            }
            // Exceptions from the first process call are logged and turn into null; exceptions in
            // the retry are only printed and leave result null.
            return result;
        } catch (Exception error) {
            LogUtils.exception(error);
            return null;
        } finally {
            try {
                if (remain1 != null) remain1.getByteStream().close();
                s1.getByteStream().close();
                s2.getByteStream().close();
            } catch (IOException e) {
                LogUtils.exception(e);
            }
        }
    }

    /**
     * Returns the localized text named by the provider's note attribute, which holds a string
     * resource name. The resolver answers every variable with the domain, so $domain matches only
     * a provider whose domain attribute equals it exactly. No note, an unknown resource name
     * (getIdentifier returns 0) or an XPath error all yield null, which also triggers the resource
     * retry in getProviderInputSource.
     */
    public static String getNoticeByProvider(final Context context, final String domain) {
        return (String) AccountManager.getProviderInputSource(context, new InputSourceProcessor() {

            @Override
            public Object process(Context context, InputSource primary, InputSource second) {
                XPath xpath = XPathFactory.newInstance().newXPath();
                // 도메인 값은 XPath 변수로 넘긴다.
                xpath.setXPathVariableResolver(name -> String.valueOf(domain));
                try {
                    String note = (String) xpath.evaluate("//provider[@domain=$domain]/@note", primary,
                            XPathConstants.STRING);
                    if (!TextUtils.isEmpty(note)) {
                        int id = context.getResources()
                                .getIdentifier(note, "string", context.getPackageName());
                        if (id != 0) {
                            return context.getString(id);
                        }
                    }
                } catch (XPathExpressionException error) {
                }
                return null;
            }
        });
    }

    /**
     * Returns the account untouched when no provider entry is found; otherwise fills it from the
     * incoming and outgoing nodes and returns the same object.
     */
    public static net.daum.android.solmail.model.Account makeAccountByProvider(Context context,
            net.daum.android.solmail.model.Account account, String domain) {
        Node[] nodes = findNodeByDomain(context, domain);
        if (nodes != null && nodes.length == 2) {
            return makeAccountByProvider(account, nodes[0], nodes[1]);
        }
        return account;
    }

    /**
     * Tries an exact match on the primary source first; if none, the still unread second stream is
     * queried for a wildcard entry. The wildcard value is the first label plus .*, compared as
     * literal text, so for mail.example.com it looks for a provider whose domain attribute is
     * exactly mail.*. The result holds the incoming and outgoing child nodes, either of which may
     * be null; no match or an XPath error returns null.
     */
    public static Node[] findNodeByDomain(final Context context, final String domain) {
        return (Node[]) AccountManager.getProviderInputSource(context, new InputSourceProcessor() {

            @Override
            public Object process(Context context, InputSource primary, InputSource second) {
                XPath xpath = XPathFactory.newInstance().newXPath();
                // Null when domain is empty, which skips the wildcard query below.
                String[] domains = TextUtils.isEmpty(domain) ? null : domain.split("\\.");
                // 도메인 값은 XPath 변수로 넘긴다.
                xpath.setXPathVariableResolver(name -> "wildcard".equals(name.getLocalPart())
                        ? domains[0] + ".*" : String.valueOf(domain));
                try {
                    Node retNode = (Node) xpath.evaluate("//provider[@domain=$domain]", primary,
                            XPathConstants.NODE);
                    if (retNode == null && domains != null) {
                        retNode = (Node) xpath.evaluate("//provider[@domain=$wildcard]", second,
                                XPathConstants.NODE);
                    }
                    if (retNode != null) {
                        return new Node[]{
                                (Node) xpath.evaluate("incoming", retNode, XPathConstants.NODE),
                                (Node) xpath.evaluate("outgoing", retNode, XPathConstants.NODE)
                        };
                    }
                } catch (XPathExpressionException e1) {
                    LogUtils.makeCrashReport(TAG, "CANNOT_MAKE_ACCOUNT_BY_PROVIDER", e1);
                }
                return null;
            }
        });
    }

    /**
     * The access token is stored as the incoming password and the refresh token in the token
     * field. Provider lookup fills hosts and ports from the preset's domain, then security for
     * both directions is forced to OAUTH2 and the SMTP port to 587, overriding what the provider
     * entry set. preset must be non-null.
     */
    public static net.daum.android.solmail.model.Account makeAccountByGoogleAccount(Context context,
                                                                             final GoogleAccount ga, AccountPreset preset) {
        net.daum.android.solmail.model.Account account = new net.daum.android.solmail.model.Account();
        account.setUserid(ga.getInfo().getEmail());
        account.setEmail(ga.getInfo().getEmail());
        account.setIncomingUserid(ga.getInfo().getEmail());
        account.setIncomingPassword(ga.getAuth().getAccessToken());
        account.setDescription(ga.getInfo().getEmail());
        account.setName(ga.getInfo().getName());
        account.setToken(ga.getAuth().getRefreshToken());

        account = makeAccountByProvider(context, account, preset.getDomain());
        account.setServiceProvider(MailServiceProvider.GMAIL);

        account.setIncomingSecurity(MailSecurity.OAUTH2.getValue());
        account.setSmtpSecurity(MailSecurity.OAUTH2.getValue());
        account.setSmtpPort(587);
        return account;
    }

    /**
     * Each non-null node must carry a uri attribute whose URI has a scheme. Incoming security is
     * set before the port fallback because isIncomingSSL reads it, and the account's incoming
     * password must already be set because the SMTP password is copied from it.
     */
    public static net.daum.android.solmail.model.Account makeAccountByProvider(net.daum.android.solmail.model.Account account, Node incomingNode,
                                                                        Node outgoingNode) {
        String[] emails = getEmailSplit(account.getEmail());
        String userid = emails[0];

        if (incomingNode != null) {
            NamedNodeMap incomingNodeMap = incomingNode.getAttributes();
            String incomimgURIString = incomingNodeMap.getNamedItem("uri").getNodeValue();
            Uri incomimgURI = Uri.parse(incomimgURIString);

            String scheme = incomimgURI.getScheme();
            Matcher matcher = securityPattern.matcher(scheme);

            account.setIncomingHost(incomimgURI.getHost());
            // A scheme containing imap sets type 1 and any other scheme type 0; for imap+ssl the
            // type is 1 and the security is ssl.
            if (scheme.contains("imap")) {
                account.setIncomingImapType(1);
            } else {
                account.setIncomingImapType(0);
            }

            if (matcher.find() && matcher.groupCount() == 1) {
                String security = matcher.group(1);
                account.setIncomingSecurity(security);
            }

            // -1 means the URI carries no port; the fallback tables are indexed 1 when SSL is on
            // and 0 otherwise.
            if (incomimgURI.getPort() != -1) {
                account.setIncomingPort(incomimgURI.getPort());

            } else {
                if (account.isIncomingImap()) {
                    account.setIncomingPort(P.MANUAL_IMAP_PORTS[account.isIncomingSSL() ? 1 : 0]);

                } else {
                    account.setIncomingPort(P.MANUAL_POP3_PORTS[account.isIncomingSSL() ? 1 : 0]);
                }
            }

            // The placeholder $user means log in with the email's local part; any other username
            // leaves the incoming login as it was built.
            if (incomingNodeMap.getNamedItem("username") != null &&
                    "$user".equals(incomingNodeMap.getNamedItem("username").getNodeValue())) {
                account.setIncomingUserid(userid);
            }
        }
        if (outgoingNode != null) {
            NamedNodeMap outgoingNodeMap = outgoingNode.getAttributes();

            String outgoingURIString = outgoingNodeMap.getNamedItem("uri").getNodeValue();

            Uri outgoingURI = Uri.parse(outgoingURIString);

            String scheme = outgoingURI.getScheme();
            Matcher matcher = securityPattern.matcher(scheme);

            account.setSmtpHost(outgoingURI.getHost());

            if (matcher.find() && matcher.groupCount() == 1) {
                String security = matcher.group(1);
                account.setSmtpSecurity(security);
            }

            if (outgoingURI.getPort() != -1) {
                account.setSmtpPort(outgoingURI.getPort());

            } else {
                account.setSmtpPort(P.MANUAL_SMTP_PORTS[account.isSMTPSSL() ? 1 : 0]);
            }

            // $email makes the full address the SMTP login; any other value uses the local part.
            // SMTP login and password are set only when a username attribute exists.
            if (outgoingNodeMap.getNamedItem("username") != null) {
                String username = outgoingNodeMap.getNamedItem("username").getNodeValue();
                if (username != null) {
                    if ("$email".equals(username)) {
                        account.setSmtpUserid(account.getEmail());
                    } else {
                        account.setSmtpUserid(userid);
                    }
                    account.setSmtpPassword(account.getIncomingPassword());
                }
            }
        }
        return account;
    }

    /**
     * Derives servers from the email domain alone: imap.<domain> or pop.<domain>, with 3 appended
     * to the prefix when the domain contains nate, so imap becomes imap3. The port always comes
     * from the SSL entry of the table and security is ssl.
     */
    public static net.daum.android.solmail.model.Account autosetIncoming(net.daum.android.solmail.model.Account account, boolean imap) {
        String[] emailSplit = getEmailSplit(account.getEmail());
        if (emailSplit == null || emailSplit.length < 2) {
            return account;
        }
        String domain = emailSplit[1];
        String type = imap ? "imap" : "pop";
        if (domain.contains("nate")) {
            type += "3";
        }
        account.setIncomingHost(type + "." + domain);
        account.setIncomingPort(imap ? P.MANUAL_IMAP_PORTS[1] : P.MANUAL_POP3_PORTS[1]);
        account.setIncomingSecurity("ssl");
        return account;
    }

    public static net.daum.android.solmail.model.Account autosetOutcoming(net.daum.android.solmail.model.Account account) {
        String[] emailSplit = getEmailSplit(account.getEmail());
        if (emailSplit == null || emailSplit.length < 2) {
            return account;
        }
        String domain = emailSplit[1];
        account.setSmtpHost("smtp." + domain);
        account.setSmtpPort(P.MANUAL_SMTP_PORTS[1]);
        account.setSmtpSecurity("ssl");

        return account;
    }


    /**
     * Reloads the map once if it is null; an id with no stored color, or a failed load, returns 0.
     */
    public int getColor(long accountID) {
        if (colorMap == null) {
            updateColorMap();
        }
        if (colorMap != null && colorMap.containsKey(accountID)) {
            return colorMap.get(accountID);
        }
        return 0;
    }

    /**
     * Any exception leaves the map null so that the next getColor call retries the load.
     */
    public void updateColorMap() {
        try {
            colorMap = AccountColorDAO.getInstance().getColorMapForAccountId(this.context);
        } catch (Exception e) {
            colorMap = null;
        }
    }

    /**
     * -1 signals a database error rather than a count.
     */
    public int size() {
        try {
            return net.daum.android.solmail.db.AccountDAO.getInstance().getAccountCount(this.context);
        } catch (SQLException e) {
            return -1;
        }
    }

    /**
     * Counts accounts whose provider is DAUM.
     */
    public int sizeDaum() {
        try {
            int daumAccountCount = 0;
            for (net.daum.android.solmail.model.Account account : getAccounts()) {
                if (account.getServiceProvider() == MailServiceProvider.DAUM)
                    daumAccountCount++;
            }
            return daumAccountCount;
        } catch (SQLException e) {
            return -1;
        }
    }

    /**
     * Implementations get two independent streams over the same XML, so a second query does not
     * hit an exhausted stream; returning null means nothing was found and lets
     * getProviderInputSource retry with the bundled resource.
     */
    public static abstract class InputSourceProcessor {
        public abstract Object process(Context context, InputSource primary, InputSource second);
    }

    /**
     * Runs the download on an AsyncTask; the arguments are passed positionally as lastModified,
     * resource and destFile.
     */
    public static void downloadProvider(long lastModified, String resource, String destFile) {
        new ProviderDownloadTask().execute(lastModified, resource, destFile);
    }

    /**
     * params[0] is the last-modified time and params[2] the destination path; params[1] only
     * appears in the crash report. Failures return null.
     */
    public static class ProviderDownloadTask extends AsyncTask<Object, Void, File> {

        @Override
        protected File doInBackground(Object... params) {
            try {
                return CinnamonAPIManager.getInstance().getProvider((long) params[0], (String) params[2]);
            } catch (Exception e) {
                LogUtils.makeCrashReport(TAG, "CAN_NOT_SAVE_PROVIDER url:" + params[1] + " file:" + params[2], e);
                return null;
            }
        }
    }

    /**
     * Looks up by email together with the provider's stored value, so the same address under
     * another provider does not match.
     */
    public static net.daum.android.solmail.model.Account getAccount(Context context, String email, MailServiceProvider mailServiceProvider) {
        return AccountDAO.getInstance().selectByProvider(context, email, mailServiceProvider.getValue());
    }

    /**
     * Stops at the first account whose provider equals the given one.
     */
    public boolean hasAccountsForProvider(MailServiceProvider mailServiceProvider) {
        for(net.daum.android.solmail.model.Account account : getAccounts()) {
            if(mailServiceProvider.equals(account.getServiceProvider())){
                return true;
            }
        }
        return false;
    }

    /**
     * Handed to callers that register with the platform account manager; each change rechecks
     * removed accounts, passing null so the check reads the platform list itself instead of using
     * the array it was given.
     */
    OnAccountsUpdateListener accountUpdateListener = accounts -> onAccountsUpdated(accounts);

    private void onAccountsUpdated(Account accounts[]) {
        LogUtils.v(TAG,"onAccountsUpdated: accounts:"+((accounts == null)? 0 : accounts.length));
        checkRemovedAccount(null);
    }

    public OnAccountsUpdateListener getAccountUpdateListener() {
        return accountUpdateListener;
    }

    /**
     * Collects ids to remove, deletes them, then for each removed id refreshes its widget and
     * sends one global event built from code 700 through the mail service connector. No scheduler
     * is applied, so collection runs on the calling thread during subscribe, and errors are
     * dropped silently. synchronized covers only building and subscribing the chain.
     */
    public synchronized void checkRemovedAccount(Account[] accounts) {
        Observable.<ArrayList<Long>>create(subscriber -> collectRemovedAccountIds(accounts, subscriber))
                .concatMap(list -> deleteAccounts(list))
                .subscribe(new Subscriber<long[]>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(long[] removed) {
                        // An empty array from deleteAccounts means nothing was removed, so no
                        // event is sent.
                        if(removed.length > 0) {
                            for(long id : removed) {
                                MailApplication.getInstance().updateWidget(id);
                                LogUtils.i(TAG, " google account remove:"+id);
                            }
                            Message m = AppMessage.obtain(700);
                            MailApplication.getInstance().getMailServiceConnector().propagateGlobalEvent(m);
                        }
                    }
                });
    }

    /**
     * An account is queued only when isGmailWithToken holds, its token is empty, and its email is
     * not the name of any given platform account. Null accounts means every com.google account on
     * the device is read. On any exception nothing is emitted, so nothing is deleted, but
     * onCompleted always follows.
     */
    private static void collectRemovedAccountIds(Account[] accounts, Subscriber subscriber) {
        Context context = MailApplication.getInstance().getApplicationContext();
        ArrayList<Long> removeList = new ArrayList<>();

        try {
            Map<String, Account> exists = new HashMap<>();
            if (accounts == null) {
                android.accounts.AccountManager accountManager = android.accounts.AccountManager.get(context);
                accounts = accountManager.getAccountsByType("com.google");
            }

            for (Account account : accounts) {
                exists.put(account.name, account);
            }

            for (net.daum.android.solmail.model.Account account : AccountDAO.getInstance().selectAll(context)) {
                if (account.isGmailWithToken() && TextUtils.isEmpty(account.getToken())) {
                    if(!exists.containsKey(account.getEmail())) {
                        // Push is turned off on the loaded account object before its id is queued.
                        if(account.getSettings().isUseImapPush()){
                            account.getSettings().setUseImapPush(false);
                        }
                        removeList.add(account.getId());
                    }
                }
            }
            subscriber.onNext(removeList);
        } catch (Exception e) {
            LogUtils.exception(e);
        } finally {
            subscriber.onCompleted();
        }
    }

    /**
     * An empty list, or a failure while building the command, emits one empty array so the chain
     * still reaches onNext; otherwise the ids are unboxed into a long[] for DeleteAccountsCommand.
     */
    private Observable<long[]> deleteAccounts(ArrayList<Long> list) {
        try {
            if (list.size() > 0) {
                return new DeleteAccountsCommand(context)
                        .setParams(ArrayUtils.toPrimitive(list.toArray(new Long[list.size()])))
                        .getObservable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Observable.just(new long[]{});
    }
}
