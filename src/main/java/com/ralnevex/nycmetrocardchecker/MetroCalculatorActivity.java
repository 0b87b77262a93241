/*
 * Reads an amount when the button is pressed and shows how many whole fares it buys at four fixed
 * prices. An empty field only shows a toast and leaves the result text as it was.
 */
package com.ralnevex.nycmetrocardchecker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Fare calculator, opened from the card screen: for an amount, how many whole fares it pays at
 * each of the four fare types. It stores nothing.
 */
public class MetroCalculatorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calculator);

		final EditText amount = (EditText) findViewById(R.id.amount);
		final TextView result = (TextView) findViewById(R.id.result);
		Button calculate = (Button) findViewById(R.id.calculate);
		calculate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Only the exact empty string is checked here.
				if (amount.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "Enter an amount", Toast.LENGTH_LONG).show();
				} else {
					// Truncated as the balance dialog truncates, e.g. 20 at 2.75 pays 7 fares.
					float x = Float.parseFloat(amount.getText().toString());
					// The (int) cast truncates toward zero. For 6.5: 6.5/1.35 = 4.81 gives 4,
					// 6.5/2.75 = 2.36 gives 2, 6.5/3.25 = 2, and 6.5/6.50 = 1. These are the
					// values CalculatorTest expects.
					result.setText("Senior: " + (int) (x / 1.35) + " fares\n"
							+ "Regular: " + (int) (x / 2.75) + " fares\n"
							+ "Senior Express: " + (int) (x / 3.25) + " fares\n"
							+ "Regular Express: " + (int) (x / 6.50) + " fares");
				}
			}
		});
	}
}
