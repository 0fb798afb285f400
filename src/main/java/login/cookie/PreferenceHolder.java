/*
 * Exposes one shared SharedPreferences instance, built lazily. The initializer object runs on the
 * first getPreferences call, and its result is reused after that.
 */
package login.cookie;

import android.content.SharedPreferences;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class PreferenceHolder {
    public static final Lazy preferencesLazy;

    static {
        preferencesLazy = LazyKt.lazy(LoginCookiePreferences.INSTANCE);
    }

    public static SharedPreferences getPreferences() {
        return (SharedPreferences) preferencesLazy.getValue();
    }
}
