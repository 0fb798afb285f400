/*
 * Takes all behaviour from SpamFolder except simple reply, which this Daum variant reports as not
 * allowed.
 */
package net.daum.android.solmail.model.folder.daum;

import net.daum.android.solmail.model.folder.SpamFolder;
import net.daum.android.solmail.model.folder.base.DaumSpecialFolder;

public final class DaumSpamFolder extends SpamFolder implements DaumSpecialFolder {

    private static final long serialVersionUID = 1362842712700139441L;

    @Override
    public final boolean isSimpleReplyAllow() {
        return false;
    }

}
