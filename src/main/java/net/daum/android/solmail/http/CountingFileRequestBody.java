/*
 * Wraps either a file or a stream opened from a URI string as an OkHttp request body, so uploads
 * report progress to a listener. contentLength() and writeTo() pick a mode by whether inputStream
 * is non-null, and both may grow totalSize from the stream's available() estimate. writeTo()
 * copies in chunks of up to 8192 bytes, calling onProgress after each chunk and stopping early
 * once stop() is called. It then closes its streams and calls onComplete in its finally block,
 * reopening the URI stream if the body is written again.
 */
package net.daum.android.solmail.http;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import net.daum.android.solmail.send.AttachmentUriHelper;
import net.daum.android.solmail.util.LogUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class CountingFileRequestBody extends RequestBody {

    private final File file;

    /**
     * Set only by the URI constructor, so it stays null in file mode; it is closed at the end of
     * each writeTo but not cleared.
     */
    private InputStream inputStream;
    private long totalSize;
    private String uriString;
    private Context context;
    /**
     * Becomes true on the first writeTo, so a later writeTo opens a fresh stream from uriString
     * instead of reading the closed one.
     */
    private boolean streamConsumed = false;
    /**
     * Cache for available(); 0 means "not known", so a stream that reports 0 is asked again on
     * each call.
     */
    long availableSize = 0;

    private final String contentType;
    private final Listener listener;
    /**
     * Set by stop() and checked only after each chunk is written.
     */
    boolean cancelled = false;

    public interface Listener {
        void onProgress(long bytesWritten, long contentLength);

        void onComplete();
    }

    public CountingFileRequestBody(final Context context, final String strUri, final String contentType, long totSize,
            final Listener listener) {
        this.file = null;
        this.contentType = contentType;
        this.listener = listener;

        this.totalSize = totSize;
        this.uriString = strUri;
        this.context = context;

        // Opened here rather than in writeTo so that contentLength can query available() before
        // any writing starts.
        inputStream = AttachmentUriHelper.getInputStream(context, strUri);
    }

    public CountingFileRequestBody(final File file, final String contentType, long length, final Listener listener) {
        this.file = file;
        this.contentType = contentType;
        this.listener = listener;
        this.totalSize = length;
        this.inputStream = null;
    }

    /**
     * On failure the exception is logged and the method returns the cached value, which is still
     * 0.
     */
    private long queryAvailableSize() {
        if (inputStream != null && availableSize == 0) {
            try {
                LogUtils.i("CountingFileRequestBody", "[attachment][body] available s:" + totalSize);
                availableSize = inputStream.available();
                LogUtils.i("CountingFileRequestBody", "[attachment][body] available e:" + availableSize + ":"
                        + totalSize);
            } catch (Exception e) {
                LogUtils.exception(e);
            }
        }

        return availableSize;
    }

    @Override
    public long contentLength() {
        if (inputStream != null) {
            try {
                // Only ever raises the size: for example, a given size of 0 with 5000 available
                // gives 5000, while 8000 with 5000 available stays 8000.
                if (totalSize < queryAvailableSize()) {
                    totalSize = queryAvailableSize();
                }

                LogUtils.i("CountingFileRequestBody", "[attachment][body] totalSize:" + totalSize + " is:"
                        + queryAvailableSize());
            } catch (Exception e) {
                LogUtils.exception(e);
            }

            return totalSize;
        } else {
            // File mode ignores totalSize and reports the file's current length.
            return file.length();
        }
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(contentType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long loaded = 0;
        Source source = null;

        try {
            sink.timeout().timeout(120 * 1000l, TimeUnit.MILLISECONDS);

            if (inputStream != null) {
                // Reopens the stream from the same URI because the previous writeTo closed it in
                // its finally block.
                if (streamConsumed) {
                    inputStream = AttachmentUriHelper.getInputStream(context, uriString);
                }
                streamConsumed = true;
                LogUtils.i("CountingFileRequestBody", "[attachment][body] writeTo inputStream size:" + totalSize);

                source = Okio.source(inputStream);
                source.timeout().timeout(120 * 1000l, TimeUnit.MILLISECONDS);

                // The stream's estimate is used for progress only when the caller gave no positive
                // size.
                if (totalSize <= 0) {
                    if (totalSize < queryAvailableSize()) {
                        totalSize = queryAvailableSize();
                    }
                }
            } else {
                LogUtils.i("CountingFileRequestBody", "[attachment][body] writeTo " + file.getAbsolutePath());

                source = Okio.source(file);
                source.timeout().timeout(60 * 1000l, TimeUnit.MILLISECONDS);

                if (totalSize <= 0) {
                    // For example, a size of 0 for a 3000-byte file becomes 3000; a positive given
                    // size is kept even if it differs from the file.
                    if (totalSize != file.length()) {
                        totalSize = file.length();
                    }
                }
            }

            Buffer buf = new Buffer();

            long since = System.currentTimeMillis();
            long read = 0;

            // read returns -1 at end of input; each pass moves at most 8192 bytes.
            while ((read = source.read(buf, 8192)) != -1) {
                sink.write(buf, read);
                loaded += read;

                if (listener != null) {
                    // totalSize can still be 0 here if no size was given and available() reported
                    // nothing.
                    listener.onProgress(loaded, totalSize);
                }

                // progress is logged at most every 5 seconds
                if (System.currentTimeMillis() - since >= 5000) {
                    since = System.currentTimeMillis();
                    LogUtils.i("CountingFileRequestBody", "[attachment][body] current:" + loaded + " total:"
                            + totalSize);
                }

                // Flushing each chunk pushes it on to the sink, so progress follows the bytes
                // handed on rather than bytes held in a buffer.
                sink.flush();
                buf.clear();

                // Because the check follows the write, one more chunk may be sent after stop().
                if (cancelled) {
                    break;
                }
            }

            if (cancelled) {
                // A cancelled write returns normally with a partial body and leaves the calling
                // thread's interrupt flag set.
                Thread.currentThread().interrupt();
            }

        } catch (Exception e) {
            // Records the file or URI and the byte counts before rethrowing, so the caller still
            // sees the failure.
            LogUtils.makeCrashReport("[attachment][body] file:" + (file != null ? file.getAbsolutePath() : "") + " strUri:" + uriString + " current:" + loaded + " total:" + totalSize, e);
            throw e;
        } finally {

            LogUtils.i("CountingFileRequestBody", "[attachment][body] end writing");

            if (source != null)
                source.close();

            if (inputStream != null) {
                inputStream.close();
            }

            if (listener != null) {
                listener.onComplete();
            }
        }
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void stop() {
        cancelled = true;
    }
}
