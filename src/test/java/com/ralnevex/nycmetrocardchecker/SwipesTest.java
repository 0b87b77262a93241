/*
 * Drives the card list and the card screen under Robolectric, then checks what the user sees
 * (toasts, balance and fare text, checkboxes, title bars) against what the database holds. Each
 * test stores cards through inherited helpers, opens a screen, swipes or clicks, and reads the
 * stored card back by name. Manual cards, stored with true, lose a fare at once on a list swipe,
 * but on the card screen only once saved. Auto cards refuse list swipes, yet change at once on the
 * screen's plus and minus buttons. Left swipe opens a delete mode, whose selection, select all,
 * back and delete are checked.
 */
package com.ralnevex.nycmetrocardchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ralnevex.waker.database.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** Swipes on the card screen and in the list, and delete mode. */
@RunWith(RobolectricTestRunner.class)
public class SwipesTest extends AppTest {

	@Test
	public void rightSwipeOnAManualRowTakesOneFareAndStoresIt() {
		store("Work", "regular", "20.00", 7, true);
		AlarmActivity list = openList();
		swipeRow(list, 0, true);
		assertEquals("Work card has just been manually swiped.", ShadowToast.getTextOfLatestToast());
		// A regular fare here is 2.75: 20.00 - 2.75 = 17.25, and the fare count drops from 7 to 6.
		assertEquals("$17.25", ((TextView) row(list, 0).findViewById(R.id.alarmTime)).getText().toString());
		assertEquals("6 Fares Left", ((TextView) row(list, 0).findViewById(R.id.fares)).getText().toString());
		assertEquals("17.25", stored("Work").getCardBalance());
		assertEquals(6, stored("Work").getCardFares());
		// A locale with a decimal comma still stores a balance that reads back.
		Locale.setDefault(Locale.GERMANY);
		swipeRow(list, 0, true);
		swipeRow(list, 0, true);
		assertEquals("11.75", stored("Work").getCardBalance());
	}

	@Test
	public void rightSwipeLeavesAutoCardsAndBalancesUnderTheFareAlone() {
		store("Low", "regularExpress", "5.00", 0, true);
		store("Bus", "senior", "10.5", 7, false, Alarm.Day.MONDAY);
		store("Old", "senior", "2.00", 1, true);
		AlarmActivity list = openList();
		// Row indexes assume rows show in the order the cards were stored: Low, Bus, Old.
		swipeRow(list, 0, true);
		assertEquals("Low card has too little balance for a fare.", ShadowToast.getTextOfLatestToast());
		assertEquals("5.00", stored("Low").getCardBalance());
		// A refused swipe leaves both the balance and the fare count untouched.
		assertEquals(0, stored("Low").getCardFares());
		swipeRow(list, 2, true);
		// A senior fare here is 1.35, so 2.00 - 1.35 leaves 0.65, which is stored without its
		// leading zero.
		assertEquals(".65", stored("Old").getCardBalance());
		swipeRow(list, 1, true);
		assertEquals("This is under Auto Swiped mode", ShadowToast.getTextOfLatestToast());
		assertEquals("10.5", stored("Bus").getCardBalance());
		assertEquals(7, stored("Bus").getCardFares());
	}

	@Test
	public void manualCardScreenSwipeCountsOnlyOnceSaved() {
		Alarm work = store("Work", "regular", "20.00", 7, true);
		AlarmSettingActivity card = cardScreen("alarm", work);
		// The fling changes only what the screen shows. The database keeps 20.00 until the save
		// click.
		fling(card.findViewById(R.id.swipeManualButton), 10, 230, 30);
		assertEquals("$17.25", text(card, R.id.tvBalance));
		assertEquals("6 Fares Left", text(card, R.id.tvFares));
		assertEquals("20.00", stored("Work").getCardBalance());
		card.findViewById(R.id.saveButton).performClick();
		// Compared as a number, so the check does not depend on how the saved string is formatted.
		assertEquals(17.25, Double.parseDouble(stored("Work").getCardBalance()), 0.001);
		assertEquals(6, stored("Work").getCardFares());
	}

