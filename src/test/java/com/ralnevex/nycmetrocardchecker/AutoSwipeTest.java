/*
 * Checks the receiver end to end. Opening the list arms one alarm at the next 23:30 on an auto
 * card's day. Firing it swipes only the auto cards riding that weekday and arms the next slot. The
 * second test sends intents directly, with and without the fired-time extra, to check cancellation
 * and a fixed Monday.
 */
package com.ralnevex.nycmetrocardchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.ralnevex.waker.service.AlarmServiceBroadcastReciever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

/** The auto cards are swiped on their riding days at 23:30. */
@RunWith(RobolectricTestRunner.class)
public class AutoSwipeTest extends AppTest {

	@Test
	public void autoCardLosesItsDailySwipesOnItsRidingDays() {
		store("Work", "regular", "20.00", 7, true, Alarm.Day.MONDAY);
		store("Bus", "senior", "10.5", 7, false, Alarm.Day.MONDAY, Alarm.Day.WEDNESDAY);
		// Read before the list opens, so the slot scheduled then must come after it.
		long now = System.currentTimeMillis();
		openList();

		ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		Calendar time = at(alarm.getTriggerAtMs());
		assertEquals(23, time.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, time.get(Calendar.MINUTE));
		boolean monday = time.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY;
		assertTrue(monday || time.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY);
		// The riding time before it is already past: Wednesday's is Monday's, Monday's last Wednesday's.
		time.add(Calendar.DAY_OF_MONTH, monday ? -5 : -2);
		// This proves the chosen slot is the earliest: the riding slot before it has already
		// passed.
		assertTrue(time.getTimeInMillis() <= now);

		// fireAlarm sends the pending broadcast, extra included, to the receiver.
		alarms().fireAlarm(alarm);
		idle();
		// 10.5 minus two senior fares of 1.35 is 7.80, and fares drop from 7 to 5. The manual Work
		// card keeps 20.00.
		assertEquals("7.80", stored("Bus").getCardBalance());
		assertEquals(5, stored("Bus").getCardFares());
		assertEquals("20.00", stored("Work").getCardBalance());
		time = at(alarm.getTriggerAtMs());
		// Monday is followed by Wednesday, two days later; Wednesday is followed by the next
		// Monday, five days later.
		time.add(Calendar.DAY_OF_MONTH, monday ? 2 : 5);
		assertEquals(time.getTimeInMillis(), alarms().peekNextScheduledAlarm().getTriggerAtMs());
	}

	@Test
	public void onlyAutoCardsRidingThatDayAreSwipedAndTheNextRidingTimeFollows() {
		store("Work", "regular", "20.00", 7, true, Alarm.Day.MONDAY);
		// With only a manual card there is no slot, so schedule cancels and no alarm stays set.
		send(new Intent(RuntimeEnvironment.getApplication(), AlarmServiceBroadcastReciever.class));
		assertNull(alarms().peekNextScheduledAlarm());

		store("Bus", "senior", "10.5", 7, false, Alarm.Day.MONDAY, Alarm.Day.WEDNESDAY);
		store("Gym", "regular", "30.00", 10, false, Alarm.Day.TUESDAY);
		Calendar monday = Calendar.getInstance();
		monday.clear();
		// A Monday at 23:30. Bus rides on Mondays, Gym only on Tuesdays.
		monday.set(2027, Calendar.JANUARY, 4, 23, 30);
		Intent goesOff = new Intent(RuntimeEnvironment.getApplication(), AlarmServiceBroadcastReciever.class);
		goesOff.putExtra("alarm_time", monday.getTimeInMillis());
		send(goesOff);

		assertEquals("7.80", stored("Bus").getCardBalance());
		assertEquals("30.00", stored("Gym").getCardBalance());
		assertEquals("20.00", stored("Work").getCardBalance());
		monday.add(Calendar.DAY_OF_MONTH, 1);
		// Gym's Tuesday 23:30 comes before Bus's Wednesday. It is searched from the fired Monday,
		// even though that Monday is still ahead of now.
		assertEquals(monday.getTimeInMillis(), alarms().peekNextScheduledAlarm().getTriggerAtMs());
	}

	private static void send(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		idle();
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	private static Calendar at(long millis) {
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(millis);
		return time;
	}
}
