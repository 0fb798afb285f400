/*
 * Base activity that reports its lifecycle to the TaskStateManager singleton, gives each created
 * page a millisecond timestamp as its id, and remembers where on screen the last touch began.
 * Subclasses that override these methods must call through to them so the manager still sees
 * create, new intent, resume, stop and final destroy.
 */
package net.daum.mf.tiara;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;

/**
 * @deprecated Deprecated.
 */
@Deprecated
public class TiaraActionBarBaseActivity extends AppCompatActivity {
	/**
	 * @deprecated Deprecated.
	 */
	@Deprecated
	protected boolean isMainActivity = false;

	protected long pageUniqueId;
	/**
	 * Raw screen coordinates of the latest ACTION_DOWN, and -1 until the first touch; moves and
	 * lifts leave them unchanged.
	 */
	protected int clickRawPosX = -1;
    protected int clickRawPosY = -1;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageUniqueId = System.currentTimeMillis(); 
        TaskStateManager.getInstance().onCreate(this);
    }
    
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		TaskStateManager.getInstance().onNewIntent(this);
    }
    
	@Override
	public void onResume() {
		super.onResume();
		// Resume and stop pass the application context, while create, new intent and destroy pass
		// the activity itself.
		TaskStateManager.getInstance().onResume(getApplicationContext());
	}
	
	@Override
	public void onStop() {
		super.onStop();
		TaskStateManager.getInstance().onStop(getApplicationContext());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        // Only a finishing activity is reported, so a destroy caused by a configuration change is
        // not.
        if (isFinishing()) {
            TaskStateManager.getInstance().onDestroy(this);
        }
	}
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
       	 	clickRawPosX = (int) ev.getRawX();
       	 	clickRawPosY = (int) ev.getRawY();
        }       
		        
        boolean result = false;
        try {
        	// 강제종료 오류 방지 처리
        	result = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
        	// Any exception from normal dispatch is logged and swallowed, and the event is then
        	// reported as not consumed.
        	Log.e("TiaraActivity", "dispatchTouchEvent()", e);
        }
        return result;
    }
	public long getPageUniqueId() {
		return pageUniqueId;
	}

	public int getClickRawPosX() {
		return clickRawPosX;
	}

	public int getClickRawPosY() {
		return clickRawPosY;
	}    
}
