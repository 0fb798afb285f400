/*
 * Text helpers for mail display and composition: shortening names, picking the first address or
 * name from an address list, masking counts, building Spanned text from HTML templates, flattening
 * an Editable into a simple HTML body, checking that text stays within set character ranges, and
 * normalizing Korean text. normalizeHangul splits each precomposed Hangul syllable into jamo with
 * JAMO_TABLES, then splits compound jamo through JAMO_COMPOSITION_MAP. The address helpers go
 * through parseAddresses, which returns an empty array instead of throwing.
 */
package app.ui;

import app.folder.AppUtils;
import app.folder.MailTextUtils;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.SuggestionSpan;
import android.text.style.UnderlineSpan;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingFormatArgumentException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Mail String 관련 Utils Class
 */
public abstract class MailStringUtils {

    /**
     * Initial, medial and final jamo in Unicode composition order, with 19, 21 and 28 entries;
     * index 0 of the finals is a space meaning no final consonant.
     */
    public static final String[] JAMO_TABLES = {
            "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ", "ㅏㅐㅑㅒㅓㅔㅕㅖㅗㅘㅙㅚㅛㅜㅝㅞㅟㅠㅡㅢㅣ",
            " ㄱㄲㄳㄴㄵㄶㄷㄹㄺㄻㄼㄽㄾㄿㅀㅁㅂㅄㅅㅆㅇㅈㅊㅋㅌㅍㅎ"
    };
    public static final JamoCompositionMap JAMO_COMPOSITION_MAP;

    static {
        // Maps each compound vowel or final to the two simple jamo it is written with, applied by
        // normalizeHangul after the table lookup.
        JamoCompositionMap map = new JamoCompositionMap();
        map.put("ㅘ", "ㅗㅏ");
        map.put("ㅙ", "ㅗㅐ");
        map.put("ㅚ", "ㅗㅣ");
        map.put("ㅝ", "ㅜㅓ");
        map.put("ㅞ", "ㅜㅔ");
        map.put("ㅟ", "ㅜㅣ");
        map.put("ㅢ", "ㅡㅣ");
        map.put("ㄳ", "ㄱㅅ");
        map.put("ㄵ", "ㄴㅈ");
        map.put("ㄶ", "ㄴㅎ");
        map.put("ㄺ", "ㄹㄱ");
        map.put("ㄻ", "ㄹㅁ");
        map.put("ㄼ", "ㄹㅂ");
        map.put("ㄽ", "ㄹㅅ");
        map.put("ㄾ", "ㄹㅌ");
        map.put("ㄿ", "ㄹㅍ");
        map.put("ㅀ", "ㄹㅎ");
        map.put("ㅄ", "ㅂㅅ");
        JAMO_COMPOSITION_MAP = map;
    }

    /**
     * Black Ellipsize to String (ellipsize with '..')
     * 
     * @param maxCharLength
     * @param name
     *            String
     * @return String Ellipsized String.
     */
    public static String ellipsize(int maxCharLength, String name) {
        // Blank names pass through; longer names keep maxCharLength characters plus "..", so (3,
        // "abcdef") gives "abc.." of length 5.
        if (!isBlank(name) && name.length() > maxCharLength) {
            name = name.substring(0, maxCharLength) + "..";
        }

        return name;
    }

    /**
     * Returns the raw input when nothing parses or when the first entry's address is blank.
     */
    public static String getFirstAddress(String address) {
        javax.mail.internet.InternetAddress[] parsed = MailStringUtils.parseAddresses(address);
        if (parsed.length > 0 && !isBlank(parsed[0].getAddress())) {
            return parsed[0].getAddress();
        }
        return address;
    }

    public static String getFirstName(String address) {
        javax.mail.internet.InternetAddress[] parsed = MailStringUtils.parseAddresses(address);
        if (parsed.length > 0) {
            // Prefers the personal name when it is non-empty, else the address of the first entry. When nothing
            // parses, the input is returned unchanged.
            if(!TextUtils.isEmpty(parsed[0].getPersonal())){
                return (parsed[0].getPersonal());
            }
            else{
                address =  parsed[0].getAddress();
            }
        }
        return address;
    }

    public static String joinAddresses(javax.mail.internet.InternetAddress[] addresses) {
        List<String> output = new ArrayList<String>();
        for (javax.mail.internet.InternetAddress address : addresses) {
            // toUnicodeString keeps non-ASCII personal names readable; entries are joined with a
            // bare comma, and an empty array gives an empty string.
            output.add(address.toUnicodeString());
        }
        return android.text.TextUtils.join(",", output.toArray());
    }

    public static String maskNumber(int number) {
        return maskLeadingChars(String.valueOf(number), 2);
    }

