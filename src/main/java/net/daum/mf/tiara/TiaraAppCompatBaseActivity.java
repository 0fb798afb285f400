/*
 * Base activity on the androidx AppCompatActivity with the same tracking behavior as
 * TiaraActionBarBaseActivity: lifecycle calls go to the TaskStateManager singleton, the creation
 * time becomes the page id, and each touch-down position is stored.
 */
package net.daum.mf.tiara;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;

/**
 * TIARA의 기본 Activity 입니다.
 */
public class TiaraAppCompatBaseActivity extends AppCompatActivity {

	protected long pageUniqueId;
	protected int clickRawPosX = -1;
    protected int clickRawPosY = -1;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set once per onCreate in milliseconds; it reads 0 before onCreate runs.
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
        // isFinishing is false when the activity is destroyed for recreation, so only a final
        // destroy is forwarded.
        if (isFinishing()) {
            TaskStateManager.getInstance().onDestroy(this);
        }
	}
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only down events update the stored position, so it marks where the latest gesture
		// started.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
       	 	clickRawPosX = (int) ev.getRawX();
       	 	clickRawPosY = (int) ev.getRawY();
        }       
		        
        boolean result = false;
        try {
        	// 강제종료 오류 방지 처리
        	result = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
        	// A failure inside normal dispatch is logged instead of crashing the activity, and
        	// false is returned.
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
