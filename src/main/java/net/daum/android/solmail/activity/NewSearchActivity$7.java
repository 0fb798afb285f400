/*
 * Reacts to a star toggle in the result list. In normal mode it writes the new star value into the
 * message tagged on the widget and runs a StarCommand on the search folder; the command's callback
 * undoes the change on failure. Outside normal mode, while a toolbar action is pending, the star
 * is rolled back at once.
 */
package net.daum.android.solmail.activity;

import net.daum.android.solmail.command.StarCommand;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.widget.Star;

final class NewSearchActivity$7 implements Star.OnStarChangeListener {
    final NewSearchActivity activity;

    NewSearchActivity$7(NewSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChange(Star star) {
        if(this.activity.isNormalMode) {
            if(star.getTag() instanceof SMessage) {
                final SMessage message = (SMessage)star.getTag();
                message.setFlag(star.getStar());
                (new StarCommand(this.activity.getApplicationContext())).setParams(this.activity.folder, message, this.activity.folder.isThreadView()).setCallback(new NewSearchActivity$7$1(this, star, message)).execute(this.activity);
            }
        } else {
            star.rollback();
        }

    }
}
