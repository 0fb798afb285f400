/*
 * Runs a command synchronously on the calling thread and reports to the callbacks straight away.
 * execute calls action, sends any thrown exception to failure, always calls finish and records
 * itself as the last command. undo does the same with undoAction and the undo callback, but
 * records nothing.
 */
package net.daum.android.solmail.command.base;

import android.content.Context;
import android.os.Bundle;

import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SerializedUtils;

/**
 * UI thread 에서 수행하는 작업
 *
 * @param <T> the type parameter
 */
public abstract class UICommand<T> implements Command<T> {
	static final String TAG = UICommand.class.getSimpleName();
	
	private Context context = null;
	private Bundle params = null;

	public UICommand<T> setCallback(CommandCallback<T> c) {
		mCallback = c;
		return this;
	}

	public UICommand<T> setParams(Bundle b) {
		params = b;
		return this;
	}

	public UICommand(Context context) {
		this.context = context;
	}

	public void execute() {
		LogUtils.d(TAG, "execute");
		try {
			mCallback.success(action(context, params));
		} catch (Exception e) {
			mCallback.failure(e);
		} catch (Throwable e) {
			// Non-Exception throwables such as Errors are wrapped, so failure always receives an
			// Exception.
			mCallback.failure(new Exception(e));
		}
		mCallback.finish();
		// Recorded even when canUndo is false or the action failed.
		CommandManager.getInstance().setLastCommand(this);
	}

	public final void undo(CommandCallback<T> c) {
		LogUtils.d(TAG, "undo");
		if (c != null) {
			mUndoCallback = c;
		}
		// Only Exceptions are caught here; an Error from undoAction propagates and finish is not
		// called.
		try {
			mUndoCallback.success(undoAction(context, params));
		} catch (Exception e) {
			mUndoCallback.failure(e);
		}
		mUndoCallback.finish();
	}

	@Override
	public String getScheme() {
		String param = SerializedUtils.serializeBundle(params);
		return "daummail://daum.net/" + getCommandName() + "?param=" + param;
	}

	@Override
	public String getCommandName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public T undoAction(Context c, Bundle args) {
		return null;
	}

	@Override
	public boolean canUndo() {
		return false;
	}

	@Override
	public boolean needProceduralExecution() {
		return false;
	}

	protected CommandCallback<T> mCallback = new CommandCallback<T>() {
		@Override
		public final void success(T result) {
		}
	};
	protected CommandCallback<T> mUndoCallback = new CommandCallback<T>() {
		@Override
		public final void success(T result) {
		}
	};

}
