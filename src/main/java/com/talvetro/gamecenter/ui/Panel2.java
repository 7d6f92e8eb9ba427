package com.talvetro.gamecenter.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.talvetro.gamecenter.Configuration;

/**
 * A panel that a DragHandle opens and closes: the handle on top, the content below it. Dragging the
 * handle down opens the content, dragging it up closes it. The panel starts closed.
 */
public class Panel2 extends LinearLayout {

    private final View mContent;
    private final float mMinDrag;
    private float mDownY;

    public Panel2(Context context, DragHandle handle, View content) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        // The handle forwards its touches here, so it needs this panel before any touch arrives.
        handle.mPanel = this;
        mContent = content;
        mMinDrag = 10 * Configuration.getDensity(context);
        addView(handle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        content.setVisibility(View.GONE);
    }

    /**
     * Gets the handle's gestures: DOWN from its onInterceptTouchEvent, the rest from its
     * onTouchEvent. Returning true on DOWN keeps the whole drag on the handle.
     */
    boolean interceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = event.getRawY();
            return true;
        case MotionEvent.ACTION_UP:
            float dy = event.getRawY() - mDownY;
            if (dy >= mMinDrag) {
                setOpen(true);
            } else if (dy <= -mMinDrag) {
                setOpen(false);
            }
            return true;
        default:
            return false;
        }
    }

    private void setOpen(boolean open) {
        mContent.setVisibility(open ? View.VISIBLE : View.GONE);
    }
}
