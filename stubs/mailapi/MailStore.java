/*
 * Stand-in for the app's mail HTTP API server (the state behind it): users, folders, mails,
 * attachments, uploads, sent-mail notifications, reservations, address books, settings and push
 * tokens, kept in memory. It starts from the small JSON data file that ships beside it
 * (stubs/mailapi/seed.json). Used by MailApiServer; depends on the JDK and Gson only.
 */
package mailapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MailStore {

    /** Folders that the virtual "ALL" view and the simple search leave out. */
    static final Set<String> HIDDEN_FROM_ALL = Set.of("TRASH", "SPAM", "DRAFT", "RESERVE");

    /** Views over several folders that the mail list accepts as a folderId. */
    static final Set<String> VIRTUAL_FOLDERS = Set.of("ALL", "UNREAD", "STAR", "ATTACH", "PROMOTION", "SHOPPING", "BILL", "SOCIAL");

    static final class Addr {
        String name;
        String addr;

        Addr(String name, String addr) {
            this.name = name == null ? "" : name;
            this.addr = addr == null ? "" : addr;
        }
    }

    static final class Attachment {
        String aid;
        String name;
        String mimeType;
        String cid = "";
        byte[] data;
    }

    static final class Folder {
        String id;
        String name;
        String type;
        int uidValidity;

        Folder(String id, String name, String type, int uidValidity) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.uidValidity = uidValidity;
        }
    }

    static final class Mail {
        String id;
        long uid;
        String folderId;
        String subject = "";
        String contents = "";
        Addr from = new Addr("", "");
        List<Addr> toList = new ArrayList<>();
        List<Addr> ccList = new ArrayList<>();
        List<Addr> bccList = new ArrayList<>();
        List<Addr> replyToList = new ArrayList<>();
        String sendTime = "";
        String recvTime = "";
        String originCode = "0";
        String whySpam = "";
        Set<String> labels = new LinkedHashSet<>();
        List<Attachment> attachments = new ArrayList<>();
        List<Attachment> inlines = new ArrayList<>();
        String messageId = "";
        String inReplyTo = "";
        String references = "";
        String reservationTime = "";
        boolean savingSent = true;
        /** For a delivered copy: the sender's user id, the sent-notification id and this copy's address. */
        String notiOwner;
        String notiId;
        String notiAddr;

        long size() {
            long size = contents.getBytes(StandardCharsets.UTF_8).length + subject.length() + 200L;
            for (Attachment a : attachments) size += a.data.length;
            for (Attachment a : inlines) size += a.data.length;
            return size;
        }

        Set<String> labelIds() {
            Set<String> out = new LinkedHashSet<>(labels);
            if (!attachments.isEmpty()) out.add("ATTACHED");
            return out;
        }
    }

    static final class Recipient {
        String toAddr;
        String toName;
        String checkStatus;
        boolean cancelable;
        String checkTime = "";
        /** Where the copy landed, when this server holds the recipient. */
        String userId;
        String mailId;
    }

    static final class SentNoti {
        String id;
        String mailId;
        String subject;
        String sendTime;
        Addr from;
        Addr to;
        List<Recipient> recipients = new ArrayList<>();
    }

    static final class Address {
        long id;
        String name;
        String email;
        String modified;
    }

    static final class Group {
        long id;
        String name;
        String type;
        List<Long> childs = new ArrayList<>();
    }

    static final class Sender {
        long id;
        String name;
        String email;
        String type;
        boolean defaultFrom;
    }

    static final class Token {
        String token;
        String deviceid;
    }

    static final class User {
        String userId;
        String daumId;
        String password;
        String name;
        String lastLoginTime = "";
        List<Sender> senders = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        boolean enableSignature;
        int defaultSignature = 1;
        boolean enableSpamUrlNotification = true;
        List<String> forbiddenFolderNames = new ArrayList<>();
        boolean premium;
        String premiumStart = "";
        String premiumEnd = "";
        long quotaBytes;
        Boolean mailAppCmail;
        String mailAppNewMail = "F";
        Set<String> tokens = new LinkedHashSet<>();
        Map<String, Folder> folders = new LinkedHashMap<>();
        Map<String, Mail> mails = new LinkedHashMap<>();
        List<Address> addressBook = new ArrayList<>();
        List<Address> recentContacts = new ArrayList<>();
        List<Group> groups = new ArrayList<>();
        Set<String> blocked = new LinkedHashSet<>();
        Set<String> white = new LinkedHashSet<>();
        List<Token> pushTokens = new ArrayList<>();
        List<SentNoti> sentNotis = new ArrayList<>();
        Map<String, Integer> mostContacted = new LinkedHashMap<>();
        long nextUid = 1;
        /** False for a new user whose mailbox the server has not made yet (seed "mailbox": false). */
        boolean mailbox;
        /** When the mailbox being made is ready (0: not started). */
        long mailboxReadyAt;

        String primaryEmail() {
            for (Sender s : senders) if (s.defaultFrom) return s.email;
            return senders.isEmpty() ? userId : senders.get(0).email;
        }

        boolean owns(String email) {
            for (Sender s : senders) if (s.email.equalsIgnoreCase(email)) return true;
            return false;
        }
    }

    /** A v3 send waiting out its cancel window. */
    static final class PendingSend {
        String messageKey;
        String userId;
        String sentMailId;
        Mail template;
        List<Addr> to;
        List<Addr> cc;
        List<Addr> bcc;
        boolean individually;
        boolean savingSent;
        long dueMillis;
    }

    static final class Upload {
        String key;
        String composerId;
        String attachIndex;
        String filename;
        String contentType;
        byte[] data;
    }

    static final class Notice {
        String id;
        String title;
        String body;
        String regDate;
    }

    /** Thrown for requests the store refuses; carries the HTTP status and the error message. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;

        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    final Map<String, User> users = new LinkedHashMap<>();
    /** Mail id -> owning user id, over all users. */
    final Map<String, String> mailOwners = new HashMap<>();
    final Map<String, Upload> uploads = new HashMap<>();
    final Map<String, PendingSend> pendingSends = new LinkedHashMap<>();
    final Set<String> canceledReservations = new LinkedHashSet<>();
    final List<String> localDomains = new ArrayList<>();
    /** URL-hash -> URL for the URLs the spam-URL check reports. */
    final Map<String, String> spamUrlHashes = new LinkedHashMap<>();
    final List<Notice> notices = new ArrayList<>();
    /** Accepted for relay to domains this server does not hold (kept, not delivered anywhere). */
    final List<Mail> relayed = new ArrayList<>();
    JsonObject seed;
    int sendCancelSeconds;
    private long counter = 1;
    private JsonArray systemFolders = new JsonArray();

    MailStore(JsonObject seed) {
        this.seed = seed;
        load(seed);
    }

    // ------------------------------------------------------------------ ids and time

    synchronized String nextId(String prefix) {
        return prefix + String.format(Locale.ROOT, "%08d", counter++);
    }

    static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date());
    }

    static long parseTime(String value) {
        if (value == null) return -1;
        String digits = value.replaceAll("[^0-9]", "");
        try {
            if (digits.length() == 14) return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).parse(digits).getTime();
            if (digits.length() == 12) return new SimpleDateFormat("yyyyMMddHHmm", Locale.ROOT).parse(digits).getTime();
            if (digits.length() == 13) return Long.parseLong(digits);
        } catch (ParseException | NumberFormatException e) {
            return -1;
        }
        return -1;
    }

    static String urlHash(String url) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(url.trim().getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) sb.append(String.format(Locale.ROOT, "%02x", d[i]));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static final Pattern URL_PATTERN = Pattern.compile("https?://[^\\s\"'<>]+");

    /** Hashes of the links in a mail body, as the X-Hera-Urls header carries them. */
    static String linkHashes(String contents) {
        Set<String> hashes = new LinkedHashSet<>();
        Matcher m = URL_PATTERN.matcher(contents == null ? "" : contents);
        while (m.find()) hashes.add(urlHash(m.group()));
        return String.join(",", hashes);
    }

    // ------------------------------------------------------------------ seed

    private static String str(JsonObject o, String key, String def) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }

    private static boolean bool(JsonObject o, String key, boolean def) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsBoolean();
    }

    private static long num(JsonObject o, String key, long def) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsLong();
    }

    private static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static Addr addrOf(JsonElement e) {
        if (e == null || e.isJsonNull()) return new Addr("", "");
        if (e.isJsonPrimitive()) return new Addr("", e.getAsString());
        JsonObject o = e.getAsJsonObject();
        String addr = str(o, "addr", str(o, "address", str(o, "email", "")));
        return new Addr(str(o, "name", ""), addr);
    }

    static List<Addr> addrsOf(JsonElement e) {
        List<Addr> out = new ArrayList<>();
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(addrOf(x));
        return out;
    }

    /** Makes the user's mailbox: the system folders of the seed's "systemFolders". */
    synchronized void makeMailbox(User user, int validity) {
        for (JsonElement fe : systemFolders) {
            JsonObject fo = fe.getAsJsonObject();
            String id = str(fo, "id", "");
            user.folders.put(id, new Folder(id, str(fo, "name", id), "sys", validity));
        }
        user.mailbox = true;
    }

    private void load(JsonObject seed) {
        JsonObject server = seed.has("server") ? seed.getAsJsonObject("server") : new JsonObject();
        sendCancelSeconds = (int) num(server, "sendCancelSeconds", 0);
        for (JsonElement d : arr(seed, "localDomains")) localDomains.add(d.getAsString().toLowerCase(Locale.ROOT));
        for (JsonElement u : arr(seed, "spamUrls")) spamUrlHashes.put(urlHash(u.getAsString()), u.getAsString());
        for (JsonElement n : arr(seed, "notices")) {
            JsonObject o = n.getAsJsonObject();
            Notice notice = new Notice();
            notice.id = str(o, "id", "");
            notice.title = str(o, "title", "");
            notice.body = str(o, "body", "");
            notice.regDate = str(o, "regDate", "");
            notices.add(notice);
        }
        systemFolders = arr(seed, "systemFolders");
        for (JsonElement ue : arr(seed, "users")) {
            JsonObject uo = ue.getAsJsonObject();
            User user = new User();
            user.userId = str(uo, "userId", "");
            user.daumId = str(uo, "daumId", user.userId);
            user.password = str(uo, "password", "");
            user.name = str(uo, "name", user.userId);
            user.enableSignature = bool(uo, "enableSignature", false);
            user.defaultSignature = (int) num(uo, "defaultSignature", 1);
            user.enableSpamUrlNotification = bool(uo, "enableSpamUrlNotification", true);
            user.quotaBytes = num(uo, "quotaBytes", 1024L * 1024 * 1024);
            user.mailAppNewMail = str(uo, "mailAppNewMail", "F");
            if (uo.has("mailAppCmail") && !uo.get("mailAppCmail").isJsonNull()) user.mailAppCmail = uo.get("mailAppCmail").getAsBoolean();
            JsonObject premium = uo.has("premium") ? uo.getAsJsonObject("premium") : null;
            user.premium = bool(premium, "enable", false);
            user.premiumStart = str(premium, "startDate", "");
            user.premiumEnd = str(premium, "endDate", "");
            for (JsonElement s : arr(uo, "signatures")) user.signatures.add(s.getAsString());
            for (JsonElement s : arr(uo, "forbiddenFolderNames")) user.forbiddenFolderNames.add(s.getAsString());
            for (JsonElement s : arr(uo, "tokens")) user.tokens.add(s.getAsString());
            for (JsonElement s : arr(uo, "blockedAddresses")) user.blocked.add(s.getAsString().toLowerCase(Locale.ROOT));
            for (JsonElement s : arr(uo, "whiteAddresses")) user.white.add(s.getAsString().toLowerCase(Locale.ROOT));
            long senderId = 1;
            for (JsonElement se : arr(uo, "accounts")) {
                JsonObject so = se.getAsJsonObject();
                Sender s = new Sender();
                s.id = num(so, "id", senderId);
                senderId = s.id + 1;
                s.name = str(so, "name", user.name);
                s.email = str(so, "email", "");
                s.type = str(so, "type", "DAUM");
                s.defaultFrom = bool(so, "defaultFrom", false);
                user.senders.add(s);
            }
            int validity = (int) (System.currentTimeMillis() / 1000 % 100000);
            if (bool(uo, "mailbox", true)) makeMailbox(user, validity);
            for (JsonElement fe : arr(uo, "folders")) {
                JsonObject fo = fe.getAsJsonObject();
                String id = str(fo, "id", nextId("F"));
                user.folders.put(id, new Folder(id, str(fo, "name", id), "user", validity));
            }
            for (JsonElement ae : arr(uo, "addressBook")) {
                JsonObject ao = ae.getAsJsonObject();
                Address a = new Address();
                a.id = num(ao, "id", user.addressBook.size() + 1L);
                a.name = str(ao, "name", "");
                a.email = str(ao, "email", "");
                a.modified = now();
                user.addressBook.add(a);
            }
            for (JsonElement ge : arr(uo, "groups")) {
                JsonObject go = ge.getAsJsonObject();
                Group g = new Group();
                g.id = num(go, "id", 0);
                g.name = str(go, "name", "");
                g.type = str(go, "type", "user");
                for (JsonElement c : arr(go, "childs")) g.childs.add(c.getAsLong());
                user.groups.add(g);
            }
            users.put(user.userId, user);
            for (JsonElement me : arr(uo, "mails")) {
                JsonObject mo = me.getAsJsonObject();
                Mail m = new Mail();
                m.folderId = str(mo, "folderId", "INBOX");
                if (!user.folders.containsKey(m.folderId)) throw new IllegalArgumentException("seed mail in unknown folder " + m.folderId);
                m.subject = str(mo, "subject", "");
                m.contents = str(mo, "contents", "");
                m.from = addrOf(mo.get("from"));
                m.toList = addrsOf(mo.get("toList"));
                m.ccList = addrsOf(mo.get("ccList"));
                m.replyToList = addrsOf(mo.get("replyToList"));
                m.recvTime = str(mo, "recvTime", now());
                m.sendTime = str(mo, "sendTime", m.recvTime);
                m.originCode = user.owns(m.from.addr) ? "1" : "0";
                for (JsonElement l : arr(mo, "labelIds")) m.labels.add(l.getAsString().toUpperCase(Locale.ROOT));
                for (JsonElement ae : arr(mo, "attachments")) m.attachments.add(seedAttachment(ae.getAsJsonObject()));
                for (JsonElement ae : arr(mo, "inlines")) {
                    Attachment a = seedAttachment(ae.getAsJsonObject());
                    a.cid = str(ae.getAsJsonObject(), "cid", a.aid);
                    m.inlines.add(a);
                }
                addMail(user, m);
            }
        }
    }

    private Attachment seedAttachment(JsonObject ao) {
        Attachment a = new Attachment();
        a.aid = nextId("att");
        a.name = str(ao, "name", "file");
        a.mimeType = str(ao, "mimeType", "application/octet-stream");
        if (ao.has("base64")) {
            a.data = Base64.getDecoder().decode(str(ao, "base64", ""));
        } else {
            a.data = str(ao, "text", "").getBytes(StandardCharsets.UTF_8);
        }
        return a;
    }

    // ------------------------------------------------------------------ users and auth

    User userById(String userId) {
        return userId == null ? null : users.get(userId);
    }

    synchronized User userByToken(String token) {
        for (User u : users.values()) if (u.tokens.contains(token)) return u;
        return null;
    }

    User userByEmail(String email) {
        if (email == null) return null;
        for (User u : users.values()) if (u.owns(email.trim())) return u;
        return null;
    }

    synchronized String issueToken(User user) {
        String token = "tok-" + user.userId + "-" + Long.toHexString(Double.doubleToLongBits(Math.random())) + Long.toHexString(System.nanoTime());
        user.tokens.add(token);
        user.lastLoginTime = now();
        return token;
    }

    // ------------------------------------------------------------------ mails

    void addMail(User user, Mail m) {
        if (m.id == null) m.id = nextId("M");
        m.uid = user.nextUid++;
        if (m.messageId.isEmpty()) m.messageId = "<" + m.id + "." + System.currentTimeMillis() + "@mailapi.local>";
        user.mails.put(m.id, m);
        mailOwners.put(m.id, user.userId);
    }

    Mail mail(User user, String mailId) {
        Mail m = user.mails.get(mailId);
        if (m == null) throw new ApiError(404, "no such mail " + mailId);
        return m;
    }

    /** A mail looked up over all users (attachment links carry only the mail id). */
    Mail anyMail(String mailId) {
        User owner = users.get(mailOwners.get(mailId));
        return owner == null ? null : owner.mails.get(mailId);
    }

    Folder folder(User user, String folderId) {
        Folder f = user.folders.get(folderId);
        if (f == null) throw new ApiError(404, "no such folder " + folderId);
        return f;
    }

    static final Comparator<Mail> NEWEST_FIRST = (a, b) -> {
        int c = b.recvTime.compareTo(a.recvTime);
        return c != 0 ? c : b.id.compareTo(a.id);
    };

    /** The mails of a real folder or of a virtual view (ALL, UNREAD, STAR, ATTACH, categories). */
    List<Mail> listView(User user, String folderId, Set<String> labelFilter) {
        List<Mail> out = new ArrayList<>();
        boolean real = folderId != null && user.folders.containsKey(folderId);
        for (Mail m : user.mails.values()) {
            boolean in;
            if (folderId == null || folderId.isEmpty()) {
                in = true;
            } else if (real) {
                in = m.folderId.equals(folderId);
            } else {
                boolean visible = !HIDDEN_FROM_ALL.contains(m.folderId);
                switch (folderId) {
                    case "ALL": in = visible; break;
                    case "UNREAD": in = visible && m.labels.contains("UNREAD"); break;
                    case "STAR": in = visible && m.labels.contains("STARRED"); break;
                    case "ATTACH": in = visible && !m.attachments.isEmpty(); break;
                    default: in = visible && m.labels.contains(folderId.toUpperCase(Locale.ROOT)); break;
                }
            }
            if (in && labelFilter != null) {
                for (String l : labelFilter) if (!m.labelIds().contains(l)) { in = false; break; }
            }
            if (in) out.add(m);
        }
        out.sort(NEWEST_FIRST);
        return out;
    }

    /** Adds and removes labels; a read mail that was delivered by this server marks the sender's notification viewed. */
    void applyLabels(User user, Mail m, List<String> add, List<String> remove) {
        for (String l : add) m.labels.add(l.toUpperCase(Locale.ROOT));
        for (String l : remove) m.labels.remove(l.toUpperCase(Locale.ROOT));
        if (remove.stream().anyMatch(l -> l.equalsIgnoreCase("UNREAD"))) markViewed(m);
    }

    void markViewed(Mail m) {
        if (m.notiOwner == null) return;
        User sender = users.get(m.notiOwner);
        if (sender == null) return;
        for (SentNoti n : sender.sentNotis) {
            if (!n.id.equals(m.notiId)) continue;
            for (Recipient r : n.recipients) {
                if (m.id.equals(r.mailId) && "NEW".equals(r.checkStatus)) {
                    r.checkStatus = "VIEWED";
                    r.checkTime = now();
                    r.cancelable = false;
                }
            }
        }
    }

    void move(User user, Mail m, String toFolderId) {
        folder(user, toFolderId);
        if ("SPAM".equals(toFolderId)) m.labels.add("SPAM");
        else if ("SPAM".equals(m.folderId)) {
            m.labels.remove("SPAM");
            m.whySpam = "";
        }
        m.folderId = toFolderId;
    }

    void deleteMail(User user, Mail m) {
        user.mails.remove(m.id);
        mailOwners.remove(m.id);
    }

    // ------------------------------------------------------------------ folders

    Folder createFolder(User user, String name) {
        if (name == null || name.trim().isEmpty()) throw new ApiError(400, "empty folder name");
        String trimmed = name.trim();
        for (String f : user.forbiddenFolderNames) if (f.equalsIgnoreCase(trimmed)) throw new ApiError(400, "forbidden folder name");
        for (Folder f : user.folders.values()) {
            if (f.name.equalsIgnoreCase(trimmed)) throw new ApiError(409, "folder exists");
        }
        Folder f = new Folder(nextId("F"), trimmed, "user", (int) (System.currentTimeMillis() / 1000 % 100000));
        user.folders.put(f.id, f);
        return f;
    }

    void deleteFolder(User user, String folderId) {
        Folder f = folder(user, folderId);
        if ("sys".equals(f.type)) throw new ApiError(400, "system folder");
        for (Iterator<Mail> it = user.mails.values().iterator(); it.hasNext(); ) {
            Mail m = it.next();
            if (m.folderId.equals(folderId)) {
                it.remove();
                mailOwners.remove(m.id);
            }
        }
        user.folders.remove(folderId);
    }

    int emptyFolder(User user, String folderId) {
        folder(user, folderId);
        int n = 0;
        for (Iterator<Mail> it = user.mails.values().iterator(); it.hasNext(); ) {
            Mail m = it.next();
            if (m.folderId.equals(folderId)) {
                it.remove();
                mailOwners.remove(m.id);
                n++;
            }
        }
        return n;
    }

    void readFolder(User user, String folderId) {
        for (Mail m : listView(user, folderId, null)) {
            if (m.labels.remove("UNREAD")) markViewed(m);
        }
    }

    // ------------------------------------------------------------------ search

    static boolean has(String hay, String needle) {
        return hay != null && hay.toLowerCase(Locale.ROOT).contains(needle.toLowerCase(Locale.ROOT));
    }

    static boolean hasAddr(List<Addr> list, String needle) {
        for (Addr a : list) if (has(a.name, needle) || has(a.addr, needle)) return true;
        return false;
    }

    static String plainText(String html) {
        return html == null ? "" : html.replaceAll("<[^>]*>", " ").replace("&nbsp;", " ");
    }

    /** Matches a mail against a field criterion (from, to, cc, bcc, subject, body, file). */
    static boolean matches(Mail m, String field, String keyword) {
        switch (field) {
            case "from": return has(m.from.name, keyword) || has(m.from.addr, keyword);
            case "to": return hasAddr(m.toList, keyword);
            case "cc": return hasAddr(m.ccList, keyword);
            case "bcc": return hasAddr(m.bccList, keyword);
            case "subject": return has(m.subject, keyword);
            case "body": return has(plainText(m.contents), keyword);
            case "file":
                for (Attachment a : m.attachments) if (has(a.name, keyword)) return true;
                return false;
            default: return false;
        }
    }

    List<Mail> search(User user, String folderId, Map<String, String> criteria) {
        List<Mail> scope;
        if (folderId != null && !folderId.isEmpty() && !"ALL".equals(folderId)) {
            scope = listView(user, folderId, null);
        } else {
            scope = new ArrayList<>();
            for (Mail m : user.mails.values()) if (!"TRASH".equals(m.folderId) && !"SPAM".equals(m.folderId)) scope.add(m);
            scope.sort(NEWEST_FIRST);
        }
        List<Mail> out = new ArrayList<>();
        for (Mail m : scope) {
            for (Map.Entry<String, String> c : criteria.entrySet()) {
                if (c.getValue() != null && !c.getValue().isEmpty() && matches(m, c.getKey(), c.getValue())) {
                    out.add(m);
                    break;
                }
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ sending

    /** Builds the mail that a send, draft, reservation or save-to-me request describes. */
    Mail composeFrom(User user, JsonObject param, String baseUrl) {
        Mail m = new Mail();
        m.subject = str(param, "subject", "");
        m.contents = str(param, "contents", "");
        m.from = addrOf(param.get("from"));
        if (m.from.addr.isEmpty()) m.from = new Addr(user.name, user.primaryEmail());
        m.toList = addrsOf(param.get("toList"));
        m.ccList = addrsOf(param.get("ccList"));
        m.bccList = addrsOf(param.get("bccList"));
        m.sendTime = now();
        m.recvTime = m.sendTime;
        m.originCode = "1";
        JsonObject optional = param.has("optionalData") && param.get("optionalData").isJsonObject()
                ? param.getAsJsonObject("optionalData") : new JsonObject();
        m.savingSent = bool(optional, "savingSent", true);
        m.reservationTime = str(optional, "reservationTime", "");
        if (bool(optional, "signature", false) && !user.signatures.isEmpty()) {
            int index = Math.max(0, Math.min(user.signatures.size() - 1, user.defaultSignature - 1));
            m.contents = m.contents + "<br><br>" + user.signatures.get(index);
        }
        for (JsonElement ae : arr(param, "attachments")) {
            JsonObject ao = ae.getAsJsonObject();
            Attachment a = resolveAttachment(user, ao, baseUrl);
            String fileType = str(ao, "fileType", "normal");
            if ("forwardInline".equals(fileType)) m.inlines.add(a);
            else m.attachments.add(a);
        }
        return m;
    }

    private Attachment resolveAttachment(User user, JsonObject ao, String baseUrl) {
        String path = str(ao, "filePath", "");
        if (path.startsWith(baseUrl)) path = path.substring(baseUrl.length());
        else if (path.startsWith("http://") || path.startsWith("https://")) {
            int slash = path.indexOf('/', path.indexOf("//") + 2);
            path = slash < 0 ? "/" : path.substring(slash);
        }
        String query = "";
        int q = path.indexOf('?');
        if (q >= 0) {
            query = path.substring(q + 1);
            path = path.substring(0, q);
        }
        String[] seg = path.split("/");
        Attachment a = new Attachment();
        a.aid = nextId("att");
        a.name = str(ao, "fileName", "file");
        a.mimeType = str(ao, "contentType", "application/octet-stream");
        a.cid = str(ao, "contentId", "");
        // /v2/upload/attach/files/{key}
        if (seg.length >= 6 && "v2".equals(seg[1]) && "upload".equals(seg[2]) && "files".equals(seg[4])) {
            Upload u = uploads.get(seg[5]);
            if (u == null || u.data == null) throw new ApiError(400, "attachment not uploaded: " + seg[5]);
            a.data = u.data;
            if (a.mimeType.isEmpty()) a.mimeType = u.contentType;
            return a;
        }
        // /v2/mails/{mailId}/raw  (a mail forwarded as an .eml attachment)
        if (seg.length == 5 && "mails".equals(seg[2]) && "raw".equals(seg[4])) {
            Mail src = ownedOrAny(user, MailApiServer.decode(seg[3]));
            a.data = MimeSource.build(src, baseUrl).getBytes(StandardCharsets.UTF_8);
            a.mimeType = "message/rfc822";
            return a;
        }
        // /v2/mails/{mailId}/attachments/{aid}/raw|download/{name}
        if (seg.length >= 6 && "mails".equals(seg[2]) && "attachments".equals(seg[4])) {
            Mail src = ownedOrAny(user, MailApiServer.decode(seg[3]));
            Attachment found = findAttachment(src, MailApiServer.decode(seg[5]));
            if (found == null) throw new ApiError(400, "no such attachment " + seg[5]);
            a.data = found.data;
            return a;
        }
        throw new ApiError(400, "unknown attachment path " + str(ao, "filePath", "") + (query.isEmpty() ? "" : "?" + query));
    }

    private Mail ownedOrAny(User user, String mailId) {
        Mail m = user.mails.get(mailId);
        if (m == null) m = anyMail(mailId);
        if (m == null) throw new ApiError(400, "no such mail " + mailId);
        return m;
    }

    static Attachment findAttachment(Mail m, String aid) {
        for (Attachment a : m.attachments) if (a.aid.equals(aid)) return a;
        for (Attachment a : m.inlines) if (a.aid.equals(aid)) return a;
        return null;
    }

    /** A copy of a mail for another folder or user; the attachment bytes are shared. */
    Mail copyOf(Mail src) {
        Mail m = new Mail();
        m.subject = src.subject;
        m.contents = src.contents;
        m.from = src.from;
        m.toList = new ArrayList<>(src.toList);
        m.ccList = new ArrayList<>(src.ccList);
        m.bccList = new ArrayList<>(src.bccList);
        m.replyToList = new ArrayList<>(src.replyToList);
        m.sendTime = src.sendTime;
        m.recvTime = src.recvTime;
        m.originCode = src.originCode;
        m.messageId = src.messageId;
        m.inReplyTo = src.inReplyTo;
        m.references = src.references;
        m.reservationTime = src.reservationTime;
        m.savingSent = src.savingSent;
        for (Attachment a : src.attachments) m.attachments.add(copyAttachment(a));
        for (Attachment a : src.inlines) m.inlines.add(copyAttachment(a));
        return m;
    }

    private Attachment copyAttachment(Attachment src) {
        Attachment a = new Attachment();
        a.aid = nextId("att");
        a.name = src.name;
        a.mimeType = src.mimeType;
        a.cid = src.cid;
        a.data = src.data;
        return a;
    }

    /** Result of one delivery: per-address success/failure plus the Sent copy id. */
    static final class Delivery {
        final List<Map<String, String>> succeeded = new ArrayList<>();
        final List<Map<String, String>> failed = new ArrayList<>();
        String savedMailId = "";
    }

    private static Map<String, String> rsp(Addr a, String message) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("name", a.name);
        m.put("address", a.addr);
        m.put("message", message);
        return m;
    }

    private boolean isLocalDomain(String email) {
        int at = email.lastIndexOf('@');
        return at >= 0 && localDomains.contains(email.substring(at + 1).toLowerCase(Locale.ROOT));
    }

    /**
     * Delivers a mail: a copy in each recipient's Inbox (Spam for a blocked sender) when this server
     * holds the recipient, a failure "No such user" for an unknown address of a local domain, a relay
     * record otherwise; then the Sent copy (when savingSent) and the sent notification.
     */
    Delivery deliver(User sender, Mail template, boolean individually, boolean savingSent, String sentMailId) {
        Delivery result = new Delivery();
        SentNoti noti = new SentNoti();
        noti.id = nextId("C");
        noti.subject = template.subject;
        noti.sendTime = template.sendTime;
        noti.from = template.from;
        noti.to = template.toList.isEmpty() ? new Addr("", "") : template.toList.get(0);
        List<Addr> all = new ArrayList<>();
        all.addAll(template.toList);
        all.addAll(template.ccList);
        all.addAll(template.bccList);
        Set<String> seen = new LinkedHashSet<>();
        for (Addr rcpt : all) {
            if (rcpt.addr.isEmpty() || !seen.add(rcpt.addr.toLowerCase(Locale.ROOT))) continue;
            Recipient r = new Recipient();
            r.toAddr = rcpt.addr;
            r.toName = rcpt.name;
            User target = userByEmail(rcpt.addr);
            if (target != null) {
                Mail copy = copyOf(template);
                copy.bccList = new ArrayList<>();
                if (individually) {
                    copy.toList = new ArrayList<>(List.of(rcpt));
                    copy.ccList = new ArrayList<>();
                }
                copy.originCode = target == sender && sender.owns(template.from.addr) ? "1" : "0";
                copy.recvTime = now();
                copy.labels.add("UNREAD");
                String fromAddr = template.from.addr.toLowerCase(Locale.ROOT);
                if (target.blocked.contains(fromAddr) && !target.white.contains(fromAddr)) {
                    copy.folderId = "SPAM";
                    copy.labels.add("SPAM");
                    copy.whySpam = "BLOCKED_ADDRESS";
                } else {
                    copy.folderId = "INBOX";
                }
                copy.notiOwner = sender.userId;
                copy.notiId = noti.id;
                copy.notiAddr = rcpt.addr;
                addMail(target, copy);
                r.userId = target.userId;
                r.mailId = copy.id;
                r.checkStatus = "NEW";
                r.cancelable = true;
                result.succeeded.add(rsp(rcpt, ""));
            } else if (isLocalDomain(rcpt.addr)) {
                r.checkStatus = "FAILED";
                r.cancelable = false;
                result.failed.add(rsp(rcpt, "No such user"));
            } else {
                Mail copy = copyOf(template);
                copy.toList = new ArrayList<>(List.of(rcpt));
                copy.id = nextId("R");
                relayed.add(copy);
                r.checkStatus = "NEW";
                r.cancelable = false;
                result.succeeded.add(rsp(rcpt, ""));
            }
            noti.recipients.add(r);
        }
        if (savingSent && !result.succeeded.isEmpty()) {
            Mail sent = copyOf(template);
            sent.id = sentMailId;
            sent.folderId = "SENT";
            sent.originCode = "1";
            addMail(sender, sent);
            result.savedMailId = sent.id;
            noti.mailId = sent.id;
        }
        if (!noti.recipients.isEmpty() && !result.succeeded.isEmpty()) {
            if (noti.mailId == null) noti.mailId = "";
            sender.sentNotis.add(noti);
        }
        return result;
    }

    /** Saves a composed mail into one of the sender's own folders (DRAFT, MINE, RESERVE). */
    Mail saveOwn(User user, Mail m, String folderId) {
        folder(user, folderId);
        m.folderId = folderId;
        m.originCode = "1";
        addMail(user, m);
        return m;
    }

    /** Delivers due reservations and v3 sends whose cancel window has passed. */
    synchronized void tick() {
        long nowMs = System.currentTimeMillis();
        for (User u : users.values()) {
            for (Mail m : new ArrayList<>(u.mails.values())) {
                if (!"RESERVE".equals(m.folderId) || !m.labels.contains("RESERVE_WAIT")) continue;
                long due = parseTime(m.reservationTime);
                if (due > nowMs) continue;
                Mail template = copyOf(m);
                template.sendTime = now();
                template.recvTime = template.sendTime;
                Delivery d = deliver(u, template, false, m.savingSent, nextId("M"));
                m.labels.remove("RESERVE_WAIT");
                m.labels.add(d.succeeded.isEmpty() ? "RESERVE_FAILED" : "RESERVE_OK");
            }
        }
        for (Iterator<PendingSend> it = pendingSends.values().iterator(); it.hasNext(); ) {
            PendingSend p = it.next();
            if (p.dueMillis > nowMs) continue;
            it.remove();
            User u = users.get(p.userId);
            if (u != null) deliver(u, p.template, p.individually, p.savingSent, p.sentMailId);
        }
    }

    /** Takes back a delivered mail from the given recipients while they have not read it. */
    Map<String, List<String>> recall(User sender, String notiId, List<String> addrs) {
        SentNoti noti = null;
        for (SentNoti n : sender.sentNotis) if (n.id.equals(notiId)) noti = n;
        if (noti == null) throw new ApiError(404, "no such sent mail " + notiId);
        List<String> ok = new ArrayList<>();
        List<String> fail = new ArrayList<>();
        for (String addr : addrs) {
            Recipient match = null;
            for (Recipient r : noti.recipients) if (r.toAddr.equalsIgnoreCase(addr)) match = r;
            User target = match == null ? null : users.get(match.userId);
            Mail copy = target == null ? null : target.mails.get(match.mailId);
            if (match != null && match.cancelable && "NEW".equals(match.checkStatus) && copy != null && copy.labels.contains("UNREAD")) {
                deleteMail(target, copy);
                match.checkStatus = "CANCELED";
                match.checkTime = now();
                match.cancelable = false;
                ok.add(addr);
            } else {
                fail.add(addr);
            }
        }
        Map<String, List<String>> out = new LinkedHashMap<>();
        out.put("succeeded", ok);
        out.put("failed", fail);
        return out;
    }

    static List<String> reversed(List<String> list) {
        List<String> out = new ArrayList<>(list);
        Collections.reverse(out);
        return out;
    }

    /** Parses a list parameter sent as a JSON array ("[\"a\",\"b\"]") or as comma-separated text. */
    static List<String> listParam(String value) {
        List<String> out = new ArrayList<>();
        if (value == null) return out;
        String v = value.trim();
        if (v.isEmpty()) return out;
        if (v.startsWith("[")) {
            try {
                for (JsonElement e : JsonParser.parseString(v).getAsJsonArray()) {
                    if (e.isJsonPrimitive()) out.add(e.getAsString());
                    else if (e.isJsonObject()) out.add(e.toString());
                }
                return out;
            } catch (RuntimeException ignored) {
                v = v.substring(1, v.endsWith("]") ? v.length() - 1 : v.length());
            }
        }
        for (String s : v.split(",")) {
            String t = s.trim();
            if (t.startsWith("\"") && t.endsWith("\"") && t.length() >= 2) t = t.substring(1, t.length() - 1);
            if (!t.isEmpty()) out.add(t);
        }
        return out;
    }
}
