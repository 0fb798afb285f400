// Stand-in for Firebase Performance's URLConnection wrapper (the perf SDK is not served): it measures nothing and
// hands back the connection it is given.
package com.google.firebase.perf.network;

import java.io.IOException;

public class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) throws IOException {
        return connection;
    }
}
