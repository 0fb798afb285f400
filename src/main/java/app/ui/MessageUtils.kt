/*
 * Gathers helpers for mail messages: Jsoup-based body processing that strips active content,
 * reduces a body to plain text, renames embedded frame tags and points inline image sources at
 * cached attachment paths, along with signature building, mail data directory paths, address
 * parsing into bubble items and token generation. The methods are independent of one another and
 * keep no mutable state of their own. replaceInlineImageSources also fills the caller's
 * real_attachments list as a second output.
 */
package app.ui

import android.content.Context
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import app.attachment.Attachment
import app.folder.AppUtils
import app.folder.MailTextUtils
import app.filter2.getBody
import app.util3.MailUtils
import java.io.File
import java.io.IOException
import java.io.StringWriter
import java.io.UncheckedIOException
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlin.math.floor
import net.daum.android.mail.R
import net.daum.android.mail.addressbook.model.BubbleAddressItem
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import javax.mail.internet.InternetAddress
import net.daum.android.mail.MailApplication
import org.apache.commons.lang.StringEscapeUtils
import org.jsoup.Jsoup
import org.jsoup.safety.Safelist

object MessageUtils {
    val defaultFlag = 0

    init {
        Pattern.compile("href=[\"\\|']{1}.*?['\\|\"]{1}")
        Pattern.compile("src=[\"\\|']{1}.*?['\\|\"]{1}")
        Pattern.compile("url\\(\\s*.*?\\s*\\)")
    }

    fun containsImage(html: String): Boolean {
        // Only the all-lowercase and all-uppercase spellings of the tag are detected.
        return html.contains("<img") || html.contains("<IMG")
    }

    fun removeEmbeddedFrames(html: String): String {
        var result = html
        // Every "<iframe" or "<embed" is replaced by the tag name of the first match, which drops
        // the '<'. For example, "<iframe src=a>" becomes "iframe src=a>". Closing tags get the
        // same treatment using the first closing match.
        val p = Pattern.compile("<(iframe|embed)")
        var m: Matcher
        m = p.matcher(result)
        if (m.find()) {
            val firstTag = m.group(1)
            result = m.replaceAll("" + firstTag)
            val endPattern = Pattern.compile("</(iframe|embed)")
            val endMatcher = endPattern.matcher(result)
            if (endMatcher.find()) {
                val lastTag = endMatcher.group(1)
                result = endMatcher.replaceAll("" + lastTag)
            }
        }
        return result
    }

    fun generateCinnamonToken(): String {
        val cinnamonTokenB = StringBuilder()
        val cinnamonTokenT = StringBuilder()
        val possible = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        // Draws 16 characters from the 62-symbol alphabet, where floor(random * 62) always falls
        // in 0..61, and then appends "@cinnamon".
        for (i in 0..15) cinnamonTokenT.append(possible[floor(Math.random() * possible.length).toInt()])
        return cinnamonTokenB.append(cinnamonTokenT.toString()).append("@cinnamon").toString()
    }

