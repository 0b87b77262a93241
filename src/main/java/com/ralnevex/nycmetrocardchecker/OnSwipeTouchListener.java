/*
 * Wraps a GestureDetector whose fling callback calls the overridable onSwipeRight. It also
 * provides the shared right-swipe test that ListSwipeTouchListener calls. Unlike that class,
 * onTouch here returns the detector's result.
 */
package com.ralnevex.nycmetrocardchecker;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

/**
 * Calls onSwipeRight when the view it is set on is flung to the right.
 */
public class OnSwipeTouchListener implements OnTouchListener {

	/**
	 * Distance is in pixels and speed in pixels per second; a swipe must strictly exceed both.
	 */
	static final int SWIPE_THRESHOLD = 100;
	static final int SWIPE_VELOCITY_THRESHOLD = 100;

	private final GestureDetector gestureDetector;

	public OnSwipeTouchListener(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 != null && isRightSwipe(e1, e2, velocityX)) {
					onSwipeRight();
					return true;
				}
				return false;
			}
		});
	}

	/** A fling mostly to the right, far and fast enough to be a swipe. */
	static boolean isRightSwipe(MotionEvent e1, MotionEvent e2, float velocityX) {
		float diffX = e2.getX() - e1.getX();
		// Example: moving x from 10 to 300 with y unchanged gives diffX 290. That is over 100 and
		// larger than the zero vertical change, so it counts if fast enough. With e1 and e2
		// swapped, diffX is -290 and the test fails.
		return diffX > SWIPE_THRESHOLD && Math.abs(diffX) > Math.abs(e2.getY() - e1.getY())
				&& Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	public void onSwipeRight() {
	}
}
