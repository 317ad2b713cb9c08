/*
 * ScrollView subclass that keeps a reference to its first child once inflation finishes and passes
 * every touch event on to ScrollView unchanged.
 */
package com.ok619.ybg.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class CustomerScrollView extends ScrollView {

	public CustomerScrollView(Context context) {
		super(context);
	}

	public CustomerScrollView(Context context, AttributeSet attribute) {
		super(context, attribute);
	}

	public CustomerScrollView(Context context, AttributeSet attribute,
			int defStyle) {
		super(context, attribute, defStyle);
	}

	private Rect mRect = new Rect();

	private View mView;

	@Override
	protected void onFinishInflate() {
		// A ScrollView takes a single direct child, so the first child is the content; mView stays
		// null if the layout gave none.
		if (getChildCount() > 0) {
			mView = getChildAt(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if (mView == null) {
			return super.onTouchEvent(ev);
		} else {
			return super.onTouchEvent(ev);
		}
	}
}