    fun buildSignature(context: Context, account: Account?): SpannableStringBuilder {
        val sb = SpannableStringBuilder()
        val nus = NoUnderlineSpan()
        if (account != null && account.settings.isEnableSign) {
            // Five blank lines separate the signature from the body above it.
            sb.append("\n\n\n\n\n")
            if (account.settings.useCustomSign()) {
                sb.append(account.settings.sign)
            } else {
                val sign = context.resources.getString(R.string.setting_sign_default_template, AppInfo.appInfo.signUrl + "?via=mail_sign")
                val defaultSign = AppUtils.fromHtml(sign)
                sb.append(defaultSign)
                // 밑줄 제거 구간
                var start = 5
                var end = 13
                if (!AppUtils.isKoreanLocale()) {
                    start = 15
                    end = sb.length
                }
                sb.setSpan(nus, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } else {
            sb.append("")
        }
        return sb
    }

    fun getExternalMailDataDir(id: Long): String {
        // Gives "<cache dir>/maildata/<id>". The internal variant uses filesDir as its base in the
        // same way, so id 42 maps to ".../maildata/42" under either base.
        val p = "${AppUtils.getCacheDirectory()}"
        val sep = File.separator
        return "$p${sep}maildata$sep$id"
    }

    fun getInternalMailDataDir(context: Context, id: Long): String {
        val p = "${context.filesDir}"
        val sep = File.separator
        return "$p${sep}maildata$sep$id"
    }

    fun toIdArray(list: List<SMessage>): LongArray {
        val ids = ArrayList<Long>()
        for (m in list) ids.add(m.id)
        return ids.toLongArray()
    }

    fun loadMessageBody(message: SMessage): String? {
        return AppUtils.callOrNull { getBody(MailApplication.getInstance(), message, false) } as String?
    }

    fun hasPendingAttachment(context: Context, attachments: ArrayList<Attachment>): Boolean {
        for (a in attachments)
            // Returns true at the first inline, previewable attachment that is not yet complete.
            if (!AppUtils.isAttachmentComplete(context, a) && a.isInline && a.isPreviewable)
                return true
        return false
    }

    fun parseBubbleAddresses(to: String): ArrayList<BubbleAddressItem> {
        val addresses = ArrayList<BubbleAddressItem>()
        try {
            // A parse or decode failure stops the loop, and the addresses added before it are
            // still returned.
            val ress = InternetAddress.parse(to, false)
            for (res in ress) {
                val decoded = MailTextUtils.urlDecodeIfEncoded(res.personal)
                val t = try {
                    val writer = StringWriter(decoded.length)
                    StringEscapeUtils.unescapeHtml(writer, decoded)
                    writer.toString()
                } catch (e: IOException) {
                    throw UncheckedIOException(e)
                }
                val p = res.address
                addresses.add(BubbleAddressItem(t, p))
            }
        } catch (e: Exception) {
            Logger2.error("MessageUtils", "makeBubbleAddressItem", e)
        }
        return addresses
    }

    /**
     * Neutralises active content of a mail body: iframe/embed are renamed to x-iframe/x-embed,
     * scripts are removed, and on* handlers and javascript: attribute values are dropped (control
     * characters and spaces are ignored when the value is checked). The rest is kept as written.
     */
    fun removeBadTagBody(text: String): String {
        val doc = Jsoup.parse(text)
        doc.outputSettings().prettyPrint(false)
        // Frames are renamed rather than removed, so their content stays in the document but the
        // tags no longer match iframe or embed.
        for (element in doc.select("iframe, embed")) {
            element.tagName("x-" + element.tagName().lowercase(Locale.ENGLISH))
        }
        doc.select("script").remove()
        for (element in doc.allElements) {
            val removeKeys = ArrayList<String>()
            for (attribute in element.attributes()) {
                val key = attribute.key.lowercase(Locale.ENGLISH)
                // Characters 0x00 to 0x20 are stripped before the check, so a value such as "java
                // script:" with a space or tab still counts as "javascript:".
                val value = attribute.value.replace(Regex("[\\x00-\\x20]"), "").lowercase(Locale.ENGLISH)
                if (key.startsWith("on") || value.startsWith("javascript:")) {
                    // Keys are collected first and removed afterwards, so the attribute list is
                    // not changed while it is being iterated.
                    removeKeys.add(attribute.key)
                }
            }
            for (key in removeKeys) {
                element.removeAttr(key)
            }
        }
        return doc.toString()
    }

    fun cleanHtmlBody(html: String): String {
        // 256 * 2 * 1024 = 524288 characters. Longer bodies skip Jsoup and are only compacted.
        val RIDICULOUS_SIZE_512K = 256 * 2 * 1024
        if (html.length > RIDICULOUS_SIZE_512K) {
            return MailTextUtils.compactText(html)
        }
        var fixed = ""
        try {
            // An empty Safelist allows no tags, so only the text content survives. If cleaning
            // fails, fixed stays empty.
            fixed = Jsoup.clean(html, Safelist()).toString()
        } catch (e: Exception) {
            // 정제에 실패하면 빈 본문을 사용함
        }
        return MailTextUtils.compactText(fixed)
    }

    fun replaceInlineImageSources(context: Context, html: String, attachments: ArrayList<Attachment>, real_attachments: ArrayList<Attachment>): String {
        var hackedHtml = html
        // The caller's list is cleared first, so it ends up holding only the attachments found in
        // this call.
        real_attachments.clear()
        for (a in attachments) {
            if (!a.isAttachment) {
                val dir = a.relativeDir
                val cacheId = a.contentId
                // The check runs on the original html, while the Jsoup branch reparses the partly
                // rewritten hackedHtml once for each inline attachment.
                if (html.contains("@cinnamon")) {
                    val doc = Jsoup.parse(hackedHtml)
                    val imgs = doc.getElementsByTag("img")
                    if (imgs.size > 0) {
                        for (element in imgs) {
                            val src = element.attr("src")
                            if (!TextUtils.isEmpty(src)){
                                val uri = Uri.parse(src)
                                val crns = uri.toString()
                                if (!crns.contains("@cinnamon")) continue
                                val path = a.relativeDir
                                // A src is rewritten only when it equals the content id exactly.
                                // Any img whose src contains "@cinnamon" still adds the current
                                // attachment to real_attachments, once only.
                                if (crns == "$cacheId") {
                                    element.attr("src", "http://mailapp.example/internal_cache/$path")
                                }
                                if (!real_attachments.contains(a)) {
                                    Logger2.debug("MessageUtils", "[getRealPathAndCinnamonFilePath]  add : " + a.filename)
                                    real_attachments.add(a)
                                }
                            }
                        }
                    }
                    hackedHtml = doc.outerHtml()
                } else {
                    // The content id is quoted so that it matches literally, and every occurrence
                    // is replaced by the attachment's cache path.
                    val istr = Pattern.quote("$cacheId")
                    val pattern = Pattern.compile(istr)
                    val matcher = pattern.matcher(hackedHtml)
                    if (matcher.find()) {
                        AppUtils.isAttachmentComplete(context, a)
                        hackedHtml = matcher.replaceAll("http://mailapp.example/internal_cache/$dir")
                    }
                }
            }
        }
        return hackedHtml
    }
}
