/*
 * Moves messages back to the inbox through MoveMessageHelper as a command that cannot be undone,
 * reading only the message list from its Bundle.
 */
package net.daum.android.solmail.command;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.command.helper.MoveMessageHelper;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.InboxFolder;

public class CancelSpamMessagesCommand extends MoveMessagesCommand {
    public CancelSpamMessagesCommand(Context context) {
        super(context);
    }

    @Override
    public boolean canUndo() {
        return false;
    }

    @Override
    public List<SMessage> action(Context context, Bundle params) throws Exception {
        ArrayList<SMessage> messages = (ArrayList<SMessage>)params.getSerializable("messages");

        // Thread mode is off and no history callback is passed.
        return MoveMessageHelper.move(context, InboxFolder.class, messages, false, true, false, 9, null).movedList;
    }

    public MoveMessagesCommand setParams(long accountId, ArrayList<SMessage> messages) {
        Bundle params = new Bundle();
        // Stored in the Bundle but not read by action.
        params.putLong("accountId", accountId);
        params.putSerializable("messages", messages);
        setParams(params);
        return this;
    }
}
