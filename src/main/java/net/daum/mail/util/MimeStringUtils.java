/*
 * Static helpers for mail text: stripping HTML to text, turning plain text into escaped HTML with
 * line breaks, reading a stream as UTF-8 text, and joining addresses into one Unicode string. Each
 * method is independent and holds no state.
 */
package net.daum.mail.util;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.InternetAddress;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;

public class MimeStringUtils {

    public static String cleanHtml(String html) {

        try {
            // Safelist.none() drops every tag and keeps only text; on failure the input is
            // returned unchanged.
            html = Jsoup.clean(html, Safelist.none());
        } catch (Exception e) {}

        return html;
    }

    public static String plainToHtml(String plain) {

        if(StringUtils.isEmpty(plain)) return plain;

        // Escaping runs before the replace, so the inserted <br> tags stay as markup; "a<b\r\nc"
        // becomes "a&lt;b<br>c", and the CRLF alternative keeps a Windows line ending to one
        // break.
        return StringEscapeUtils.escapeHtml(plain).replaceAll("(\r\n|\n)", "<br>");
    }

    public static String getStringFromInputStream(InputStream is) {

        String content = null;

        // Any read or decoding failure makes this return null instead of throwing.
        try {

            StringWriter stringWriter = new StringWriter();
            IOUtils.copy(is, stringWriter, "UTF-8");

            content = stringWriter.toString();
        } catch (Exception e) {}

        return content;
    }

    public static String addressesToUnicodeString(InternetAddress[] addresses) {

        List<String> list = new ArrayList<String>();

        for(InternetAddress address : addresses) {
            list.add(address.toUnicodeString());
        }

        // Joined with a bare comma and no space, so two addresses give "x@a,y@b".
        return StringUtils.join(list.toArray(), ",");
    }
}
