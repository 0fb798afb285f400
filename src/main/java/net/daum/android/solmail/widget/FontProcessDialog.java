/*
 * Dialog that inflates a layout resource and then, when EnvManager reports font type 1, swaps the
 * fonts in the content tree for the bundled nanum_light typeface through FontChangeCrawler. Other
 * font types keep the layout's own fonts.
 */
package net.daum.android.solmail.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;

import net.daum.android.solmail.R;
import net.daum.android.solmail.env.EnvManager;

public class FontProcessDialog extends Dialog {

    public FontProcessDialog(@NonNull Context context) {
        super(context);
    }

    public FontProcessDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected FontProcessDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        int fontType = EnvManager.getInstance().getFontType();
        // Only this layout-id overload applies the font. Any exception while loading or applying
        // it is printed and not rethrown, so showing the dialog is not interrupted.
        if(fontType == 1){
            try {
                Typeface font = ResourcesCompat.getFont(getContext(), R.font.nanum_light);
                FontChangeCrawler fontChanger = new FontChangeCrawler(font);
                fontChanger.replaceFonts(this.findViewById(android.R.id.content));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
