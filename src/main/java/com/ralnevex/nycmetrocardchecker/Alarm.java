/*
 * Holds one fare card's settings, with the balance kept as text. It is Serializable so a whole
 * card can travel in an Intent extra. Database maps each field to a column and back, and the
 * broadcast receiver reads the mode, days, time and balance to swipe auto cards.
 */
package com.ralnevex.nycmetrocardchecker;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Set;
import java.util.TreeSet;

/**
 * A fare card. cardMode true is manual (swiped by hand), false is auto (swiped on its days,
 * dailySwipes times a day, at the time of day of alarmTime).
 */
public class Alarm implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Sunday comes first so that each ordinal equals Calendar.DAY_OF_WEEK minus one, which the
	 * receiver relies on. Database also stores each ordinal as a bit position, so reordering the
	 * constants breaks both.
	 */
	public enum Day {
		SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY;

		@Override
		public String toString() {
			// Only the first letter stays a capital, e.g. WEDNESDAY gives Wednesday.
			return name().charAt(0) + name().substring(1).toLowerCase();
		}
	}

	private int id;
	private String cardName = "";
	private String fareType = "";
	/**
	 * Other code reads this with Float.parseFloat, so it must hold a number such as "10.5".
	 */
	private String cardBalance = "0";
	private int cardFares = 0;
	private boolean cardMode = false;
	private int dailySwipes = 1;
	/**
	 * A TreeSet keeps the days in week order, Sunday first, whatever order they were added in.
	 */
	private Set<Day> days = new TreeSet<Day>();
	/**
	 * Only the hour and minute of this Calendar are used when scheduling.
	 */
	private Calendar alarmTime = Calendar.getInstance();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public String getFareType() {
		return fareType;
	}

	public void setFareType(String fareType) {
		this.fareType = fareType;
	}

	public String getCardBalance() {
		return cardBalance;
	}

	public void setCardBalance(String cardBalance) {
		this.cardBalance = cardBalance;
	}

	public int getCardFares() {
		return cardFares;
	}

	public void setCardFares(int cardFares) {
		this.cardFares = cardFares;
	}

	public boolean getCardMode() {
		return cardMode;
	}

	public void setCardMode(boolean cardMode) {
		this.cardMode = cardMode;
	}

	public int getDailySwipes() {
		return dailySwipes;
	}

	public void setDailySwipes(int dailySwipes) {
		this.dailySwipes = dailySwipes;
	}

	public Calendar getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(Calendar alarmTime) {
		this.alarmTime = alarmTime;
	}

	public Set<Day> getDays() {
		return days;
	}

	public void addDay(Day day) {
		days.add(day);
	}

	public void removeDay(Day day) {
		days.remove(day);
	}

	/** "Every Day" when all seven days are set, else the days' names joined, e.g. "Monday, Wednesday". */
	public String getRepeatDaysString() {
		// The set holds distinct values, so a size of seven means every day. An empty set gives an
		// empty string.
		if (days.size() == Day.values().length) {
			return "Every Day";
		}
		StringBuilder daysString = new StringBuilder();
		for (Day day : days) {
			if (daysString.length() > 0) {
				daysString.append(", ");
			}
			daysString.append(day);
		}
		return daysString.toString();
	}
}
