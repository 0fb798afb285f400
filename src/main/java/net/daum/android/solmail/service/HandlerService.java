/*
 * Runs each start intent on a single background HandlerThread, one at a time, with a way to jump
 * the queue. onCreate starts the thread and its handler, every start request becomes a message
 * whose handling calls the subclass's onHandleIntent on that thread, and onDestroy quits the
 * looper. Subclasses implement only onHandleIntent.
 */
package net.daum.android.solmail.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.WorkerThread;

@SuppressWarnings("deprecation")
public abstract class HandlerService extends Service {
	
	private String name;
	private volatile ServiceHandler handler;
	private volatile Looper looper;
	
	final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}
		@Override
		public final void handleMessage(final Message msg) {
			onHandleIntent((Intent) msg.obj);
		}
	}

	public HandlerService(String name) {
		super();
		this.name = name;
	}

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("IntentService[" + name + "]");
        thread.start();
        looper = thread.getLooper();
        handler = new ServiceHandler(looper);
    }

    @Override
    public void onStart(final Intent intent, int startId) {
    	
    	// Intents without a "command" extra default to 1 and are queued in arrival order.
    	int command = intent.getIntExtra("command", 1);
    	Message msg = handler.obtainMessage();
    	msg.arg1 = startId;
    	msg.obj = intent;
    	// command 2 is handled ahead of the queued intents
    	if(command == 2) {
    		handler.sendMessageAtFrontOfQueue(msg);
    	} else {
    		handler.sendMessage(msg);
    	}
    	
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	onStart(intent,  startId);
        // Not sticky, so the system does not restart the service with a null intent after the
        // process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Quitting discards messages still queued, so intents not yet handled are dropped.
        looper.quit();
    }
    
    @WorkerThread
    protected abstract void onHandleIntent(Intent intent);
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
