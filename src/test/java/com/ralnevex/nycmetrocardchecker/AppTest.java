/*
 * Base for the Robolectric tests. Its helpers store cards directly through Database and read them
 * back by name. They start activities from intents as the app would, and drive the UI with clicks,
 * dialog entry and synthetic touch streams. Every store helper calls Database.init first, because
 * the cleanup after each test closes the handle. idle runs the main looper so posted work finishes
 * before the assertions.
 */
package com.ralnevex.nycmetrocardchecker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevex.waker.database.Database;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.time.Duration;
import java.util.Calendar;

/** What the tests share: stored cards, and taps and flings as a finger makes them. */
abstract class AppTest {

	/** The app keeps these in statics, which outlive one test. */
	@After
	public void leaveApp() {
		// With the handle null, the next test's init opens a new one instead of reusing this one.
		Database.deactivate();
		AlarmActivity.deleteAlarm = false;
		AlarmActivity.selectAll = false;
		AlarmListAdapter.deleteList_all.clear();
	}

	/**
	 * manual goes straight to setCardMode, so true makes a manual card. Every card gets two daily
	 * swipes and a 23:30 time, which the auto-swipe tests count on.
	 */
	static Alarm store(String name, String fareType, String balance, int fares, boolean manual,
			Alarm.Day... days) {
		Alarm alarm = new Alarm();
		alarm.setCardName(name);
		alarm.setFareType(fareType);
		alarm.setCardBalance(balance);
		alarm.setCardFares(fares);
		alarm.setCardMode(manual);
		alarm.setDailySwipes(2);
		for (Alarm.Day day : days) {
			alarm.addDay(day);
		}
		// Only the hour and minute are set; the date part is ignored by the scheduler.
		alarm.getAlarmTime().set(Calendar.HOUR_OF_DAY, 23);
		alarm.getAlarmTime().set(Calendar.MINUTE, 30);
		Database.init(RuntimeEnvironment.getApplication());
		// create fills in the row id, so the returned card can later be updated or deleted.
		Database.create(alarm);
		return alarm;
	}

	/**
	 * Returns the first card with exactly this name in id order, or null if there is none.
	 */
	static Alarm stored(String name) {
		Database.init(RuntimeEnvironment.getApplication());
		for (Alarm alarm : Database.getAll()) {
			if (alarm.getCardName().equals(name)) {
				return alarm;
			}
		}
		return null;
	}

	static int allStored() {
		Database.init(RuntimeEnvironment.getApplication());
		return Database.getAll().size();
	}

	static void idle() {
		// Advances the main looper's clock by half a second and runs everything due by then,
		// including posted UI work and broadcast delivery.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** The app as the launcher starts it. */
	static AlarmActivity openList() {
		// Starts from the launcher intent; the assertion checks that AlarmActivity is the entry
		// point.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ralnevex.nycmetrocardchecker");
		assertEquals(AlarmActivity.class.getName(), launch.getComponent().getClassName());
		AlarmActivity list = Robolectric.buildActivity(AlarmActivity.class, launch).setup().get();
		idle();
		return list;
	}

	/** The card screen, with the extra that the list ("alarm") or the fare type screen ("fare_type") hands it. */
	static AlarmSettingActivity cardScreen(String name, Serializable value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmSettingActivity.class);
		intent.putExtra(name, value);
		// setup takes the activity through create, start and resume, so its views are ready to
		// use.
		AlarmSettingActivity card = Robolectric.buildActivity(AlarmSettingActivity.class, intent).setup().get();
		idle();
		return card;
	}

	/** The activity that the given one started last, brought up as the app would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The started intent is passed on unchanged, so the new activity gets its extras as it
		// would in the app.
		T activity = (T) Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Types a balance into the card screen's balance dialog and presses Done. */
	static void enterBalance(AlarmSettingActivity card, String balance) {
		// balanceLayout opens the dialog, getLatestDialog returns the one just shown, and j1 is
		// its entry field.
		card.findViewById(R.id.balanceLayout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.j1)).setText(balance);
		dialog.findViewById(R.id.done).performClick();
		idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static View row(AlarmActivity list, int position) {
		ListView listView = (ListView) list.findViewById(android.R.id.list);
		// getChildAt counts only visible rows, so the adapter position is shifted by the first
		// visible one.
		return listView.getChildAt(position - listView.getFirstVisiblePosition());
	}

	/** A finger put down, moved and lifted across the view at height y, in view coordinates. */
	static void fling(View view, float fromX, float toX, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
		// Two moves, at one third and two thirds of the way and 10 ms apart, let the detector
		// measure a velocity. 290 pixels in 30 ms is about 9,700 pixels a second, well above the
		// 100 threshold.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (2 * fromX + toX) / 3, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, (fromX + 2 * toX) / 3, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, toX, y, 0));
		idle();
	}

	/** A right or left fling across the given row of the card list. */
	static void swipeRow(AlarmActivity list, int position, boolean right) {
		View row = row(list, position);
		// The vertical middle of the row, in list coordinates, so pointToPosition maps the start
		// point back to this row.
		float y = row.getTop() + row.getHeight() / 2f;
		// Sent to the ListView itself. From x 10 to 300 is a right fling and 300 to 10 a left one,
		// each 290 pixels.
		fling(list.findViewById(android.R.id.list), right ? 10 : 300, right ? 300 : 10, y);
	}
}
