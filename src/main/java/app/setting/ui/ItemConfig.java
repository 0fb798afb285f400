/*
 * Mutable holder of text, state, icon, listener and view fields for one settings item. Defaults
 * are an empty title and subtitle, style 1, enabled, visible and clickable, iconRes -1 and
 * position -1; type has no initializer, so it starts at 0.
 */
package app.setting.ui;

import android.view.View;
import android.widget.CompoundButton;

public final class ItemConfig {

    public String title = "";
    public String subtitle = "";
    public int style = 1;
    public boolean checked = false;
    public boolean enabled = true;
    public boolean visible = true;
    public boolean clickable = true;
    public boolean selected = false;
    public String tag = null;
    public int iconRes = -1;
    public View.OnClickListener clickListener = null;
    public CompoundButton.OnCheckedChangeListener checkedChangeListener = null;
    public View accessory = null;
    public int type;
    public int position = -1;
    public View view;
}
