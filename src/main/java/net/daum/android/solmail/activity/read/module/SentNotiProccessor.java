/*
 * Handles read-receipt URLs embedded in a message. While the WebView renders, matching requests
 * are answered locally with a transparent image. processSentNotiTag collects matching image
 * sources so that callSentNoti can request each one later on a background pool. Both paths use
 * hasSentNotiUrl as their matcher.
 */
package net.daum.android.solmail.activity.read.module;

import android.webkit.WebResourceResponse;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.env.MailProperties;
import net.daum.android.solmail.http.HttpClientFactory;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SentNotiProccessor {

    /**
     * Copy-on-write, so the loop in callSentNoti iterates over a snapshot.
     */
    CopyOnWriteArrayList<String> list = new CopyOnWriteArrayList<String>();
    
    public static WebResourceResponse processSentNotiInterceptRequest(String loadUrl) {
        // Stays null for non-matching URLs, which lets the WebView load them normally.
        WebResourceResponse res = null;
        if(hasSentNotiUrl(loadUrl)) {
            // Used if the asset cannot be opened: an empty response with no stream, which still
            // stands in for the real request.
            res = new WebResourceResponse("", "", null);
            LogUtils.v("SentNotiProccessor", "[read][sentnoti] processSentNotiInterceptRequest sent url skipped url:"+loadUrl);
            try {
                res = new WebResourceResponse("image/png", "", MailApplication.getInstance().getAssets().open("transparent_1x1.png"));
            } catch (IOException e) {
                LogUtils.exception("SentNotiProccessor", e.getMessage(), e);
            }
        }
        return res;
    }
    
    public static boolean hasSentNotiUrl(String url) {
        boolean hasSendUrl = false;
        // sentnoti url
        Pattern pattern = Pattern.compile("(http://(inhouse-)*confirm\\.mail\\.daum\\.net/*)");
        // Matches http confirm hosts with any number of "inhouse-" prefixes. find searches
        // anywhere, so the URL may sit inside a longer string.
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            hasSendUrl = true;
        }
        pattern = Pattern.compile("(https://(inhouse-)*confirm\\.mail\\.daum\\.net/*)");
        matcher = pattern.matcher(url);
        if (matcher.find()) {
            hasSendUrl = true;
        }
        // Also flags hosts starting with "wwl" under either domain on port 4280.
        pattern = Pattern.compile("(http://wwl.*\\.(hanmail|daum)\\.net:4280/[^\"]*)");
        matcher = pattern.matcher(url);
        if (matcher.find()) {
            hasSendUrl = true;
        }
        
        // Runs the same check against the confirm domain configured in MailProperties, with and
        // without the prefix, for both schemes.
        if (url != null
                && (url.contains("http://" + MailProperties.getConfirmMailDomain() + "/") || url
                        .contains("http://inhouse-" + MailProperties.getConfirmMailDomain() + "/"))) {
            hasSendUrl = true;
        }
        if (url != null
                && (url.contains("https://" + MailProperties.getConfirmMailDomain() + "/") || url
                        .contains("https://inhouse-" + MailProperties.getConfirmMailDomain() + "/"))) {
            hasSendUrl = true;
        }
        return hasSendUrl;
    }
    
    public boolean hasSentNoti() {
        return list.size() > 0;
    }
    
    public void processSentNotiTag(Elements imgElements) {
        // check SEND Noti
        for (Element img : imgElements) {
            String src = img.attr("src");
            if (hasSentNotiUrl(src)) {
                LogUtils.v("SentNotiProccessor", "[read][sentnoti] add:" + src);
                // Duplicates are kept, so an image source repeated in a message gets one request
                // per occurrence.
                list.add(src);
            }
        }        
    }
    
    public void callSentNoti() {
        if(hasSentNoti()) {
            for(String url : list) {
               // Each URL gets its own pool task, and the list is then emptied so a later call
               // does not repeat them.
               MailThreadPool.getPool().execute(new SentNotiTask(url));
            }
            list.clear();
        }
    }
    
    final class SentNotiTask implements Runnable {

        String url;
        public SentNotiTask(String url) {
            this.url = url;
        }
        
        @Override
        public final void run() {
            OkHttpClient client = HttpClientFactory.createOkHttp(true, false);
            Request get;
            Response res = null;
            try {
                LogUtils.i("SentNotiProccessor", "[read][sentnoti] callSentNoti url:" + url);
                String url2 = url;
                if (!url2.startsWith("http") && url2.contains("http")) {
                    url2 = url2.substring(url2.indexOf("http"));
                }
                get = new Request.Builder().url(url2).get().build();
                res = client.newCall(get).execute();
                int code = res.code();

                // A non-200 answer is only reported and is not retried.
                if(code != 200) {
                    LogUtils.makeCrashReport("SentNotiProccessor", "[read][sentnoti] sent noti fail url:" + url, new RuntimeException("sent noti fail url:" + url));
                    
                }
            } catch (IOException e) {
                LogUtils.exception("SentNotiProccessor", e.getMessage(), e);
            } catch (RuntimeException e) {
                // Also covers runtime errors, such as a URL the request builder rejects.
                LogUtils.exception("SentNotiProccessor", e.getMessage(), e);
            }finally {
                if(res != null) {
                    // Closing the response releases its connection back to the client.
                    res.close();
                }
            }
        }
    }
}
