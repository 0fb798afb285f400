/*
 * Deletes a batch of sent-notice messages with a single Cinnamon API call and reports whether at
 * least one deletion succeeded. setParams stores the list under "messageList". action joins every
 * msgId into one bracketed, quoted, comma-separated string and sends it to deleteSentNotiMessage.
 */
package net.daum.android.solmail.command.daum;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.api.CinnamonAPIManager;
import net.daum.android.solmail.api.response.DeleteMessageRspType;
import net.daum.android.solmail.command.base.DaumAPICommand;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.daum.DaumSentNotiMessage;

public class DaumAPIDeleteSentMessageListCommand extends DaumAPICommand<Boolean> {

    public DaumAPIDeleteSentMessageListCommand(Context context, long accountId) {
        super(context, accountId);
    }

    @Override
    public Boolean action(Context context, Bundle params) throws Exception {
        DeleteMessageRspType result;
        List<String> succeeded = new ArrayList<String>();
        List<String> failed = new ArrayList<String>();

        List<DaumSentNotiMessage> list = (ArrayList<DaumSentNotiMessage>) params.getSerializable("messageList");
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("[");
        // Two messages build ["id1","id2"]. IDs are sent exactly as listed, including repeats, and
        // the trailing comma is removed after the loop.
        for (DaumSentNotiMessage message : list) {
            strBuilder.append("\"" + message.getMsgId() + "\"");
            strBuilder.append(",");
        }
        strBuilder.deleteCharAt(strBuilder.length() - 1);
        strBuilder.append("]");

        result = CinnamonAPIManager.getInstance(context, getAccount()).deleteSentNotiMessage(getAccount(),
                strBuilder.toString());
        if (result != null && result.getSucceeded() != null) {
            succeeded.addAll(result.getSucceeded());
        }
        if (result != null && result.getFailed() != null) {
            failed.addAll(result.getFailed());
        }

        // A null result or an empty succeeded list yields false; the failed IDs are collected but
        // do not affect the answer.
        return succeeded.size() > 0 ? true : false;
    }

    public DaumAPIDeleteSentMessageListCommand setParams(ArrayList<SMessage> list) {
        Bundle params = new Bundle();
        params.putSerializable("messageList", list);

        setParams(params);
        return this;
    }
}