	@Test
	public void autoCardScreenButtonsTakeAndGiveAFareAtOnce() {
		Alarm bus = store("Bus", "senior", "10.5", 7, false, Alarm.Day.MONDAY);
		AlarmSettingActivity card = cardScreen("alarm", bus);
		// On an auto card the button writes at once, with no save: 10.5 - 1.35 = 9.15.
		card.findViewById(R.id.swipeMinus).performClick();
		assertEquals("$9.15", text(card, R.id.tvBalance));
		assertEquals(9.15, Double.parseDouble(stored("Bus").getCardBalance()), 0.001);
		assertEquals(6, stored("Bus").getCardFares());
		// Plus gives back the same 1.35 and the fare, which restores 10.50 and 7.
		card.findViewById(R.id.swipePlus).performClick();
		assertEquals("$10.50", text(card, R.id.tvBalance));
		assertEquals(10.5, Double.parseDouble(stored("Bus").getCardBalance()), 0.001);
		assertEquals(7, stored("Bus").getCardFares());
		// The minus click stores the typed balance along with the fare: 30 - 1.35 = 28.65.
		enterBalance(card, "30");
		card.findViewById(R.id.swipeMinus).performClick();
		assertEquals("$28.65", text(card, R.id.tvBalance));
		assertEquals(28.65, Double.parseDouble(stored("Bus").getCardBalance()), 0.001);
	}

	@Test
	public void leftSwipeEntersDeleteModeAndDeletesTheTickedCards() {
		store("Work", "regular", "20.00", 7, true);
		store("Bus", "senior", "10.5", 7, false, Alarm.Day.MONDAY);
		AlarmActivity list = openList();
		// Entering delete mode ticks nothing and shows a checkbox on each row.
		swipeRow(list, 0, false);
		assertEquals("0 Selected", text(list, R.id.selectedText));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.checkBox).getVisibility());
		row(list, 0).findViewById(R.id.checkBox).performClick();
		assertEquals("1 Selected", text(list, R.id.selectedText));
		list.findViewById(R.id.deleteButton).performClick();
		idle();
		assertNull(stored("Work"));
		assertEquals(1, list.alarmListAdapter.getCount());
		// After deleting, the list leaves delete mode: the normal title bar returns and the delete
		// bar hides.
		assertEquals(View.VISIBLE, list.findViewById(R.id.titleBar).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.titleBar2).getVisibility());
	}

	@Test
	public void selectAllDeletesEveryCardButAnUntickedOneAndBackDeletesNone() {
		store("Work", "regular", "20.00", 7, true);
		store("Bus", "senior", "10.5", 7, false, Alarm.Day.MONDAY);
		store("Gym", "regular", "30.00", 10, true);
		AlarmActivity list = openList();

		swipeRow(list, 0, false);
		list.findViewById(R.id.selectAllButton).performClick();
		idle();
		assertEquals("3 Selected", text(list, R.id.selectedText));
		// Back leaves delete mode without deleting: the checkboxes hide and all three cards
		// remain.
		list.onBackPressed();
		idle();
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.checkBox).getVisibility());
		assertEquals(3, allStored());

		swipeRow(list, 0, false);
		list.findViewById(R.id.selectAllButton).performClick();
		idle();
		// Row 1 is Bus, so unticking it leaves two of the three cards selected, and Bus is the one
		// that survives.
		row(list, 1).findViewById(R.id.checkBox).performClick();
		assertEquals("2 Selected", text(list, R.id.selectedText));
		list.findViewById(R.id.deleteButton).performClick();
		idle();
		assertEquals(1, allStored());
		assertEquals("Bus", Database.getAll().get(0).getCardName());

		// More cards than the list shows at once: those never drawn are deleted too.
		for (int i = 0; i < 9; i++) {
			store("Card " + i, "regular", "20.00", 7, true);
		}
		// The list is reopened so that it holds Bus plus the nine new cards.
		list = openList();
		swipeRow(list, 0, false);
		list.findViewById(R.id.selectAllButton).performClick();
		idle();
		list.findViewById(R.id.deleteButton).performClick();
		idle();
		assertEquals(0, allStored());
		assertTrue(list.findViewById(android.R.id.empty).isShown());
	}
}
