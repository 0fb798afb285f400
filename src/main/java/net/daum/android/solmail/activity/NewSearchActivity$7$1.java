/*
 * Callback for a star toggle command. On failure the star widget rolls back, and its restored
 * value is written back into the message flag, undoing the change made before the command ran.
 * finish also hides the search keyboard before the default finish handling.
 */
package net.daum.android.solmail.activity;

import net.daum.android.solmail.command.base.CommandCallback;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.widget.Star;

final class NewSearchActivity$7$1 extends CommandCallback {
    final NewSearchActivity$7 listener;

    final Star star;

    final SMessage message;

    NewSearchActivity$7$1(NewSearchActivity$7 listener, Star star, SMessage message) {
        super();
        this.listener = listener;
        this.star = star;
        this.message = message;
    }

    @Override
    public final void success(Object obj) {
    }

    @Override
    public final boolean failure(Exception e) {
        this.star.rollback();
        this.message.setFlag(this.star.getStar());
        return false;
    }

    @Override
    public final void finish() {
        this.listener.activity.hideKeyboard();
        super.finish();
    }

}
