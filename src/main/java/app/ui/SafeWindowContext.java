/*
 * Context wrapper that hands out a SafeWindowManager for the window service and passes every other
 * service lookup to the wrapped context.
 */
package app.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.WindowManager;

public final class SafeWindowContext extends ContextWrapper {
    public SafeWindowContext(final AppContextWrapper appContextWrapper, final Context context) {
        super(context);
    }

    @Override
    public final Object getSystemService(String name) {
        // A new SafeWindowManager is made on each window lookup.
        return ("window".equals(name)) ? new SafeWindowManager((WindowManager)this.getBaseContext().getSystemService(name)) : super.getSystemService(name);
    }
}
