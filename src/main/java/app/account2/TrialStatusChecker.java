package app.account2;

import java.util.Iterator;
import java.util.LinkedHashMap;

import kotlin.Result;
import kotlin.text.StringsKt;

import app.login.state.LoggedIn;
import app.login.web.AuthStateHolder;
import app.mail.util2.TaskScope;
import mail.login.AppInitializer;
import net.garrobex.Cookie;

public final class TrialStatusChecker {
    public static final LinkedHashMap cache = new LinkedHashMap();
    public static final TaskScope scope = AppInitializer.createScope();

    // True while logged in with a "_kawlt" cookie and a "_kawltea" cookie whose value (epoch seconds) is not yet past.
    public static final boolean isTrialActive() {
        // No cookies are read unless the state is LoggedIn.
        if (!(AuthStateHolder.stateFlow.getValue() instanceof LoggedIn)) {
            return false;
        }
        try {
            Result.Companion companion = Result.Companion;
            Iterable cookies = com.bumptech.glide.d_2.J();
            Iterator it = cookies.iterator();
            while (it.hasNext()) {
                Object obj = it.next();
                Cookie cookie = (Cookie) obj;
                // Names compare case-insensitively, and only the first "_kawlt" match is acted on.
                if (StringsKt.equals(cookie.name, "_kawlt", true)) {
                    if (obj != null) {
                        // The expiry cookie is searched for across the whole list again, not only
                        // after the match.
                        Iterator it3 = cookies.iterator();
                        while (it3.hasNext()) {
                            Object obj2 = it3.next();
                            Cookie candidate = (Cookie) obj2;
                            if (StringsKt.equals(candidate.name, "_kawltea", true)) {
                                Cookie atCookie = (Cookie) obj2;
                                // Only the first "_kawltea" cookie counts. The check is inclusive,
                                // so with value 1000 the trial is active while the current time is
                                // at most 1000 seconds.
                                return atCookie != null && System.currentTimeMillis() / 1000 <= Long.parseLong(atCookie.value);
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
