/*
 * Stand-in for the app's mail HTTP API server: builds the RFC 822 source ("raw") of a stored mail,
 * as the server's /v2/mails/{id}/raw answer and as the content of a mail forwarded as an .eml
 * attachment. JDK only.
 */
package mailapi;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class MimeSource {

    private MimeSource() {
    }

    /** RFC 2047 "B" encoding for header text that is not plain ASCII. */
    static String encodeWord(String text) {
        if (text == null) return "";
        boolean ascii = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x20 || c > 0x7e) {
                ascii = false;
                break;
            }
        }
        if (ascii) return text;
        return "=?UTF-8?B?" + Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)) + "?=";
    }

    static String address(MailStore.Addr a) {
        if (a == null || a.addr.isEmpty()) return "";
        if (a.name.isEmpty()) return a.addr;
        String name = encodeWord(a.name);
        if (name.equals(a.name)) name = "\"" + a.name.replace("\"", "\\\"") + "\"";
        return name + " <" + a.addr + ">";
    }

    static String addressList(List<MailStore.Addr> list) {
        List<String> parts = new ArrayList<>();
        for (MailStore.Addr a : list) {
            String s = address(a);
            if (!s.isEmpty()) parts.add(s);
        }
        return String.join(", ", parts);
    }

    static String rfcDate(String yyyyMMddHHmmss) {
        long t = MailStore.parseTime(yyyyMMddHHmmss);
        return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date(t < 0 ? System.currentTimeMillis() : t));
    }

    /** The header fields of a mail, in source order; the JSON "headers" list is taken from these. */
    static Map<String, String> headers(MailStore.Mail m) {
        Map<String, String> h = new LinkedHashMap<>();
        h.put("Message-Id", m.messageId);
        h.put("Date", rfcDate(m.sendTime));
        h.put("From", address(m.from));
        if (!m.toList.isEmpty()) h.put("To", addressList(m.toList));
        if (!m.ccList.isEmpty()) h.put("Cc", addressList(m.ccList));
        if (!m.replyToList.isEmpty()) h.put("Reply-To", addressList(m.replyToList));
        h.put("Subject", encodeWord(m.subject));
        if (!m.inReplyTo.isEmpty()) h.put("In-Reply-To", m.inReplyTo);
        if (!m.references.isEmpty()) h.put("References", m.references);
        h.put("Received-SPF", "pass (mailapi.local: 127.0.0.1 is a permitted sender)");
        h.put("X-Hanmail-Peer-IP", "127.0.0.1");
        String links = MailStore.linkHashes(m.contents);
        if (!links.isEmpty()) h.put("X-Hera-Urls", links);
        h.put("MIME-Version", "1.0");
        return h;
    }

    private static String base64Lines(byte[] data) {
        return Base64.getMimeEncoder(76, "\r\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(data) + "\r\n";
    }

    private static String filenameParam(String name) {
        String enc = encodeWord(name);
        return "\"" + enc.replace("\"", "'") + "\"";
    }

    private static void part(StringBuilder sb, MailStore.Attachment a, boolean inline) {
        // A message/rfc822 part may not be base64 (RFC 2046); the sources built here are 7-bit.
        boolean message = a.mimeType.toLowerCase(Locale.ROOT).startsWith("message/rfc822");
        sb.append("Content-Type: ").append(a.mimeType).append("; name=").append(filenameParam(a.name)).append("\r\n");
        sb.append("Content-Transfer-Encoding: ").append(message ? "7bit" : "base64").append("\r\n");
        sb.append("Content-Disposition: ").append(inline ? "inline" : "attachment").append("; filename=").append(filenameParam(a.name)).append("\r\n");
        if (inline && !a.cid.isEmpty()) sb.append("Content-ID: <").append(a.cid).append(">\r\n");
        if (message) {
            String raw = new String(a.data, StandardCharsets.UTF_8);
            sb.append("\r\n").append(raw).append(raw.endsWith("\r\n") ? "" : "\r\n");
        } else {
            sb.append("\r\n").append(base64Lines(a.data));
        }
    }

    static String build(MailStore.Mail m, String baseUrl) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : headers(m).entrySet()) {
            sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
        String body = "Content-Type: text/html; charset=UTF-8\r\nContent-Transfer-Encoding: base64\r\n\r\n"
                + base64Lines(m.contents.getBytes(StandardCharsets.UTF_8));
        if (m.attachments.isEmpty() && m.inlines.isEmpty()) {
            sb.append(body);
            return sb.toString();
        }
        String mixed = "=_mixed_" + m.id;
        String related = "=_related_" + m.id;
        sb.append("Content-Type: multipart/mixed; boundary=\"").append(mixed).append("\"\r\n\r\n");
        sb.append("--").append(mixed).append("\r\n");
        if (m.inlines.isEmpty()) {
            sb.append(body);
        } else {
            sb.append("Content-Type: multipart/related; boundary=\"").append(related).append("\"\r\n\r\n");
            sb.append("--").append(related).append("\r\n").append(body);
            for (MailStore.Attachment a : m.inlines) {
                sb.append("--").append(related).append("\r\n");
                part(sb, a, true);
            }
            sb.append("--").append(related).append("--\r\n");
        }
        for (MailStore.Attachment a : m.attachments) {
            sb.append("--").append(mixed).append("\r\n");
            part(sb, a, false);
        }
        sb.append("--").append(mixed).append("--\r\n");
        return sb.toString();
    }
}
