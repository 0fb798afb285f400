/*
 * Clickable span that paints its text in one fixed color with no underline and does nothing on
 * click.
 */
package app.ui;

import android.text.TextPaint;
import android.view.View;

public final class NoUnderlineSpan extends android.text.style.ClickableSpan {

    @Override
    public final void updateDrawState(TextPaint paint) {
        paint.setColor(-12680472);
        paint.setUnderlineText(false);
    }

    public NoUnderlineSpan() {
    }

    public final void onClick(View view) {
    }
}
