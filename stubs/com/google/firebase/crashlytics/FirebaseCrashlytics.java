// Stand-in for Firebase Crashlytics (crash reporting; the SDK is not served): it keeps the log lines, the user id,
// the custom keys and the recorded exceptions in memory and sends nothing. Besides the public API it has the few
// internal fields that the app's code reaches (core.startTime, core.controller.backgroundWorker,
// engine.session.userState.idReference / worker), all working on the same in-memory state.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicMarkableReference;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private static final int MAX_LOG_LINES = 256;

    public final Core core = new Core();
    public final Engine engine = new Engine(core.controller.backgroundWorker);
    private final List<String> logLines = Collections.synchronizedList(new ArrayList<>());
    private final List<Throwable> recordedExceptions = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> customKeys = Collections.synchronizedMap(new HashMap<>());

    /**
     * Works without any Firebase set-up here, unlike the SDK, whose getInstance throws an
     * IllegalStateException while the default FirebaseApp is not initialized.
     */
    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        final long elapsed = System.currentTimeMillis() - core.startTime;
        core.controller.backgroundWorker.submit(() -> {
            synchronized (logLines) {
                if (logLines.size() >= MAX_LOG_LINES) {
                    logLines.remove(0);
                }
                logLines.add(elapsed + " " + message);
            }
        });
    }

    public void recordException(Throwable throwable) {
        if (throwable != null) {
            recordedExceptions.add(throwable);
        }
    }

    public void setUserId(String identifier) {
        engine.session.userState.idReference.set(identifier, true);
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    /**
     * The SDK has no such getter, nor getRecordedExceptions. Each returns a copy taken under the
     * list's lock, so later writes do not change it.
     */
    public List<String> getLogLines() {
        synchronized (logLines) {
            return new ArrayList<>(logLines);
        }
    }

    public List<Throwable> getRecordedExceptions() {
        synchronized (recordedExceptions) {
            return new ArrayList<>(recordedExceptions);
        }
    }

    public static class Core {
        public final long startTime = System.currentTimeMillis();
        public final Controller controller = new Controller();
    }

    public static class Controller {
        public final ExecutorService backgroundWorker = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "crashlytics-stand-in");
            thread.setDaemon(true);
            return thread;
        });
    }

    public static class Engine {
        public final Session session;

        Engine(ExecutorService worker) {
            session = new Session(worker);
        }
    }

    public static class Session {
        public final UserState userState;

        Session(ExecutorService worker) {
            userState = new UserState(worker);
        }
    }

    public static class UserState {
        public final AtomicMarkableReference<String> idReference = new AtomicMarkableReference<>(null, false);
        public final Object worker;

        UserState(ExecutorService worker) {
            this.worker = worker;
        }
    }
}
