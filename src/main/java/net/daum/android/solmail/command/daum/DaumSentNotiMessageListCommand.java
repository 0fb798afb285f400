/*
 * Fetches one page of the sent-notice list from the Cinnamon API and flattens it into one
 * DaumSentNotiMessage per recipient. It runs as a Callable and uses the offset and limit fixed at
 * construction. When the server reports any messages, it also stores the total count in the
 * account settings and broadcasts a folder event carrying that total.
 */
package net.daum.android.solmail.command.daum;

import android.content.Context;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.api.CinnamonAPIManager;
import net.daum.android.solmail.api.model.CinnamonCmailMessage;
import net.daum.android.solmail.api.model.CinnamonRecipient;
import net.daum.android.solmail.api.response.CmailListRspType;
import net.daum.android.solmail.factory.SFolderFactory;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.daum.DaumSentNotiMessage;
import net.daum.android.solmail.model.folder.daum.DaumSentFolder;
import net.daum.android.solmail.sync.imap.AppMessage;
import net.daum.android.solmail.sync.imap.SyncModel;

public class DaumSentNotiMessageListCommand implements Callable<List<DaumSentNotiMessage>> {

    /**
     * Held weakly so a queued or running call does not keep the context alive; once the context is
     * cleared, get() returns null and that null is what reaches getInstance.
     */
    private WeakReference<Context> contextRef;
    private Account account;
    private int offset;
    private int limit;

    public DaumSentNotiMessageListCommand(Context context, Account account, int offset, int limit) {
        this.contextRef=new WeakReference<Context>(context);
        this.account=account;
        this.offset=offset;
        this.limit=limit;
    }

    @Override
    public List<DaumSentNotiMessage> call() throws Exception {
        List<DaumSentNotiMessage> cList = new ArrayList<DaumSentNotiMessage>();
        DaumSentNotiMessage sentNoti;

        CmailListRspType rsp = CinnamonAPIManager.getInstance(contextRef.get(), account).clist(account, offset, limit);
        // A null response or a total of 0 returns an empty list and skips the count update and the
        // broadcast.
        if (rsp != null && rsp.getTotal() > 0) {
            List<CinnamonCmailMessage> list = rsp.getCMails();
            for (CinnamonCmailMessage cMsg : list) {
                if (cMsg.getRecipients() != null && cMsg.getRecipients().size() > 0) {
                    for (CinnamonRecipient recipient : cMsg.getRecipients()) {
                        // Each recipient gets its own entry that repeats the message's subject,
                        // IDs and send time, so a message sent to three people yields three
                        // entries sharing one msgId. The recipient's cancelable flag becomes the
                        // entry's Daum-mail flag.
                        sentNoti = new DaumSentNotiMessage();
                        sentNoti.setDaumMail(recipient.getCancelable());
                        sentNoti.setSubject(cMsg.getSubject());
                        sentNoti.setMailId(cMsg.getMailId());
                        sentNoti.setMsgId(cMsg.getId());
                        sentNoti.setToAddr(recipient.getToAddr());
                        sentNoti.setToName(recipient.getToName());
                        sentNoti.setSendTime(cMsg.getSendTime());
                        sentNoti.setCheckCode(DaumSentNotiMessage.convertCheckStatusToCode(recipient.getCheckStatus()));
                        sentNoti.setCheckTime(recipient.getCheckTime());
                        sentNoti.setRecipients(cMsg.getRecipients());
                        cList.add(sentNoti);
                    }
                }
            }

            // The stored total is the server's overall count, cast to int, not the number of
            // entries on this page.
            account.getSettings().setSpecialFolderTotalCount("CMAIL", (int)rsp.getTotal());
            Message msg = AppMessage.obtain(221);
            msg.setData(SyncModel.getFolderDataWithTotalCount(
                    account.getId(),
                    0,
                    SFolderFactory.getFolderType(DaumSentFolder.class),
                    (int)rsp.getTotal(),0));
            MailApplication.getInstance().getMailServiceConnector().propagateGlobalEvent(msg);
        }
        return cList;
    }

}
