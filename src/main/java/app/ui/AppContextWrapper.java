/*
 * Wraps a context so getApplicationContext hands out a SafeWindowContext, whose window service
 * swallows addView failures; a new wrapper is made on each call.
 */
package app.ui;

import android.content.Context;
import android.content.ContextWrapper;

public final class AppContextWrapper extends ContextWrapper {
    @Override
    public final Context getApplicationContext() {
        return new SafeWindowContext(
                this, this.getBaseContext().getApplicationContext()
        );
    }

    public AppContextWrapper(Context context) {
        super(context);
    }
}
