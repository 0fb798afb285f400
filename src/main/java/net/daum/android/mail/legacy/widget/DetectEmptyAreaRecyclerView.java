/*
 * A RecyclerView that feeds touches landing outside every child to a GestureDetector, whose
 * listener is an ApiConfig built around this view. A callback for those empty-area touches is held
 * in noChildClickListener. Every event still goes on to normal RecyclerView dispatch.
 */
package net.daum.android.mail.legacy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import app.gesture.ApiConfig;

import mail.widget.MailCallback;

public class DetectEmptyAreaRecyclerView extends RecyclerView {
	public GestureDetector gestureDetector = null;
	public MailCallback noChildClickListener;
	
	public DetectEmptyAreaRecyclerView(Context context) {
		super(context);
		initGestureDetector();
	}
	
	public DetectEmptyAreaRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGestureDetector();
	}
	
	public DetectEmptyAreaRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initGestureDetector();
	}
 
	/** 터치 이벤트를 받아서 아이템 터치를 한 것이 아닌 경우에만 */
	@Override
	public final boolean dispatchTouchEvent(MotionEvent e) {
		// The hit test runs for each event on its own, so a gesture that moves onto an item stops
		// feeding the detector from that event on.
		if (findChildViewUnder(e.getX(), e.getY()) == null){
			gestureDetector.onTouchEvent(e);
		}

		// Always dispatched, so scrolling and item touches behave as in a plain RecyclerView, and
		// super's result is returned.
		return super.dispatchTouchEvent(e);
	}
	
	/** 반드시 생성자에서 호출 해줘야 함. */
	public final void initGestureDetector() {
		// gestureDetector starts as null, so dispatchTouchEvent would throw if this had not run.
		gestureDetector = new GestureDetector(getContext(), new ApiConfig(this, 1));
	}
	

	/** 아이템 터치가 아닌 경우에만 호출됨. gestureDetector 에서 */
	public void setOnNoChildClickListener(MailCallback listener) {
		noChildClickListener = listener;
	}
}
