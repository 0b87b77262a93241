/*
 * Drives the card screens through Robolectric. It covers the list's empty views, rows and one-time
 * instruction, and the add flow from the fare type choice to the card screen. It also covers
 * saving manual and auto cards, editing a tapped card, restoring the card screen from saved state,
 * the balance dialog's checks, and the toasts that block saving. Cards are set up with store or
 * through the UI, then checked both on screen and through stored.
 */
package com.ralnevex.nycmetrocardchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.EnumSet;

/** List, add, set up and save, and edit cards. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest extends AppTest {

	@Test
	public void listShowsCardsEmptyViewsAndTheInstructionOnce() {
		AlarmActivity list = openList();
		// With no cards, both empty views show.
		assertEquals(View.VISIBLE, list.findViewById(android.R.id.empty).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.empty2).getVisibility());

		// A manual card with no days; its row is labelled Manual.
		store("Work", "regular", "20.00", 7, true);
		// A new list is opened so that it reads the store after the card was added.
		list = openList();
		assertEquals(View.INVISIBLE, list.findViewById(android.R.id.empty).getVisibility());
		View row = row(list, 0);
		assertEquals("Work (Manual)", ((TextView) row.findViewById(R.id.alarmName)).getText().toString());
		assertEquals("7 Fares Left", ((TextView) row.findViewById(R.id.fares)).getText().toString());
		TextView balance = (TextView) row.findViewById(R.id.alarmTime);
		assertEquals("$20.00", balance.getText().toString());
		assertEquals(Color.BLACK, balance.getCurrentTextColor());
		View instruction = list.findViewById(R.id.inst);
		assertEquals(View.VISIBLE, instruction.getVisibility());
		// Tapping hides the instruction, and the reopened list below keeps it hidden, so the
		// choice outlives the activity.
		instruction.performClick();
		assertEquals(View.GONE, instruction.getVisibility());

		store("Bus", "senior", "4.05", 3, false, Alarm.Day.MONDAY);
		list = openList();
		assertEquals(View.GONE, list.findViewById(R.id.inst).getVisibility());
		// The second row, since cards list in creation order.
		TextView low = (TextView) row(list, 1).findViewById(R.id.alarmTime);
		assertEquals("Bus (Auto)", ((TextView) row(list, 1).findViewById(R.id.alarmName)).getText().toString());
		// A balance of 4.05 is drawn red, where 20.00 above was black.
		assertEquals(Color.RED, low.getCurrentTextColor());
	}

	@Test
	public void addButtonLeadsThroughEachFareTypeToTheCardScreen() {
		AlarmActivity list = openList();
		list.findViewById(R.id.addWaker).performClick();
		ChooseFareTypeActivity choose = next(list, ChooseFareTypeActivity.class);
		// Each button is paired by index with the fare_type string it must send.
		int[] buttons = { R.id.seniorButton, R.id.regularButton, R.id.seniorExpressButton, R.id.regularExpressButton };
		String[] fareTypes = { "senior", "regular", "seniorExpress", "regularExpress" };
		for (int i = 0; i < buttons.length; i++) {
			choose.findViewById(buttons[i]).performClick();
			// Each click is checked only by the intent it started; no card screen is built.
			Intent intent = shadowOf(choose).getNextStartedActivity();
			assertEquals(AlarmSettingActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(fareTypes[i], intent.getStringExtra("fare_type"));
		}
	}

	@Test
	public void savedCardsListWithTheModeThatWasChosen() {
		AlarmSettingActivity card = cardScreen("fare_type", "regular");
		enterBalance(card, "20");
		card.findViewById(R.id.manual).performClick();
		((EditText) card.findViewById(R.id.edName)).setText("Work");
		card.findViewById(R.id.saveButton).performClick();
		// Save closes the screen once every required input is present.
		assertTrue(card.isFinishing());

		card = cardScreen("fare_type", "senior");
		enterBalance(card, "10.5");
		card.findViewById(R.id.auto).performClick();
		card.findViewById(R.id.mon).performClick();
		card.findViewById(R.id.wed).performClick();
		// n2 picks two daily swipes, which is read back from the store below.
		card.findViewById(R.id.n2).performClick();
		((EditText) card.findViewById(R.id.edName)).setText("Bus");
		card.findViewById(R.id.saveButton).performClick();
		assertTrue(card.isFinishing());

		Alarm bus = stored("Bus");
		assertFalse(bus.getCardMode());
		// The days come back from the stored bitmask as exactly Monday and Wednesday.
		assertEquals(EnumSet.of(Alarm.Day.MONDAY, Alarm.Day.WEDNESDAY), bus.getDays());
		assertEquals(2, bus.getDailySwipes());
		assertEquals("senior", bus.getFareType());
		AlarmActivity list = openList();
		assertEquals("Work (Manual)", ((TextView) row(list, 0).findViewById(R.id.alarmName)).getText().toString());
		// A whole-dollar entry shows two decimals, while 10.5 below shows as it was typed.
		assertEquals("$20.00", ((TextView) row(list, 0).findViewById(R.id.alarmTime)).getText().toString());
		assertEquals("Bus (Auto)", ((TextView) row(list, 1).findViewById(R.id.alarmName)).getText().toString());
		// 10.5 at 1.35 a fare is 7.78, shown as 7 fares.
		assertEquals("7 Fares Left", ((TextView) row(list, 1).findViewById(R.id.fares)).getText().toString());
		assertEquals("$10.5", ((TextView) row(list, 1).findViewById(R.id.alarmTime)).getText().toString());
	}

	@Test
	public void tappedCardOpensWithItsFieldsAndSaveUpdatesIt() {
		store("Work", "regular", "20.00", 7, true);
		store("Bus", "senior", "10.5", 7, false, Alarm.Day.MONDAY, Alarm.Day.WEDNESDAY);
		AlarmActivity list = openList();
		list.findViewById(R.id.inst).performClick();
		View row = row(list, 1);
		// A finger on the row, as a tap: the swipe listener lets it through to the list.
		View listView = list.findViewById(android.R.id.list);
		float y = row.getTop() + row.getHeight() / 2f;
		// Down and up 20 ms apart at the same point. There is no movement, so no fling, and the
		// list sees a tap on row 1.
		listView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, y, 0));
		listView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, y, 0));
		idle();
		AlarmSettingActivity card = next(list, AlarmSettingActivity.class);

		assertEquals("Bus", text(card, R.id.edName));
		assertEquals("$10.5", text(card, R.id.tvBalance));
		assertEquals("7 Fares Left", text(card, R.id.tvFares));
		// top2 is hidden on a card opened from the list.
		assertEquals(View.GONE, card.findViewById(R.id.top2).getVisibility());
		// The picked day and swipe count show through the drawable each button was given.
		assertEquals(R.drawable.mon, shadowOf(((ImageButton) card.findViewById(R.id.mon)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.n2, shadowOf(((ImageButton) card.findViewById(R.id.n2)).getDrawable()).getCreatedFromResId());
		((EditText) card.findViewById(R.id.edName)).setText("Bus 2");
		card.findViewById(R.id.saveButton).performClick();
		assertTrue(card.isFinishing());

		list = openList();
		// Still two cards: saving updated Bus in place instead of adding a new one.
		assertEquals(2, list.alarmListAdapter.getCount());
		assertEquals("Bus 2 (Auto)", ((TextView) row(list, 1).findViewById(R.id.alarmName)).getText().toString());
		Alarm bus = stored("Bus 2");
		assertEquals(EnumSet.of(Alarm.Day.MONDAY, Alarm.Day.WEDNESDAY), bus.getDays());
		assertEquals(2, bus.getDailySwipes());
		// The balance stays the stored text "10.5", with no reformatting.
		assertEquals("10.5", bus.getCardBalance());

		// Made again from its saved state, as after a rotation or a restart of the process, the
		// screen keeps what was entered.
		card = cardScreen("alarm", bus);
		((EditText) card.findViewById(R.id.edName)).setText("Bus 3");
		enterBalance(card, "30");
		Bundle saved = new Bundle();
		// The state is saved after the edits. A new activity is then built from the stored card
		// with that bundle, and the bundle's values win over the intent's card.
		card.onSaveInstanceState(saved);
		card = Robolectric.buildActivity(AlarmSettingActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				AlarmSettingActivity.class).putExtra("alarm", stored("Bus 2"))).setup(saved).get();
		assertEquals("Bus 3", text(card, R.id.edName));
		// The 30 entered in the dialog survives, shown with two decimals.
		assertEquals("$30.00", text(card, R.id.tvBalance));
	}

	@Test
	public void balanceDialogRefusesAnEmptyFieldAndReadsWholeDollarsAndDecimals() {
		AlarmSettingActivity card = cardScreen("fare_type", "regular");
		enterBalance(card, "");
		assertEquals("Enter card balance", ShadowToast.getTextOfLatestToast());
		// The balance keeps its default text "0", shown as $0.
		assertEquals("$0", text(card, R.id.tvBalance));

		enterBalance(card, "20");
		assertEquals("$20.00", text(card, R.id.tvBalance));
		// 20 at 2.75 is 7.27, so 7 fares.
		assertEquals("7 Fares Left", text(card, R.id.tvFares));

		enterBalance(card, "10.5");
		assertEquals("$10.5", text(card, R.id.tvBalance));
		// 10.5 at 2.75 is 3.82, so 3 fares.
		assertEquals("3 Fares Left", text(card, R.id.tvFares));

		enterBalance(card, "abc");
		assertEquals("Key in number or positive number only", ShadowToast.getTextOfLatestToast());
		enterBalance(card, "5000");
		assertEquals("Balance cannot be more than 999", ShadowToast.getTextOfLatestToast());
		// Neither refused entry changed the balance.
		assertEquals("$10.5", text(card, R.id.tvBalance));
		// Surrounding spaces are accepted and the entry is read as 30.
		enterBalance(card, " 30 ");
		assertEquals("$30.00", text(card, R.id.tvBalance));
	}

	@Test
	public void saveIsRefusedWithAToastForEachMissingInput() {
		AlarmSettingActivity card = cardScreen("fare_type", "regular");
		card.findViewById(R.id.manual).performClick();
		((EditText) card.findViewById(R.id.edName)).setText("Work");
		card.findViewById(R.id.saveButton).performClick();
		// The balance is checked before the name: the name was given here, but no balance.
		assertEquals("Please key in card balance.", ShadowToast.getTextOfLatestToast());
		assertFalse(card.isFinishing());

		card = cardScreen("fare_type", "regular");
		enterBalance(card, "20");
		card.findViewById(R.id.manual).performClick();
		card.findViewById(R.id.saveButton).performClick();
		// With a balance and a mode set, the missing name is what blocks the save.
		assertEquals("Please key in metrocard name", ShadowToast.getTextOfLatestToast());
		assertFalse(card.isFinishing());

		card = cardScreen("fare_type", "regular");
		enterBalance(card, "20");
		card.findViewById(R.id.auto).performClick();
		((EditText) card.findViewById(R.id.edName)).setText("Bus");
		card.findViewById(R.id.saveButton).performClick();
		// An auto card with no day picked is refused.
		assertEquals("Please pick days to ride.", ShadowToast.getTextOfLatestToast());
		assertFalse(card.isFinishing());
		// None of the refused saves reached the store.
		assertEquals(0, allStored());
		assertNull(stored("Work"));
	}
}
