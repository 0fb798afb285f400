/*
 * A single-line text field. The Enter key is swallowed, and setText(String) removes carriage
 * returns and line feeds before the text is shown.
 */
package net.daum.android.mail.legacy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class SubjectEditText extends EditText {
	
    public SubjectEditText(Context context) {
        super(context);
    }

    public SubjectEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // Returning true consumes Enter, so it never adds a line break.
            return true;
        } else {
        	return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * This overload only applies to a String argument; a call with another CharSequence type goes
     * straight to the base setText and keeps its line breaks.
     */
    public void setText(String text) {
    	if (text != null) {
    		text = text.replaceAll("\r", "");
    		text = text.replaceAll("\n", "");
    	}
    	super.setText(text);
    }
}
