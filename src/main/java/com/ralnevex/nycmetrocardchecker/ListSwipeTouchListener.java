/*
 * Maps a horizontal fling on a ListView to the row where the finger went down. It reuses
 * OnSwipeTouchListener's right-swipe test for both directions, swapping the start and end events
 * to detect a left swipe. Subclasses override onSwipeRight and onSwipeLeft to act on the gesture.
 */
package com.ralnevex.nycmetrocardchecker;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Set on a list: a right fling over a row calls onSwipeRight with that row's position, a left
 * fling over a row calls onSwipeLeft. Every touch still goes on to the list, so taps and long
 * presses on rows work as before.
 */
public class ListSwipeTouchListener implements OnTouchListener {

	private final GestureDetector gestureDetector;

	public ListSwipeTouchListener(Context context, final ListView listView) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The detector may pass no start event, and without one there is no row to look
				// up.
				if (e1 == null) {
					return false;
				}
				// The row comes from the point where the finger went down, not where it lifted.
				int position = listView.pointToPosition((int) e1.getX(), (int) e1.getY());
				if (position == AdapterView.INVALID_POSITION) {
					return false;
				}
				if (OnSwipeTouchListener.isRightSwipe(e1, e2, velocityX)) {
					onSwipeRight(position);
					return true;
				}
				// The same test with the two ends swapped: a swipe to the left.
				if (OnSwipeTouchListener.isRightSwipe(e2, e1, velocityX)) {
					onSwipeLeft();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return false;
	}

	/**
	 * Empty by default; a subclass overrides it to act on the flung row's adapter position.
	 */
	public void onSwipeRight(int position) {
	}

	public void onSwipeLeft() {
	}
}
