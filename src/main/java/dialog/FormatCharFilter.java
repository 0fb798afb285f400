/*
 * Input filter that blocks any insertion containing an invisible Unicode format character;
 * createFolderDialog installs it on the folder name field when the caller passes one.
 */
package dialog;

import android.text.InputFilter;
import android.text.Spanned;

public final class FormatCharFilter implements InputFilter {

    // Rejects input containing characters of type 19 (Character.FORMAT).
    @Override
    public final CharSequence filter(CharSequence charSequence, int start, int end, Spanned dest,
                                     int dstart, int dend) {
        int index = start;
        while (index < end) {
            // Returning "" drops the whole inserted range; for example, pasting text with a
            // zero-width space rejects all of it. Returning null keeps the input as typed.
            if (Character.getType(charSequence.charAt(index)) == 19) {
                return "";
            }
            ++index;
        }
        return null;
    }
}
