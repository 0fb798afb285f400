/*
 * Carries a message id and its thread count as a Parcelable, for example in the message-id array
 * that ReadActivity reads from its extras. writeToParcel and the Parcel constructor must keep the
 * same order, a long followed by an int.
 */
package net.daum.android.solmail.activity.read;

import android.os.Parcel;
import android.os.Parcelable;

import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.ThreadMessage;

public class MessageSimpleInfo implements Parcelable {
	public long msgId;
	public int threadCount;

	public MessageSimpleInfo(SMessage message) {
		this.msgId = message.getId();
		// -1 means no thread count. A plain message, or a thread message with one message or fewer
		// in total, keeps -1; for example a total of 3 gives 3, and a total of 1 gives -1.
		this.threadCount = -1;
		if (message instanceof ThreadMessage) {
		    final ThreadMessage threadMessage = (ThreadMessage) message;
		    if (threadMessage.getTotalThreadCount() > 1) {
		        this.threadCount = threadMessage.getTotalThreadCount();
		    }
		}
	}
	
	public long getMsgId() {
		return msgId;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
    protected MessageSimpleInfo(final Parcel in) {
	    msgId = in.readLong();
	    threadCount = in.readInt();
	}
	
	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		out.writeLong(msgId);
        out.writeInt(threadCount);
	}
	
	public static final Parcelable.Creator<MessageSimpleInfo> CREATOR = new Parcelable.Creator<MessageSimpleInfo>() {
	    @Override
	    public MessageSimpleInfo[] newArray(final int size) {
	        return new MessageSimpleInfo[size];
	    }
	    
	    @Override
	    public MessageSimpleInfo createFromParcel(final Parcel in) {
	        return new MessageSimpleInfo(in);
	    }
	};
}