    public static String maskLeadingChars(String number, int maskingCount) {
        if (number.length() > maskingCount) {
            // Each of the first maskingCount characters becomes 9 and the rest is dropped:
            // maskNumber(12345) gives "99+", while maskNumber(7) stays "7".
            String mask = number.substring(0, maskingCount).replaceAll("(.)", "9");
            return mask + "+";
        } else {
            return number;
        }
    }

    /**
     * 주어진 템플릿 리소스에 제공되는 파라미터를 첨부하여 마크업 파싱된 최종 텍스트를 얻어옵니다.
     * 
     * @param context the context
     * @param textId 대상 TextResource
     * @param params 템플릿에 넣을 값
     * @return Spanned
     */
    public static Spanned getTemplateSpanned(Context context, int textId, Object... params) {
        return formatHtml(context.getResources().getString(textId), params);
    }

    public static Spanned formatHtml(String format, Object... values) {
        // String arguments get < and > escaped so they cannot add markup to the template; & is
        // left alone, and the escaped strings are written back into the caller's varargs array.
        if (values.length > 0) {
            for (int index = 0, len = values.length; index < len; index++) {
                if (values[index] instanceof String) {
                    String value = (String) values[index];
                    if (value.contains("<") || value.contains(">")) {
                        value = value.replaceAll("<", "&lt;");
                        value = value.replaceAll(">", "&gt;");
                        values[index] = value;
                    }
                }
            }

            try {
                return AppUtils.fromHtml(MailTextUtils.formatWithLocale(format, values));
            } catch (MissingFormatArgumentException mfae) {
                // A format that asks for more arguments than given falls back to the raw template,
                // with its placeholders left unformatted.
                Logger2.writeCrashReport("SStringUtils", "getTemplateMessage=" + values.toString(), mfae);
                return AppUtils.fromHtml(format);
            }
        }
        // With no arguments the template is parsed as HTML without formatting, so format
        // specifiers stay literal.
        return AppUtils.fromHtml(format);
    }

    public static boolean isBlank(String str) {
        // trim drops every character at or below U+0020, so whitespace-only and control-only
        // strings count as blank.
        return str == null || str.trim().equals("");
    }

    /**
     * Editable() 객체에서 HTML 형식 텍스트를 추출한다.
     * 
     * @param editable 문자열을 추출할 대상
     * @return 추출된 문자열
     */
    public static String toHtmlBody(Editable editable) {
        // 남겨진 Editable Spans을 제거한다.
        try {
            // Suggestion and underline spans are stripped from the Editable itself before
            // conversion, so underlines, including any the user added, never reach the HTML and
            // the caller's text loses these spans.
            SuggestionSpan[] suggestionSpans = editable.getSpans(0, editable.length(), SuggestionSpan.class);
            for (SuggestionSpan span : suggestionSpans) {
                editable.removeSpan(span);
            }

            UnderlineSpan[] underlineSpans = editable.getSpans(0, editable.length(), UnderlineSpan.class);
            for (UnderlineSpan span : underlineSpans) {
                editable.removeSpan(span);
            }
        } catch (Throwable t) {
            // span 제거 실패는 무시한다.
        }

        String html = Html.toHtml(editable);

        // html text body 규격 정의 (p 태그로 감싸져 설정, 뒤에 빈 줄 추가)
        final Pattern pattern = Pattern.compile("<p.*?>(.*?)</p>", Pattern.DOTALL);
        final Matcher matcher = pattern.matcher(html);
        final int size = 2;
        final String newline = "\n";
        final StringBuilder builder = new StringBuilder("<p>");
        // Each paragraph body is appended followed by two <br> and a newline, all inside one <p>:
        // "<p>a</p><p>b</p>" becomes "<p>a<br><br>", newline, "b<br><br>", newline, "</p>"; text
        // outside p tags is dropped and an empty editable gives "<p></p>".
        while (matcher.find()) {
            builder.append(matcher.group(1));
            for (int i = 0; i < size; i++) {
                builder.append("<br>");
            }
            builder.append(newline);
        }
        builder.append("</p>");
        html = builder.toString();
        return html;
    }

    public static boolean isEncodingValid(String value) {

        if(value == null || value.trim().length() == 0 ) {
            Logger2.error("SStringUtils", "from Envelop error nil");
            return false;
        }

        char ch;
        boolean ret = true;
        for (int i = 0; i < value.length(); i++) {
            ch = value.charAt(i);

            // 7bit 일반 키입력인 경우 코드값은 20~7E
            if ((ch >= 0x0020 && ch <= 0x007E) ||
                    (ch >= 0x20A0 && ch <= 0x20BE) || //!< 화폐기호 특수문자
                    (ch >= 0x2010 && ch <= 0x2027) || //!< 일반문장부호
                    (ch >= 0x2701 && ch <= 0x27BF) ||
                    // 한글 : 자모(ㄱ ~ ㅎ, ㅏ ~ ㅣ), 완성형(가 ~ 힣)
                    (ch >= 0x3131 && ch <= 0x314E) ||
                    (ch >= 0x314f && ch <= 0x3163) ||
                    (ch >= 0xac00 && ch <= 0xd7a3)) {
                continue;
            } else {
                Logger2.verbose("SStringUtils", "[EncodingErrorDetect] detected:"+ch+" "+Integer.toHexString(ch));
                ret = false;
                break;
            }
        }
        return ret;
    }

