/*
 * Cancels sent messages one by one through the Cinnamon API and returns the IDs the server reports
 * as cancelled. setParams stores the message list in a Bundle under "messageList". action drops
 * repeated message IDs, calls cancelSent once per remaining message with its recipients as a
 * bracketed address string, and gathers the succeeded IDs. An exception on one message does not
 * stop the loop, but it makes the whole call fail at the end.
 */
package net.daum.android.solmail.command.daum;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import net.daum.android.solmail.api.CinnamonAPIManager;
import net.daum.android.solmail.api.response.CancelSendRspType;
import net.daum.android.solmail.command.base.DaumAPICommand;
import net.daum.android.solmail.exception.CinnamonException;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.daum.DaumSentNotiMessage;
import net.daum.android.solmail.util.LogUtils;

/**
 * 보낸메일 취소 command
 * 
 */
public class DaumAPICancelSentMessageListCommand extends DaumAPICommand<List<String>> {

    public DaumAPICancelSentMessageListCommand(Context context, long accountId) {
        super(context, accountId);
    }

    public @Override List<String> action(Context context, Bundle params) throws Exception {
        List<DaumSentNotiMessage> messageList = (ArrayList<DaumSentNotiMessage>) params.getSerializable("messageList");

        CancelSendRspType result;
        List<String> succeeded = new ArrayList<String>();
        List<String> failed = new ArrayList<String>();
        boolean isFailed = false;

        /** 중복되는 메일 제거 */
        List<DaumSentNotiMessage> list = new ArrayList<DaumSentNotiMessage>();
        // Keeps only the first message for each msgId, in input order; later entries with the same
        // msgId are dropped together with their own recipient address.
        Set<String> msgIds = new HashSet<>();
        for (DaumSentNotiMessage message : messageList) {
            if (!msgIds.contains(message.getMsgId())) {
                msgIds.add(message.getMsgId());
                list.add(message);
            }
        }

        for (DaumSentNotiMessage message : list) {
            try {
                result =
                        CinnamonAPIManager.getInstance(context, getAccount()).cancelSent(getAccount(),
                                message.getMsgId(), toAddressList(message));
                if (result != null && result.getSucceeded() != null) {
                    succeeded.addAll(result.getSucceeded());
                }
                if (result != null && result.getFailed() != null) {
                    failed.addAll(result.getFailed());
                }
            } catch (Exception e) {
                isFailed = true;
                LogUtils.exception("fail cancel send:" + e.getMessage(), e);
            }
        }

        // The command fails as a whole if any message threw or if no ID at all succeeded; IDs that
        // only appear in the server's failed list do not trigger this by themselves.
        if (isFailed || succeeded.size() == 0) {
            throw new CinnamonException(404, "cancel sentmessage fail");
        }

        return succeeded;
    }

    private static String toAddressList(SMessage message) throws AddressException {
        if (message instanceof DaumSentNotiMessage) {
            InternetAddress addressList[] = InternetAddress.parse(((DaumSentNotiMessage) message).getToAddr());
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            for (InternetAddress address : addressList) {
                sb.append("\"" + address.getAddress() + "\"");
                sb.append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            sb.append("]");
            return sb.toString();
        }
        return "";
    }

    public DaumAPICancelSentMessageListCommand setParams(ArrayList<SMessage> list) {
        Bundle params = new Bundle();
        params.putSerializable("messageList", list);

        setParams(params);
        return this;
    }
}
