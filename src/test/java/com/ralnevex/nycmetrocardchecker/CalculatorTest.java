/*
 * Opens the card screen for a regular fare and taps the calculator label, then checks the
 * calculator that starts. An empty amount gives only a toast; 6.5 gives truncated fare counts at
 * all four prices.
 */
package com.ralnevex.nycmetrocardchecker;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The fare calculator, opened from the card screen. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest extends AppTest {

	@Test
	public void fareCalcLabelOpensTheCalculatorWhichCountsWholeFares() {
		AlarmSettingActivity card = cardScreen("fare_type", "regular");
		card.findViewById(R.id.tview3).performClick();
		MetroCalculatorActivity calculator = next(card, MetroCalculatorActivity.class);

		calculator.findViewById(R.id.calculate).performClick();
		assertEquals("Enter an amount", ShadowToast.getTextOfLatestToast());
		// The refused press leaves the result view empty.
		assertEquals("", text(calculator, R.id.result));

		((EditText) calculator.findViewById(R.id.amount)).setText("6.5");
		calculator.findViewById(R.id.calculate).performClick();
		// 6.5 buys 4 fares at 1.35, 2 at 2.75, exactly 2 at 3.25 and exactly 1 at 6.50.
		assertEquals("Senior: 4 fares\nRegular: 2 fares\nSenior Express: 2 fares\nRegular Express: 1 fares",
				text(calculator, R.id.result));
	}
}
