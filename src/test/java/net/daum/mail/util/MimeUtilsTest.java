/*
 * Checks MimeUtils.getFileName on JavaMail parts. A Content-Disposition filename made of two
 * adjacent encoded words must come back as one joined name. The Content-Type name parameter is
 * used when there is no filename, and NONAME is returned when neither is present.
 */
package net.daum.mail.util;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import javax.mail.internet.MimeBodyPart;
import org.junit.Test;

/** Attachments: the name a mail part is shown and saved under. */
public class MimeUtilsTest {

    /**
     * Builds one RFC 2047 Base64 encoded word from the text's UTF-8 bytes; for example "ab"
     * becomes =?UTF-8?B?YWI=?=.
     */
    private static String encodedWord(String text) {
        return "=?UTF-8?B?" + Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)) + "?=";
    }

    @Test
    public void backToBackEncodedWordsDecodeToTheWholeName() throws Exception {
        MimeBodyPart part = new MimeBodyPart();
        part.setHeader("Content-Type", "application/pdf");
        part.setHeader("Content-Disposition", "attachment; filename=\"" + encodedWord("견적서_") + encodedWord("2026.pdf") + "\"");

        assertEquals("견적서_2026.pdf", MimeUtils.getFileName(part));
    }

    @Test
    public void nameParameterIsTheFallbackAndNonameTheLastResort() throws Exception {
        MimeBodyPart named = new MimeBodyPart();
        named.setHeader("Content-Type", "image/png; name=\"photo.png\"");
        MimeBodyPart unnamed = new MimeBodyPart();
        unnamed.setHeader("Content-Type", "application/octet-stream");

        assertEquals("photo.png", MimeUtils.getFileName(named));
        assertEquals("NONAME", MimeUtils.getFileName(unnamed));
    }
}
