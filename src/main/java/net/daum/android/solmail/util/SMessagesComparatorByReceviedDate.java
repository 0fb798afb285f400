/*
 * Sorts messages newest first by received time and falls back to the message id when two times are
 * equal.
 */
package net.daum.android.solmail.util;

import java.util.Comparator;

import net.daum.android.solmail.model.SMessage;

public class SMessagesComparatorByReceviedDate implements Comparator<SMessage> {
    @Override
    public int compare(SMessage message1, SMessage message2) {
        int result = 1;
        long messageId1 = message1.getId();
        long messageId2 = message2.getId();
        long receivedTime1 = message1.getReceivedDate();
        long receivedTime2 = message2.getReceivedDate();
        
        // Example: times 5 and 9 give 1, which puts the message received at 9 first.
        if (receivedTime1 < receivedTime2) result = 1;
        else if (receivedTime1 > receivedTime2) result = -1;
        else {
            // 같은 시각이면 messageId가 작은 메일이 앞에 온다
            if (messageId1 < messageId2) result = -1;
            else if (messageId1 > messageId2) result = 1;
            else result = 0;
        }
        
        return result;
    }

}
