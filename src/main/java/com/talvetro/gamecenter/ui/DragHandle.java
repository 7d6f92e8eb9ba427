package com.talvetro.gamecenter.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class DragHandle extends LinearLayout {
	
	/**
	 * This class never assigns mPanel, and both touch methods dereference it, so it must be set before
	 * touch events arrive.
	 */
	Panel2 mPanel;
	
	public DragHandle(Context context) {
		super(context);
	}
	
	public DragHandle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public boolean onInterceptTouchEvent(MotionEvent event) 
	{
		return mPanel.interceptTouchEvent(event) || super.onInterceptTouchEvent(event);
	}

	/**
	 * ACTION_DOWN is skipped because onInterceptTouchEvent already passed it to mPanel. Returning true
	 * keeps the rest of the gesture here.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() != MotionEvent.ACTION_DOWN)
			mPanel.interceptTouchEvent(event);
		return true;
	}
}
