/*
 * Stores Alarm cards in one SQLite table through a static handle that every caller shares. init
 * must run before create, update, deleteEntry or getAll, which use the handle directly. deactivate
 * closes it, and a later init reopens it. values turns a card into column values, getAll turns
 * rows back into cards, and both pack the day set into one integer bitmask.
 */
package com.ralnevex.waker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralnevex.nycmetrocardchecker.Alarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The stored cards, one row a card, in the app's own SQLite database. init opens it and
 * deactivate closes it; the other calls work on the database that init opened.
 */
public class Database extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "metrocards.db";
	private static final String TABLE = "card";
	/**
	 * getAll reads columns by index into this array, so this order must match the getInt and
	 * getString positions there.
	 */
	private static final String[] COLUMNS = { "_id", "alarm_name", "fare_type", "card_balance",
			"card_fares", "card_mode", "daily_swipes", "alarm_days", "alarm_time" };

	/**
	 * A single handle for the whole process; after deactivate it stays null until init runs again.
	 */
	private static SQLiteDatabase database;

	/**
	 * Private, so only init builds a helper; onCreate makes the table when the database file is
	 * first created.
	 */
	private Database(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "alarm_name TEXT, fare_type TEXT, card_balance TEXT, card_fares INTEGER, "
				+ "card_mode INTEGER, daily_swipes INTEGER, alarm_days INTEGER, alarm_time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static void init(Context context) {
		// Does nothing while the handle is open, and reopens it after deactivate or after it was
		// closed.
		if (database == null || !database.isOpen()) {
			database = new Database(context.getApplicationContext()).getWritableDatabase();
		}
	}

	public static void deactivate() {
		if (database != null) {
			database.close();
			database = null;
		}
	}

	public static void create(Alarm alarm) {
		// insert returns the new row id, or -1 on failure, and that becomes the card's id. update
		// and deleteEntry later find the row by this id.
		alarm.setId((int) database.insert(TABLE, null, values(alarm)));
	}

	public static void update(Alarm alarm) {
		// Matches by id only, so a card that was never created (id 0, which AUTOINCREMENT never
		// assigns) updates no row.
		database.update(TABLE, values(alarm), "_id = ?",
				new String[] { String.valueOf(alarm.getId()) });
	}

	public static void deleteEntry(Alarm alarm) {
		database.delete(TABLE, "_id = ?", new String[] { String.valueOf(alarm.getId()) });
	}

	public static List<Alarm> getAll() {
		List<Alarm> alarms = new ArrayList<Alarm>();
		// Ordering by _id returns cards in creation order; the tests' row positions depend on
		// this.
		Cursor cursor = database.query(TABLE, COLUMNS, null, null, null, null, "_id");
		while (cursor.moveToNext()) {
			Alarm alarm = new Alarm();
			alarm.setId(cursor.getInt(0));
			alarm.setCardName(cursor.getString(1));
			alarm.setFareType(cursor.getString(2));
			alarm.setCardBalance(cursor.getString(3));
			alarm.setCardFares(cursor.getInt(4));
			// Stored as 1 for manual and 0 for auto.
			alarm.setCardMode(cursor.getInt(5) == 1);
			alarm.setDailySwipes(cursor.getInt(6));
			int days = cursor.getInt(7);
			for (Alarm.Day day : Alarm.Day.values()) {
				// Bit n holds the day with ordinal n. Monday and Wednesday are bits 1 and 3,
				// stored as 2 + 8 = 10.
				if ((days & (1 << day.ordinal())) != 0) {
					alarm.addDay(day);
				}
			}
			Calendar alarmTime = Calendar.getInstance();
			// The full timestamp is restored, though the scheduler reads only the hour and minute.
			alarmTime.setTimeInMillis(cursor.getLong(8));
			alarm.setAlarmTime(alarmTime);
			alarms.add(alarm);
		}
		cursor.close();
		return alarms;
	}

	private static ContentValues values(Alarm alarm) {
		int days = 0;
		for (Alarm.Day day : alarm.getDays()) {
			// Each day sets its own bit, so adding a day twice changes nothing.
			days |= 1 << day.ordinal();
		}
		ContentValues values = new ContentValues();
		values.put("alarm_name", alarm.getCardName());
		values.put("fare_type", alarm.getFareType());
		values.put("card_balance", alarm.getCardBalance());
		values.put("card_fares", alarm.getCardFares());
		values.put("card_mode", alarm.getCardMode() ? 1 : 0);
		values.put("daily_swipes", alarm.getDailySwipes());
		values.put("alarm_days", days);
		values.put("alarm_time", alarm.getAlarmTime().getTimeInMillis());
		return values;
	}
}
