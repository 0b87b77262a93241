/*
 * Offers four fare types, each opening AlarmSettingActivity with a fare_type extra of senior,
 * regular, seniorExpress or regularExpress. These are the strings that AlarmActivity's right swipe
 * maps to a price, e.g. regularExpress to 6.50. The four labels are drawn in bold gxm.ttf loaded
 * from the app's assets.
 */
package com.ralnevex.nycmetrocardchecker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChooseFareTypeActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fare_type);
        
		TextView senior_text = (TextView) findViewById(R.id.senior_text);
		// Each label loads the font through its own createFromAsset call, which throws a
		// RuntimeException if the asset cannot be found.
		senior_text.setTypeface(Typeface.createFromAsset(getAssets(),
				"gxm.ttf"), Typeface.BOLD);

		TextView regular_text = (TextView) findViewById(R.id.regular_text);
		regular_text.setTypeface(Typeface.createFromAsset(getAssets(),
				"gxm.ttf"), Typeface.BOLD);

		TextView seniorExpress_text = (TextView) findViewById(R.id.seniorExpress_text);
		seniorExpress_text.setTypeface(Typeface.createFromAsset(getAssets(),
				"gxm.ttf"), Typeface.BOLD);

		TextView regularExpress_text = (TextView) findViewById(R.id.regularExpress_text);
		regularExpress_text.setTypeface(Typeface.createFromAsset(getAssets(),
				"gxm.ttf"), Typeface.BOLD);
		
		LinearLayout seniorButton = (LinearLayout) findViewById(R.id.seniorButton);
		seniorButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// This activity does not finish, so it stays in the back stack under
				// AlarmSettingActivity.
				Intent i = new Intent(ChooseFareTypeActivity.this,
						AlarmSettingActivity.class);
				i.putExtra("fare_type", "senior");
				startActivity(i);
			}
		});

		LinearLayout regularButton = (LinearLayout) findViewById(R.id.regularButton);
		regularButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(ChooseFareTypeActivity.this,
						AlarmSettingActivity.class);
				// A regular card has 2.75 taken off per swipe in AlarmActivity.
				i.putExtra("fare_type", "regular");
				startActivity(i);
			}
		});
		
		LinearLayout seniorExpressButton = (LinearLayout) findViewById(R.id.seniorExpressButton);
		seniorExpressButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(ChooseFareTypeActivity.this,
						AlarmSettingActivity.class);
				// A seniorExpress card has 3.25 taken off per swipe.
				i.putExtra("fare_type", "seniorExpress");
				startActivity(i);
			}
		});

		LinearLayout regularExpressButton = (LinearLayout) findViewById(R.id.regularExpressButton);
		regularExpressButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(ChooseFareTypeActivity.this,
						AlarmSettingActivity.class);
				i.putExtra("fare_type", "regularExpress");
				startActivity(i);
			}
		});
	}
}
