/*
 * onReceive loads every card and, if the intent carries a fired time, swipes the auto cards riding
 * on that weekday and writes them back. It then calls schedule, which sets or cancels a single
 * broadcast aimed back at this receiver. Each fired alarm therefore arms the next one. A broadcast
 * without the extra, such as the app's own, only reschedules.
 */
package com.ralnevex.waker.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnevex.nycmetrocardchecker.Alarm;
import com.ralnevex.waker.database.Database;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Swipes the auto cards on their riding days. The app's broadcast reschedules from the stored
 * cards: one AlarmManager alarm, aimed back here, for the earliest coming alarm time that falls on
 * one of an auto card's days. When it goes off, each auto card riding that day loses its daily
 * swipes, and the next alarm is set.
 */
public class AlarmServiceBroadcastReciever extends BroadcastReceiver {

	/** The time an alarm was set for, carried by the alarm's own intent. */
	private static final String ALARM_TIME = "alarm_time";

	@Override
	public void onReceive(Context context, Intent intent) {
		Database.init(context);
		List<Alarm> alarms = Database.getAll();
		// The next slot is searched after the later of now and the fired time. This keeps a fired
		// time that is still in the future, as a hand-sent intent may carry, from being chosen
		// again.
		long after = System.currentTimeMillis();
		if (intent.hasExtra(ALARM_TIME)) {
			long alarmTime = intent.getLongExtra(ALARM_TIME, 0);
			Calendar rideDay = Calendar.getInstance();
			rideDay.setTimeInMillis(alarmTime);
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so minus one is the Day
			// ordinal.
			Alarm.Day day = Alarm.Day.values()[rideDay.get(Calendar.DAY_OF_WEEK) - 1];
			for (Alarm alarm : alarms) {
				// Manual cards (mode true) are never swiped here.
				if (!alarm.getCardMode() && alarm.getDays().contains(day)) {
					swipe(alarm);
					Database.update(alarm);
				}
			}
			after = Math.max(after, alarmTime);
		}
		schedule(context, alarms, after);
	}

	/** Takes the card's daily swipes as a right swipe in the list takes one fare. */
	private static void swipe(Alarm alarm) {
		String fareType = alarm.getFareType();
		// Any fare type other than the three named is charged 2.75.
		double fareValue = fareType.equals("senior") ? 1.35 : fareType.equals("seniorExpress") ? 3.25
				: fareType.equals("regularExpress") ? 6.50 : 2.75;
		// Locale.US keeps a dot as the decimal separator, so parseFloat can read the result back.
		// The pattern always writes two decimals.
		DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
		for (int i = 0; i < alarm.getDailySwipes(); i++) {
			// A balance below the fare stays as it is.
			if (Float.parseFloat(alarm.getCardBalance()) >= fareValue) {
				alarm.setCardBalance(df.format(Float.parseFloat(alarm.getCardBalance()) - fareValue));
				// Fares go down by one for each swipe taken; they are not worked out from the
				// balance.
				alarm.setCardFares(alarm.getCardFares() - 1);
			}
		}
	}

	/** Sets the alarm for the earliest riding time strictly after the given time, or none. */
	private static void schedule(Context context, List<Alarm> alarms, long after) {
		// Stays null when every card is manual or has no days, which cancels the alarm below.
		Calendar next = null;
		for (Alarm alarm : alarms) {
			Calendar time = Calendar.getInstance();
			time.setTimeInMillis(after);
			// The card supplies only the hour and minute; the date comes from the start time.
			time.set(Calendar.HOUR_OF_DAY, alarm.getAlarmTime().get(Calendar.HOUR_OF_DAY));
			time.set(Calendar.MINUTE, alarm.getAlarmTime().get(Calendar.MINUTE));
			time.set(Calendar.SECOND, 0);
			time.set(Calendar.MILLISECOND, 0);
			// Eight days: today's time may have passed, and the same day next week still counts.
			for (int i = 0; i < 8 && !alarm.getCardMode(); i++, time.add(Calendar.DAY_OF_MONTH, 1)) {
				Alarm.Day day = Alarm.Day.values()[time.get(Calendar.DAY_OF_WEEK) - 1];
				// Strictly after. Example: starting Monday 23:30, a Monday/Wednesday card skips
				// Monday's equal slot, has no Tuesday, and takes Wednesday 23:30.
				if (time.getTimeInMillis() > after && alarm.getDays().contains(day)) {
					if (next == null || time.before(next)) {
						next = (Calendar) time.clone();
					}
					// Days are tried in time order, so the first match is this card's earliest
					// slot.
					break;
				}
			}
		}
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The same explicit intent and request code 0 are used every time, so the PendingIntent
		// matches the earlier one whatever its extras. FLAG_UPDATE_CURRENT swaps in the new time,
		// set replaces the pending alarm, and cancel finds it.
		Intent intent = new Intent(context, AlarmServiceBroadcastReciever.class);
		if (next != null) {
			intent.putExtra(ALARM_TIME, next.getTimeInMillis());
		}
		PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		if (next == null) {
			alarmManager.cancel(operation);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), operation);
		}
	}
}
