/*
 * Base for screens that build their content lazily: the constructor creates and stores a full-size
 * root ViewGroup, and subclasses fill it through enrichContent, which initializeIfNecessary runs
 * once, followed by onFinishInit. bringSelfToFront builds the content on demand and then hands the
 * view to the profile's view strategy. generateTextView is a shared factory for styled TextViews.
 */
package com.talvetro.gamecenter.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gc.DGCInternal;

abstract class AbstractView {
	public static final int DEFAULT_NO_ITEMS_TEXT_COLOR = 0xff909090;

	public static final float DEFAULT_NO_ITEMS_TEXT_SIZE = 16.0f;

	public static final int DIVIDER_HEIGHT = 40;

	public static final int FILL_PARENT = ViewGroup.LayoutParams.FILL_PARENT;

	public static final int MARGIN_BOTTOM = 10;

	public static final int MARGIN_H = 7;

	public static final int MARGIN_LEFT = MARGIN_H;

	public static final int MARGIN_RIGHT = MARGIN_H;

	public static final int MARGIN_TOP = 10;

	public static final int MARGIN_V = 10;

	public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

	/**
	 * Each optional argument is applied only when it is positive or non-null, so callers pass -1
	 * or null to keep the TextView's default; the text color is set in every case, after the other
	 * settings.
	 */
	public static final TextView generateTextView(Activity a, int ID, String text,
			float size, int gravity, int backgroundDrawableID,
			View.OnClickListener l) {
		TextView t = new TextView(a);
		if (ID > 0) {
			t.setId(ID);
		}
		if (text != null && text.length() > 0) {
			t.setText(text);
		}
		if (size > 0) {
			t.setTextSize(size);
		}
		if (gravity > 0) {
			t.setGravity(gravity);
		}
		if (backgroundDrawableID > 0) {
			t.setBackgroundDrawable(DGCInternal.getInstance().getDrawable(backgroundDrawableID));
		}
		if (l != null) {
			t.setOnClickListener(l);
		}
		t.setTextColor(0xff404040);
		return t;
	}

	private boolean mIsEnriched = false;

	private ViewGroup mParent;

	protected Profile mProfile;

	public AbstractView(Profile profile) {
		mProfile = profile;
		ViewGroup parent = returnParent(profile);
		// A null parent is rejected at construction, so getContentView and initializeIfNecessary
		// never work on a null root.
		if (parent == null) {
			throw new NullPointerException(
					"getParent() must return a non-null ViewGroup.");
		}
		parent.setLayoutParams(new ViewGroup.LayoutParams(FILL_PARENT,
				FILL_PARENT));
		mParent = parent;
	}

	public abstract void enrichContent(ViewGroup parent);

	public final void bringSelfToFront() {
		initializeIfNecessary();
		mProfile.getViewStrategy().bringViewIn(this);
	}

	public final View getContentView() {
		return mParent;
	}

	public final void initializeIfNecessary() {
		if (!mIsEnriched) {
			enrichContent(mParent);
			onFinishInit();
			// The flag is set only after both calls return, so if enrichContent throws, the next
			// call runs the whole build again.
			mIsEnriched = true;
		}
	}

	protected void onFinishInit() {
	}

	protected void onRemovedFromWindow() {
	}

	protected ViewGroup returnParent(Profile profile) {
		return new RelativeLayout(profile);
	}
}