    public static String normalizeNfc(String input) {
        // NFC composes decomposed sequences, such as the conjoining jamo U+1112 U+1161 U+11AB into
        // 한; input already in NFC is returned as is.
        if (FileUtils.isPrintableAscii(input) || Normalizer.isNormalized(input, Normalizer.Form.NFC)) {
            return input;
        }
        return Normalizer.normalize(input, Normalizer.Form.NFC);

    }

    public static String normalizeHangul(String input) {
        try {
            ArrayList resultString = new ArrayList();
                // Input is trimmed first; a null input throws here and is caught, so the result is
                // an empty string.
                input = input.trim();
                int endPos = input.length();

                for (int pos = 0; pos < endPos; ++pos) {
                    int charValue = input.charAt(pos);
                    // Syllables are numbered from 가 as (initial × 21 + medial) × 28 + final, and
                    // 588 = 21 × 28; for 한 the offset is 10588, giving initial 18 (ㅎ), medial 0
                    // (ㅏ) and final 4 (ㄴ).
                    int firstCode = charValue - '가';
                    int middleRefer = firstCode % 588;
                    // Characters below '가' or above '힣' are copied through unchanged.
                    if (firstCode < 0 || middleRefer < 0 || charValue > '힣') {
                        resultString.add(String.valueOf((char) charValue));
                    } else {
                        Integer[] jamo = new Integer[]{Integer.valueOf(firstCode / 588), Integer.valueOf(middleRefer / 28), Integer
                            .valueOf(middleRefer % 28)};
                        ArrayList splited = new ArrayList();
                        int jamoLen = jamo.length;

                        int nextChar;
                        for (nextChar = 0; nextChar < jamoLen; ++nextChar) {
                            splited.add(String.valueOf(JAMO_TABLES[nextChar].charAt(jamo[nextChar].intValue())));
                        }

                        for (nextChar = 0; nextChar < jamoLen; ++nextChar) {
                            // Compound jamo become their two parts, so 값 (ㄱ, ㅏ, ㅄ) ends up as
                            // ㄱㅏㅂㅅ.
                            String glyph = (String) JAMO_COMPOSITION_MAP.get(splited.get(nextChar));
                            if (glyph != null) {
                                splited.set(nextChar, glyph);
                            }
                        }

                        if (charValue > 12592 && charValue < 55204) {
                            String splitedStr = TextUtils.join("", splited.toArray());
                            if (!splitedStr.isEmpty()) {
                                // trim removes the trailing space that a syllable with no final
                                // produces, so 가 becomes ㄱㅏ.
                                resultString.add(splitedStr.trim());
                            } else {
                                splited.set(0, String.valueOf(JAMO_TABLES[0].charAt(JAMO_TABLES[0].indexOf(String.valueOf((char) charValue)))));
                            }
                        } else {
                            resultString.add(String.valueOf((char) charValue));
                        }
                    }
                }

            return android.text.TextUtils.join("", resultString.toArray());
        } catch (Exception e) {

            return "";
        }
    }

    /*
     * 주소 파싱시 빈주소등과 같은 notation 에 의해 Exception이 발생할 수 있다.
     *
     */
    public static javax.mail.internet.InternetAddress[] parseAddresses(String addressList) {
        javax.mail.internet.InternetAddress[] result;

        try {
            if (!TextUtils.isEmpty(addressList)) {
                // Passing false for strict makes the JavaMail parser lenient about the address
                // syntax it accepts.
                result = javax.mail.internet.InternetAddress.parse(addressList, false);
            } else {
                result = new javax.mail.internet.InternetAddress[0];
            }
        } catch (Exception e) {
            // Any parse failure is logged and turned into an empty array, so callers never get
            // null or an exception from here.
            Logger2.warn("SStringUtils", "parse address fail address="+addressList);
            result = new javax.mail.internet.InternetAddress[0];
        }
        return result;
    }

    public static javax.mail.internet.InternetAddress parseFirstAddress(String addressList) throws javax.mail.internet.AddressException {
        javax.mail.internet.InternetAddress[] parsed = parseAddresses(addressList);

        if (parsed.length == 0) {
            // Empty input and parse failures both end here with an AddressException that carries
            // no message.
            throw new javax.mail.internet.AddressException();
        }
        return parsed[0];
    }
}
