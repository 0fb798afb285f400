/*
 * Moves messages to the spam folder as a MoveMessagesCommand variant that cannot be undone. action
 * reads the source folder, the messages and the thread flag from the Bundle filled by setParams,
 * hands them to MoveMessageHelper.move with SpamFolder as the destination, and returns the
 * helper's moved list. The source folder is only logged.
 */
package net.daum.android.solmail.command;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.command.helper.MoveMessageHelper;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.SpamFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.util.LogUtils;

public class SpamMessagesCommand extends MoveMessagesCommand {

    public SpamMessagesCommand(Context context) {
        super(context);
    }

    @Override
    public boolean canUndo() {
        return false;
    }

    @Override
    public List<SMessage> action(final Context context, Bundle bundle) throws Exception {
        ArrayList<SMessage> messages = (ArrayList<SMessage>) bundle.getSerializable("messages");
        SFolder srcFolder = (SFolder) bundle.getSerializable("srcFolder");
        // The cast is valid because setParams always stores a boxed Boolean; the two-argument
        // overload stores false.
        boolean isThread = (Boolean) bundle.getSerializable("isThread");

        LogUtils.i("DAO_COMMAND", SpamMessagesCommand.class.getSimpleName() + " srcFolder:" + srcFolder + ", isThread:" + isThread);

        // Only the moved list from the helper's result is returned.
        return MoveMessageHelper.move(context, SpamFolder.class, messages, isThread, true, false, 8, null).movedList;
    }

    public SpamMessagesCommand setParams(SFolder srcFolder, ArrayList<SMessage> messages) {
        return setParams(srcFolder, messages, false);
    }

    public SpamMessagesCommand setParams(SFolder srcFolder, ArrayList<SMessage> messages, boolean isThread) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("srcFolder", srcFolder);
        bundle.putSerializable("messages", messages);
        // The flag is autoboxed and stored as a Serializable, which is why action reads it with
        // getSerializable and casts it.
        bundle.putSerializable("isThread", isThread);
        setParams(bundle);
        return this;
    }


}
