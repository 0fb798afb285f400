/*
 * Deletes stored push messages of one type in the background by passing the type and a maximum id
 * to PushMessageDAO.deleteAll; setParams fills the Bundle keys that action reads and returns the
 * command for chaining.
 */
package net.daum.android.solmail.command;

import android.content.Context;
import android.os.Bundle;

import net.daum.android.solmail.command.base.BackgroundCommand;
import net.daum.android.solmail.db.PushMessageDAO;

public class PushMessageDeleteAllCommand extends BackgroundCommand<Void> {

    public PushMessageDeleteAllCommand(Context context) {
        super(context);
    }

    @Override
    public Void action(final Context context, Bundle bundle) throws Exception {
        String type = bundle.getString("type");
        // getLong yields 0 when no "maxId" key was set.
        long id = bundle.getLong("maxId");
        PushMessageDAO.getInstance().deleteAll(context, type, id);
        return null;
    }

    public PushMessageDeleteAllCommand setParams(final String type, long id) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putLong("maxId", id);
        setParams(bundle);
        return this;
    }

}
