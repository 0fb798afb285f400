package app.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The retry that a mail body's save runs through (CinnamonDownloadTask.saveBody): a first attempt that fails (two
 * downloads of one account creating its data folder at once) is retried, and the save counts as done once the retry
 * succeeds; an attempt that keeps failing still throws.
 */
@RunWith(RobolectricTestRunner.class)
public class RunWithRetryTest {
    @Test
    public void aRetryThatSucceedsIsNoFailureAndOneThatFailsThrows() {
        AtomicInteger runs = new AtomicInteger();
        AppUtils.Companion.runWithRetry(() -> {
            if (runs.incrementAndGet() == 1) throw new IOException("mkdirs fail");
        }, () -> runs.get() == 2);
        assertEquals(2, runs.get());

        assertThrows(IOException.class, () -> AppUtils.Companion.runWithRetry(() -> {
            throw new IOException("disk full");
        }, () -> false));
    }
}
