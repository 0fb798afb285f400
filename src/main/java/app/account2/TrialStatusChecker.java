package app.account2;

import java.util.Iterator;
import java.util.LinkedHashMap;

import kotlin.Result;
import kotlin.text.StringsKt;

import app.login.Login;
import app.login.web.AuthStateHolder;
import kotlinx.coroutines.CoroutineScope;
import mail.login.AppInitializer;
import mail.login.MailLoginSdk;
import okhttp3.Cookie;
import okhttp3.HttpUrl;

public final class TrialStatusChecker {
    public static final LinkedHashMap cache = new LinkedHashMap();
    public static final CoroutineScope scope = AppInitializer.INSTANCE.createScope();

    // True while logged in with a "_kawlt" cookie and a "_kawltea" cookie whose value (epoch seconds) is not yet past.
    public static final boolean isTrialActive() {
        // No cookies are read unless the state is Login (logged in).
        if (!(AuthStateHolder.stateFlow.getValue() instanceof Login)) {
            return false;
        }
        try {
            Result.Companion companion = Result.Companion;
            // The WebView's cookies of the messenger accounts host, where its web login keeps them.
            Iterable cookies = new WebCookieJar().loadForRequest(HttpUrl.get("https://" + MailLoginSdk.INSTANCE.getHost().getUnifiedAccountsHost()));
            Iterator it = cookies.iterator();
            while (it.hasNext()) {
                Object obj = it.next();
                Cookie cookie = (Cookie) obj;
                // Names compare case-insensitively, and only the first "_kawlt" match is acted on.
                if (StringsKt.equals(cookie.name(), "_kawlt", true)) {
                    if (obj != null) {
                        // The expiry cookie is searched for across the whole list again, not only
                        // after the match.
                        Iterator it3 = cookies.iterator();
                        while (it3.hasNext()) {
                            Object obj2 = it3.next();
                            Cookie candidate = (Cookie) obj2;
                            if (StringsKt.equals(candidate.name(), "_kawltea", true)) {
                                Cookie atCookie = (Cookie) obj2;
                                // Only the first "_kawltea" cookie counts. The check is inclusive,
                                // so with value 1000 the trial is active while the current time is
                                // at most 1000 seconds.
                                return atCookie != null && System.currentTimeMillis() / 1000 <= Long.parseLong(atCookie.value());
                            }
                        }
                        return false;
                    }
                    return false;
                }
            }
            return false;
        } catch (Throwable th) {
            return false;
        }
    }
}
