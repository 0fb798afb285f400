/*
 * Queues the command in CommandManager instead of running it at once, so procedural commands run
 * one after another. onLoadFinished signals the queue before the command's own callbacks run,
 * which starts the next queued command.
 */
package net.daum.android.solmail.command.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;

/**
 * Command manage가 처리해주는 Command 
 * @param <T> the type parameter
 */
public abstract class ProceduralCommand<T> extends BackgroundCommand<T> {

	public ProceduralCommand(Context context) {
		super(context);
	}

	@Override
	public void execute(Fragment f) {
		CommandManager.getInstance().addQueue(this, f);
	}

	@Override
	public void execute(FragmentActivity fa) {
		CommandManager.getInstance().addQueue(this, fa);
	}

	@Override
	public void onLoadFinished(Loader<CommandResult<T>> loader, CommandResult<T> result) {
		// queueCallback.success is called whatever the result, so a failed command still frees the
		// queue.
		if(queueCallback != null)
			queueCallback.success(null);
		super.onLoadFinished(loader, result);
	}


	@Override
	public boolean needProceduralExecution() {
		return true;
	}
	
	private CommandCallback<Void> queueCallback =new CommandCallback<Void>(){
		@Override
		public void success(Void o) {
		}
		
	};
	public void setQueueCallback(CommandCallback<Void> cb){
		this.queueCallback = cb;
	}
	public CommandCallback<Void> getQueueCallback(){ 
		return queueCallback;
	}
}
