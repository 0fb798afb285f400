/*
 * Server-side Binder stub that takes a result sent from another process and hands it to a wrapped
 * ResultReceiver. onTransact forwards every call to dispatchTransact, which answers interface
 * queries, decodes transaction 1 and passes all other codes to Binder's default handling. The
 * constructor registers this object under the interface descriptor, so a caller in the same
 * process gets the object back directly.
 */
package ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v4.os.ResultReceiver;

public final class ResultReceiverBinder extends Binder implements ResultReceiverInterface
{
	public final ResultReceiver receiver;

	static
	{
		TRANSACTION_NONE = 0;
	}

	public ResultReceiverBinder(ResultReceiver receiver)
	{
		this.receiver = receiver;
		attachInterface(this, ResultReceiverInterface.DESCRIPTOR);
	}

	@Override
	public final IBinder asBinder()
	{
		return this;
	}

	public final boolean dispatchTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
	{
		String descriptor = ResultReceiverInterface.DESCRIPTOR;
		// Only user call codes carry the interface token, so system codes such as
		// INTERFACE_TRANSACTION skip the check. A mismatched token makes enforceInterface throw
		// SecurityException.
		if(code >= 1 && code <= android.os.IBinder.LAST_CALL_TRANSACTION)
			data.enforceInterface(descriptor);
		if(code == INTERFACE_TRANSACTION)
		{
			reply.writeString(descriptor);
			return true;
		}
		// transaction 1 delivers a result code and an optional bundle
		if(code != 1)
			return super.onTransact(code, data, reply, flags);
		int resultCode = data.readInt();
		Parcelable.Creator creator1 = Bundle.CREATOR;
		// An int flag comes before the bundle: 0 means no bundle was written and null is passed
		// on, while any other value means a Bundle follows in the parcel.
		Bundle resultData = data.readInt() != 0 ? (Bundle)creator1.createFromParcel(data) : null;
		ResultReceiver result = receiver;
		result.a(resultCode, resultData);
		return true;
	}

	@Override
	public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
	{
		return dispatchTransact(code, data, reply, flags);
	}

	public static final int TRANSACTION_NONE;
}
