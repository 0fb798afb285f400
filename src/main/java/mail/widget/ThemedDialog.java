/*
 * Dialog base that can take its theme from a shared resolver and logs the content view after each
 * layout-resource setContentView.
 */
package mail.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import kotlin.Lazy;

import app.base.BaseAppCompatActivity;
import app.search.ui.ServiceLocator;
import app.settings.ThemeResolver;

public abstract class ThemedDialog extends Dialog {
    public ThemedDialog(Context context) {
        // The theme id comes from a static helper because a constructor argument must be computed
        // before super runs.
        super(context, resolveDialogTheme());
    }

    // Reads the shared theme state before the dialog theme is resolved.
    private static int resolveDialogTheme() {
        Lazy lazyInstance = ThemeResolver.lazyInstance;
        ServiceLocator.get();
        return ThemeResolver.getDialogThemeRes();
    }

    @Override
    public final void setContentView(int layoutRes) {
        super.setContentView(layoutRes);
        // The content view is looked up after inflation so the logged view includes the new
        // layout.
        View view = findViewById(android.R.id.content);
        Context context = getContext();
        androidx.datastore.preferences.protobuf.CutoutUtils.logContentView(context, layoutRes, view);
    }

    public ThemedDialog(Context context, int theme) {
        super(context, theme);
    }
}
