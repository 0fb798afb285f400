/*
 * Scans a message's HTML for large-file download links and records each one as a BigAttachment
 * keyed by its download URL. It runs as a thread. The constructor empties the caller's map. run
 * then handles the older link format, where the file name sits in the anchor's first child, and
 * then calls parseAttachmentLinks for the newer formats. Unless a parsed Document was passed in,
 * Jsoup parses the HTML only after a raw substring check finds a known host pattern.
 */
package net.daum.android.solmail.activity.read.module;

import android.text.TextUtils;

import java.util.HashMap;

import net.daum.android.solmail.activity.read.attachment.BigAttachment;
import net.daum.android.solmail.util.FileUtils;
import net.daum.android.solmail.util.LogUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * <pre>
 *  parse large file link 
 * </pre>
 */
public class ParseBigAttachment extends Thread {

    /**
     * The caller's map, filled in place. Keys are download URLs, so a link that appears twice
     * gives one entry, and the later anchor's data wins.
     */
    HashMap<String, BigAttachment> attachments;

    Document document;
    String html;

    public ParseBigAttachment(String html, HashMap<String, BigAttachment> attachments, Document doc) {
        this.document = doc;
        this.html = new String(html);
        this.attachments = attachments;
        // Clearing happens before the thread starts, so the caller's map only ever holds results
        // for this message.
        attachments.clear();
    }

    @Override
    public void run() {

        long size = 0;
        // A cheap substring test on the raw HTML lets ordinary messages skip both the Jsoup parse
        // and the anchor walk.
        if (html.indexOf("bigmail.mail.daum.net/Mail-bin") != -1 || html.indexOf("download.bigmail.daum.net/Mail-bin") != -1) {

            if (document == null)
                document = Jsoup.parse(html);
            Elements links = document.select("a");

            for (Element bigFile : links) {
                String url = bigFile.attr("href");
                
                // Anchors without child elements are skipped, because the file name is taken from
                // the first child's own text.
                if(bigFile.children().size() > 0) {
                    String name = bigFile.child(0).ownText();

                    // The href and the name must both be non-empty, and the href must point at one
                    // of the two older download paths.
                    if (!TextUtils.isEmpty(url) && (url.contains("bigmail.mail.daum.net/Mail-bin") 
                            || url.contains("download.bigmail.daum.net/Mail-bin")) && !TextUtils.isEmpty(name)) {
                        LogUtils.v("ParseBigAttachment", "bigFile:" + bigFile);

                        BigAttachment bigAttach = new BigAttachment();
                        bigAttach.setDownloadUrl(url);
                        bigAttach.setName(name);

                        // The size label is a sibling span of the anchor. When several spans have
                        // text, the last one wins.
                        Elements spans = bigFile.siblingElements();
                        for (Element span : spans) {
                            LogUtils.v("ParseBigAttachment", "sibling:" + span.toString());
                            if (span.tagName().equals("span") && !TextUtils.isEmpty(span.ownText())) {
                                size = FileUtils.getBytes(span.ownText());
                                bigAttach.setSize(size);
                            }
                        }

                        LogUtils.d("ParseBigAttachment", "bigAttach:" + bigAttach);
                        attachments.put(bigAttach.getDownloadUrl(), bigAttach);
                    }
                }
            }
        }
        // This runs even when the older format was absent, so links of both formats in one message
        // end up in the same map.
        parseAttachmentLinks();
    }
    
    private void parseAttachmentLinks() {
        long size = 0;
        // Any of the four host patterns triggers the anchor walk, and each anchor is then routed
        // to one of three branches by its own href.
        if (html.contains("attach.mail.daum.net/bigfile")
                || html.contains("beta-bow.daumkakao.io:8084/bigfile")
                || html.contains("bigfile.mail.naver.com/bigfileupload")
                || html.contains("bigmail2.nate.com/download/")) {
            if (document == null)
                document = Jsoup.parse(html);
            Elements links = document.select("a");
            for (Element bigFile : links) {
                String url = bigFile.attr("href");
                // Unlike the older format, the name is the anchor's own text, so an anchor whose
                // text lives only in child elements is skipped.
                String name = bigFile.ownText();
                if (!TextUtils.isEmpty(url) && (url.contains("attach.mail.daum.net/bigfile") || url.contains("beta-bow.daumkakao.io:8084/bigfile")) && !TextUtils.isEmpty(name)) {
                    LogUtils.v("ParseBigAttachment", "bigFile:" + bigFile);
                    BigAttachment bigAttach = new BigAttachment();
                    bigAttach.setDownloadUrl(url);
                    bigAttach.setName(name);
                    Elements spans = bigFile.siblingElements();
                    for (Element span : spans) {
                        LogUtils.v("ParseBigAttachment", "sibling:" + span.toString());
                        if (span.tagName().equals("span") && !TextUtils.isEmpty(span.ownText())) {
                            size = FileUtils.getBytes(span.ownText());
                            bigAttach.setSize(size);
                        }
                    }
                    LogUtils.d("ParseBigAttachment", "bigAttach:" + bigAttach);
                    attachments.put(bigAttach.getDownloadUrl(), bigAttach);
                } else if (!TextUtils.isEmpty(url) && url.contains("bigfile.mail.naver.com/bigfileupload") && !TextUtils.isEmpty(name)) {
                    String title = bigFile.attr("title");
                    BigAttachment bigAttach = new BigAttachment();
                    bigAttach.setDownloadUrl(url);
                    bigAttach.setName(title);
                    Elements spans = bigFile.children();
                    for (Element span : spans) {
                        LogUtils.v("ParseBigAttachment", "sibling:" + span.toString());
                        if (span.tagName().equals("span") && !TextUtils.isEmpty(span.ownText())) {
                            size = FileUtils.getBytes(span.ownText());
                            bigAttach.setSize(size);
                        }
                    }
                    attachments.put(bigAttach.getDownloadUrl(), bigAttach);
                } else if (!TextUtils.isEmpty(url) && url.contains("bigmail2.nate.com/download/") && !TextUtils.isEmpty(name)) {
                    BigAttachment bigAttach = new BigAttachment();
                    bigAttach.setDownloadUrl(url);
                    bigAttach.setName("");
                    bigAttach.setSize(0L);
                    attachments.put(bigAttach.getDownloadUrl(), bigAttach);
                }
            }
        }
    }
}
