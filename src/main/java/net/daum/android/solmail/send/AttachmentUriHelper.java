/*
 * Keeps content streams for attachment uris in a process-wide cache keyed by the uri string.
 * putInputStream opens a stream through the content resolver on an IO thread, waits until it is
 * open and appends it, wrapped, to that uri's list. getInputStream hands back the first wrapper
 * not yet closed. clearInputStreamCache closes and removes one uri's list, or every list when
 * given null. The wrapper forwards all calls to the opened stream and records whether close was
 * called, which is how open streams are told apart.
 */
package net.daum.android.solmail.send;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.daum.android.solmail.model.FileAttachInfo;
import net.daum.android.solmail.util.LogUtils;

import rx.Single;
import rx.SingleSubscriber;
import rx.schedulers.Schedulers;

/**
 * {@link android.net.Uri} 전역 변수 대신 쓰이는 헬퍼 클래스
 *
 */
public class AttachmentUriHelper {
    public static ConcurrentHashMap<String, FileAttachInfo> uriMap = new ConcurrentHashMap<>();

    /**
     * Each list holds wrappers in the order they were opened, and CopyOnWriteArrayList lets
     * getInputStream iterate while another thread appends.
     */
    private static ConcurrentHashMap<String, List<AttachWrapperInputStream>> streamCache = new ConcurrentHashMap<>();

    public static InputStream getInputStream(Context context, String uri) {
        List<AttachWrapperInputStream> list = streamCache.get(uri);
        if (list == null) {
            return null;
        }

        // Example: after two puts for one uri, the first wrapper is returned until it is closed,
        // and then the second.
        for (AttachWrapperInputStream is : list) {
            if (!is.isClosed()) {
                LogUtils.d("AttachmentUriHelper", "[attach stream] getInputStream [" + is + "]");
                return is;
            }
        }

        // If every wrapper is closed, the last one added is still returned even though it is
        // closed. Null comes back only when the uri was never put or has been cleared.
        if (list != null && !list.isEmpty()) {
            return list.get(list.size() - 1);
        }
        return null;
    }

    public static void putInputStream(Context context, Uri uri) throws Exception {
        LogUtils.i("AttachmentUriHelper", "[attach stream] putInputStream [" + uri + "]");
        // toBlocking().value() makes the caller wait for the open even though the work is
        // subscribed on the IO scheduler. An open failure is logged in doOnError and then rethrown
        // from the blocking wait.
        Single.create(sub -> openStream(context, uri, sub))
                .doOnSuccess(stream -> {
                    // putIfAbsent keeps a list that another thread may have created in between.
                    // Each successful call adds one more stream, so repeated puts for a uri pile
                    // up.
                    if (!streamCache.containsKey(uri.toString())) {
                        streamCache.putIfAbsent(uri.toString(), new CopyOnWriteArrayList<>());
                    }

                    List<AttachWrapperInputStream> list = streamCache.get(uri.toString());
                    list.add(new AttachWrapperInputStream((InputStream) stream));
                    LogUtils.i("AttachmentUriHelper", "[attach stream] put stream map uri:" + uri.toString() + " count:" + list.size());
                })
                .doOnError(e -> {
                    LogUtils.exception(e);
                })
                .subscribeOn(Schedulers.io())
                .toBlocking().value();
    }

    private static void openStream(Context context, Uri uri, SingleSubscriber sub) {
        try {
            sub.onSuccess(context.getContentResolver().openInputStream(uri));
        } catch (Exception e) {
            sub.onError(e);
        }
    }

    public static void clearInputStreamCache(Context context, String uri) {
        // A null uri closes every cached stream and empties the whole cache, while an unknown uri
        // does nothing.
        if (uri == null) {
            LogUtils.d("AttachmentUriHelper", "[attach stream] remove map all");
            for (List<AttachWrapperInputStream> list : streamCache.values()) {
                for (InputStream is : list) {
                    if (is != null) {
                        try {
                            LogUtils.d("AttachmentUriHelper", "[attach stream] is:" + is + " close()");
                            is.close();
                        } catch (IOException e) {
                            // A close failure is only printed, so the remaining streams are still
                            // closed and the entries still removed.
                            e.printStackTrace();
                        }
                    }
                }
            }

            streamCache.clear();
        } else if (hasAttachmentStream(uri)) {
            LogUtils.d("AttachmentUriHelper", "[attach stream] remove map " + uri);
            List<AttachWrapperInputStream> list = streamCache.remove(uri);

            for (InputStream is : list) {
                if (is != null) {
                    try {
                        LogUtils.d("AttachmentUriHelper", "[attach stream] is:" + is + " close()");
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static boolean hasAttachmentStream(String uri) {
        return (streamCache.containsKey(uri));
    }

    public static class AttachWrapperInputStream extends InputStream {
        InputStream wrappedStream;
        boolean closed = false;

        public AttachWrapperInputStream(InputStream stream) {
            this.wrappedStream = stream;
        }

        @Override
        public int read(@NonNull byte[] buffer) throws IOException {
            return this.wrappedStream.read(buffer);
        }

        @Override
        public int read(@NonNull byte[] buffer, int byteOffset, int byteCount) throws IOException {
            return wrappedStream.read(buffer, byteOffset, byteCount);
        }

        @Override
        public int read() throws IOException {
            return wrappedStream.read();
        }

        @Override
        public long skip(long byteCount) throws IOException {
            return wrappedStream.skip(byteCount);
        }

        @Override
        public int available() throws IOException {
            return wrappedStream.available();
        }

        @Override
        public void close() throws IOException {
            LogUtils.i("AttachmentUriHelper", "closed");
            // The flag is set before the forwarded close, so the wrapper counts as closed even if
            // that close throws.
            closed = true;
            wrappedStream.close();
        }

        @Override
        public synchronized void mark(int readLimit) {
            wrappedStream.mark(readLimit);
        }

        @Override
        public synchronized void reset() throws IOException {
            wrappedStream.reset();
        }

        @Override
        public boolean markSupported() {
            return wrappedStream.markSupported();
        }

        public boolean isClosed() {
            return closed;
        }
    }
}
