/*
 * Single-line subject field. Enter is swallowed on key down, so no line break can be typed, and
 * setText(String) removes carriage returns and line feeds, so a subject split over two lines comes
 * back joined.
 */
package net.daum.android.solmail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class SubjectEditText extends EditText {

    public SubjectEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubjectEditText(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only calls whose argument has the static type String reach this overload; CharSequence
     * arguments go straight to EditText.
     */
    public void setText(String subject) {
        if (subject != null) {
            subject = subject.replaceAll("\r", "").replaceAll("\n", "");
        }
        super.setText(subject);
    }
}
