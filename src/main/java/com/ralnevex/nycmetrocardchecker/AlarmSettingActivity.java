/*
 * Lets the user create or edit one stored card record, an Alarm, holding a name, a balance, a fare
 * type and a fare count, plus riding days and daily swipes in auto mode. onCreate takes the record
 * from a saved instance state, the intent's "alarm" extra or a new Alarm, and fills the views from
 * it. It then wires listeners that change shared fields such as cardBalance, numberFares,
 * fareValue, dailySwipes and the day flags. Save copies those fields into the alarm and writes it
 * through Database only when its checks pass; auto mode also sets a 23:30 alarm time and sends a
 * broadcast. setMathAlarm must run before any listener or helper reads alarm.
 */
package com.ralnevex.nycmetrocardchecker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ralnevex.waker.database.Database;
import com.ralnevex.waker.service.AlarmServiceBroadcastReciever;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class AlarmSettingActivity extends Activity {

	/**
	 * Name of the preferences file opened in onCreate with mode 0, which is private to the app.
	 */
	public static final String MyPREFERENCES = "TrialPrefs";
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	private AdView adView;
	private Button save, cancel;
	private EditText edName, j1;
	private TextView tvFares, tvBalance, tvTimeHour, tvTimeMinute;
	private Alarm alarm;
	private int hour, minute;
	/**
	 * Holds "$0" until a balance is entered or loaded, and the save and swipe paths test for that
	 * exact text to mean no balance. Real balances are kept without the dollar sign, such as
	 * "20.00" or "10.5", so Float.parseFloat can read them.
	 */
	private String cardBalance = "$0";
	/**
	 * numberFares is the count behind the Fares Left label. dailySwipes starts at 1 and takes 1 to
	 * 5 from the number buttons, or any stored value through processDailySwipes.
	 */
	private int numberFares = 0, dailySwipes = 1;
	/**
	 * Each day flag mirrors whether that day is in the alarm's day set. The auto-mode save needs
	 * at least one of the seven to be true.
	 */
	private boolean sun = false, mon = false, tues = false,
			wed = false, thurs = false, fri = false,
			sat = false, am = true, pm = false;
	private ImageButton sunButton, monButton, tuesButton, 
			wedButton, thursButton, friButton, satButton,
			manualButton, autoButton, swipeManualButton, 
			n1Button, n2Button, n3Button, n4Button, n5Button, 
			swipePlusButton, swipeMinusButton;
	/**
	 * Dollars per fare, set from a fare type name. It stays 0.0 when none of the four names
	 * matched, and then no fare type is written on Save.
	 */
	private double fareValue;
	private MediaPlayer mediaPlayer;
	boolean editTime = false;
	boolean daysBeenSelected = false;
	/**
	 * false means auto mode and true means manual mode. The two mode buttons set it, and Save
	 * copies it into the alarm.
	 */
	boolean cardMode = false;
	private Handler repeatUpdateHandler = new Handler();
	private boolean mAutoIncrementHour = false;
	private boolean mAutoDecrementHour = false;
	private boolean mAutoIncrementMinute = false;
	private boolean mAutoDecrementMinute = false;
	DecimalFormat formatter;
	final MediaPlayer player = new MediaPlayer();
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	SoundPool soundPool;
	HashMap<Integer, Integer> soundPoolMap;
	int soundID = 1, priority = 1, no_loop = 0;
	float normal_playback_rate = 1f;
	float curVolume, leftVolume, rightVolume, maxVolume;
	/**
	 * Turned on by processBalance when a stored balance is loaded, so the balance dialog opens
	 * prefilled with it.
	 */
	boolean edit = false;
	/**
	 * Result of the name check in the last save call, read at the end of that same call.
	 */
	boolean nameFilled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_setting);

	    // swipe sound
	    soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer,Integer>();
		// The swipe sample loads in the background. soundID 1 is the key passed to every later
		// play call.
		soundPoolMap.put(soundID, soundPool.load(this, R.raw.swipe, 1));
	    
	    // set volume
		AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
	    curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The stream's current volume as a share of its maximum, used for both channels. For
        // example, 7 of 15 gives about 0.47. It is read once here, so later volume changes do not
        // reach this screen.
        leftVolume = curVolume/maxVolume;
        rightVolume = curVolume/maxVolume;
        
        // get shared preferences
        prefs= getApplicationContext().getSharedPreferences(MyPREFERENCES, 0);
        editor= prefs.edit();
        
        // Show ads
		adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(AD_UNIT_ID);
        LinearLayout adslayout = (LinearLayout) findViewById(R.id.adsLayout);
        adslayout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner is added to the adsLayout container and starts loading right away.
        adView.loadAd(adRequest);
        
        // get current time as default time
		formatter = new DecimalFormat("00");
		Calendar c = Calendar.getInstance();
		// Calendar.HOUR runs from 0 to 11, so midnight and noon come back as 0 and are turned into
		// 12 for a 12-hour clock.
		hour = c.get(Calendar.HOUR);
		minute = c.get(Calendar.MINUTE);
		if (hour == 0) {
			hour = 12;
		}
		
		// check if new alarm is a new alarm or an old alarm clicked for editing
		Bundle extras = getIntent().getExtras();
		// An "alarm" extra means an existing alarm is being edited. setMathAlarm must run first
		// because the lines below read alarm. A recreated screen takes the alarm it saved.
		if ((extras != null) && extras.containsKey("alarm")) {
			// if old alarm is auto mode, populate the UI with values from the database
			setMathAlarm((Alarm) (savedInstanceState != null ? savedInstanceState : extras).getSerializable("alarm"));
			// Taken from the loaded record, so Save stores the same mode unless a mode button is
			// tapped first.
			cardMode = alarm.getCardMode();
			// Auto-mode records get their days and daily swipes restored. Manual-mode records skip
			// those and hide their views instead. Both paths call processBalance, so the balance
			// dialog is prefilled only when editing.
			if(!cardMode) {
				processCardMode(alarm.getCardMode());
				processDays(alarm.getRepeatDaysString());
				processName(alarm.getCardName());
				processBalance(alarm.getCardBalance());
				processFaresLeft(alarm.getCardFares());
				processDailySwipes(alarm.getDailySwipes());
				processFareType(alarm.getFareType());
			} else {
				// if manual mode, remove auto mode UI elements
				setToManualUI();
				processCardMode(alarm.getCardMode());
				processName(alarm.getCardName());
				processBalance(alarm.getCardBalance());
				processFaresLeft(alarm.getCardFares());
				processFareType(alarm.getFareType());
			}	
		// check if the user is creating a new alarm from the fare type screen
		} else if (extras != null) {
			// New record from the fare type screen. The "fare_type" extra uses the same four names
			// and fares as processFareType, and any other name leaves fareValue at 0.0.
			setMathAlarm(new Alarm());
			resetDays();
			String fareType = extras.getString("fare_type");
			if (fareType.equals("senior")) {
				fareValue = 1.35;
			} else if (fareType.equals("regular")) {
				fareValue = 2.75;
			} else if (fareType.equals("seniorExpress")) {
				fareValue = 3.25;
			} else if (fareType.equals("regularExpress")) {
				fareValue = 6.50;
			}
		// otherwise start a new alarm with no days selected
		} else {
			// With no extras at all, nothing sets fareValue, so it stays 0.0 for this record.
			setMathAlarm(new Alarm());
			resetDays();
		}
		
		// apply custom fonts (bold)
		TextView cs = (TextView) findViewById(R.id.cs);
		// Each font is loaded from assets by file name. createFromAsset throws if the file cannot
		// be read.
		Typeface font = Typeface.createFromAsset(getAssets(), "gxl.ttf");
		cs.setTypeface(font, Typeface.BOLD);
		TextView tview1 = (TextView) findViewById(R.id.tview1);
		font = Typeface.createFromAsset(getAssets(), "gxm.ttf");
		tview1.setTypeface(font, Typeface.BOLD);
		TextView or = (TextView) findViewById(R.id.or);
		font = Typeface.createFromAsset(getAssets(), "gxl.ttf");
		or.setTypeface(font, Typeface.BOLD);
		
		// auto button listener
		autoButton = (ImageButton) findViewById(R.id.auto);
		// Switches to auto mode on screen only: it shows the days, swipes and card sections and
		// hides the manual swipe area. The alarm itself changes only when Save copies cardMode
		// into it.
		autoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				cardMode = false;
				autoButton.setImageResource(R.drawable.auto_button_on);
				manualButton.setImageResource(R.drawable.manual_button);
				TextView tvDays = (TextView) findViewById(R.id.tvDays);
				tvDays.setVisibility(View.VISIBLE);
				LinearLayout daysButtons = (LinearLayout) findViewById(R.id.daysButtons);
				daysButtons.setVisibility(View.VISIBLE);
				TextView tvSwipes = (TextView) findViewById(R.id.tvSwipes);
				tvSwipes.setVisibility(View.VISIBLE);
				LinearLayout swipesNumbers = (LinearLayout) findViewById(R.id.swipesNumbers);
				swipesNumbers.setVisibility(View.VISIBLE);
				TextView tvCard = (TextView) findViewById(R.id.tvCard);
				tvCard.setVisibility(View.VISIBLE);
				LinearLayout autoSwipesCards = (LinearLayout) findViewById(R.id.autoSwipesCards);
				autoSwipesCards.setVisibility(View.VISIBLE);
				LinearLayout manualSwipe = (LinearLayout) findViewById(R.id.manualSwipe);
				manualSwipe.setVisibility(View.GONE);
			}
		});
		
		// manual button listener
		manualButton = (ImageButton) findViewById(R.id.manual);
		// Does the reverse of the auto listener. It makes the same view changes as setToManualUI
		// and also swaps the two button images.
		manualButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				cardMode = true;
				manualButton.setImageResource(R.drawable.manual_button_on);
				autoButton.setImageResource(R.drawable.auto_button);
				TextView tvDays = (TextView) findViewById(R.id.tvDays);
				tvDays.setVisibility(View.GONE);
				LinearLayout l1 = (LinearLayout) findViewById(R.id.daysButtons);
				l1.setVisibility(View.GONE);
				TextView tvSwipes = (TextView) findViewById(R.id.tvSwipes);
				tvSwipes.setVisibility(View.GONE);
				LinearLayout l2 = (LinearLayout) findViewById(R.id.swipesNumbers);
				l2.setVisibility(View.GONE);
				TextView tvCard = (TextView) findViewById(R.id.tvCard);
				tvCard.setVisibility(View.GONE);
				LinearLayout l3 = (LinearLayout) findViewById(R.id.autoSwipesCards);
				l3.setVisibility(View.GONE);
				LinearLayout manualSwipe = (LinearLayout) findViewById(R.id.manualSwipe);
				manualSwipe.setVisibility(View.VISIBLE);
			}
		});
		
		// apply custom font and bold to the rest of the UI elements
		TextView tview2 = (TextView) findViewById(R.id.tview2);
		Typeface font2 = Typeface.createFromAsset(getAssets(), "gxm.ttf");
		tview2.setTypeface(font2, Typeface.BOLD);
		tvBalance = (TextView) findViewById(R.id.tvBalance);
		tvBalance.setTypeface(font2, Typeface.BOLD);
		tvFares = (TextView) findViewById(R.id.tvFares);
		tvFares.setTypeface(font2, Typeface.BOLD);
		TextView tview3 = (TextView) findViewById(R.id.tview3);
		Typeface font3 = Typeface.createFromAsset(getAssets(), "gxl.ttf");
		tview3.setTypeface(font3, Typeface.BOLD);
		
		// click on fare calc button to open fare calc activity
		tview3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(AlarmSettingActivity.this, MetroCalculatorActivity.class);
				// Opens the fare calculator on top of this screen, which keeps its fields while it
				// is underneath.
				startActivity(i);
			}
		});

		// card balance button listener
		LinearLayout balanceLayout = (LinearLayout) findViewById(R.id.balanceLayout);
		balanceLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {		

				// A new dialog is built on every tap, and j1 is pointed at its field. The Done
				// handler therefore always reads the dialog that is open.
				final Dialog dialog = new Dialog(AlarmSettingActivity.this);
				dialog.setContentView(R.layout.balance_dialog);
				dialog.setTitle("Enter New Balance");
				
				// set edit text
				j1 = (EditText) dialog.findViewById(R.id.j1);
				j1.requestFocus();
                
				// Only an edited record prefills the field. A new one opens empty even after a
				// balance was entered once.
				if (edit) {
					j1.setText(cardBalance);
				}
				
                dialog.show();
                final Handler handler = new Handler();
                // The keyboard request waits 200 ms so the dialog is on screen first. The
                // synthetic down and up touches at the field's corner then focus it the way a tap
                // would.
                handler.postDelayed(new Runnable() {
                @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(j1, InputMethodManager.SHOW_IMPLICIT);
                        j1.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                        j1.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                    }
                }, 200);
				
				// if done, change the card balance UI elements to reflect changes, and work out card fares left based on balance / fare type
				Button doneButton = (Button) dialog.findViewById(R.id.done);
				doneButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Branches in order, on the trimmed input: empty, then up to 999 in
						// digits only (whole dollars), then up to 999 with a dot (parsed as a
						// float), then any larger number, then anything else. Digits example:
						// "20" shows "$20.00" and, at 2.75, gives 20 / 2.75 = 7.27, truncated to
						// 7 fares. Dot example: "10.5" shows "$10.5" and, at 1.35, gives 7 fares.
						String balance = j1.getText().toString().trim();
						if (balance.equals("")) {
							Toast.makeText(getApplicationContext(), "Enter card balance", Toast.LENGTH_LONG).show();
						} else if (balance.matches("^0*[0-9]{1,3}$")) {
							// With "#.00" a zero integer part is dropped, so 0 formats as ".00".
							// That string is not the "$0" sentinel. US symbols keep the dot whatever
							// the device's locale.
							DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
							// At most three significant digits reach this point, so the int parse
							// cannot overflow. Leading zeros are accepted: "007" gives 7.
							int x = Integer.parseInt(balance);
							tvBalance.setText("$" + df.format(x));
							cardBalance = df.format(x);
							// The int cast truncates toward zero.
							numberFares = (int) (x / fareValue);
							TextView tvFares = (TextView) findViewById(R.id.tvFares);
							tvFares.setText(numberFares + " Fares Left");
							// The swipe buttons step from the alarm's balance, so it gets the new one.
							alarm.setCardBalance(cardBalance);
							alarm.setCardFares(numberFares);
							dialog.dismiss();
						} else if (balance.matches("^0*([0-9]{1,3}\\.[0-9]*|\\.[0-9]+)$")) {
							// Float's own text is kept. "5." becomes "5.0" and ".5" becomes "0.5",
							// shown as "$5.0" and "$0.5" without padding to two decimals.
							float x =  Float.parseFloat(balance);
							tvBalance.setText("$" + x);
							cardBalance = x + "";
							numberFares = (int) (x / fareValue);
							TextView tvFares = (TextView) findViewById(R.id.tvFares);
							tvFares.setText(numberFares + " Fares Left");
							alarm.setCardBalance(cardBalance);
							alarm.setCardFares(numberFares);
							dialog.dismiss();
						} else if (balance.matches("^[0-9]+(\\.[0-9]*)?$")) {
							// Only digits with at most one dot reach here, but with more than
							// three digits before the dot, such as "1000" or "1234.5".
							Toast.makeText(getApplicationContext(), "Balance cannot be more than 999", Toast.LENGTH_LONG).show();
						} else {
							// Anything else lands here, such as "-5", "1,5" or "abc".
							Toast.makeText(getApplicationContext(), "Key in number or positive number only", Toast.LENGTH_LONG).show();
						}
					}
				});

			}
		});

		// change UI elements to bold
		TextView tvDays = (TextView) findViewById(R.id.tvDays);
		Typeface fontTvDays = Typeface.createFromAsset(getAssets(), "gxm.ttf");
		tvDays.setTypeface(fontTvDays, Typeface.BOLD);

		// get days buttons
		sunButton = (ImageButton) findViewById(R.id.sun);
		sunButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The flag and the alarm's day set are toggled together so they stay in step.
				Alarm.Day chosenDay = Alarm.Day.SUNDAY;
				if (!sun) {
					sun = true;
					sunButton.setImageResource(R.drawable.sun);
					alarm.addDay(chosenDay);
				} else {
					sun = false;
					sunButton.setImageResource(R.drawable.sun_off);
					alarm.removeDay(chosenDay);
				}
			}
		});

		// Monday through Saturday use the same toggle as Sunday, each with its own flag and
		// Alarm.Day value.
		monButton = (ImageButton) findViewById(R.id.mon);
		monButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Alarm.Day chosenDay = Alarm.Day.MONDAY;
				if (!mon) {
					mon = true;
					monButton.setImageResource(R.drawable.mon);
					alarm.addDay(chosenDay);
				} else {
					mon = false;
					monButton.setImageResource(R.drawable.mon_off);
					alarm.removeDay(chosenDay);
				}
			}
		});

		tuesButton = (ImageButton) findViewById(R.id.tues);
		tuesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Alarm.Day chosenDay = Alarm.Day.TUESDAY;
				if (!tues) {
					tues = true;
					tuesButton.setImageResource(R.drawable.tues);
					alarm.addDay(chosenDay);
				} else {
					tues = false;
					tuesButton.setImageResource(R.drawable.tues_off);
					alarm.removeDay(chosenDay);
				}
			}
		});

		wedButton = (ImageButton) findViewById(R.id.wed);
		wedButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Alarm.Day chosenDay = Alarm.Day.WEDNESDAY;
				if (!wed) {
					wed = true;
					wedButton.setImageResource(R.drawable.wed);
					alarm.addDay(chosenDay);
				} else {
					wed = false;
					wedButton.setImageResource(R.drawable.wed_off);
					alarm.removeDay(chosenDay);
				}
			}
		});

		thursButton = (ImageButton) findViewById(R.id.thurs);
		thursButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Alarm.Day chosenDay = Alarm.Day.THURSDAY;
				if (!thurs) {
					thurs = true;
					thursButton.setImageResource(R.drawable.tues);
					alarm.addDay(chosenDay);
				} else {
					thurs = false;
					thursButton.setImageResource(R.drawable.tues_off);
					alarm.removeDay(chosenDay);
				}
			}
		});

		friButton = (ImageButton) findViewById(R.id.fri);
		friButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Alarm.Day chosenDay = Alarm.Day.FRIDAY;
				if (!fri) {
					fri = true;
					friButton.setImageResource(R.drawable.fri);
					alarm.addDay(chosenDay);
				} else {
					fri = false;
					friButton.setImageResource(R.drawable.fri_off);
					alarm.removeDay(chosenDay);
				}
			}
		});

		satButton = (ImageButton) findViewById(R.id.sat);		
		satButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Alarm.Day chosenDay = Alarm.Day.SATURDAY;
				if (!sat) {
					sat = true;
					satButton.setImageResource(R.drawable.sun);
					alarm.addDay(chosenDay);
				} else {
					sat = false;
					satButton.setImageResource(R.drawable.sun_off);
					alarm.removeDay(chosenDay);
				}
			}
		});

		TextView tvSwipes = (TextView) findViewById(R.id.tvSwipes);
		Typeface fontTvSwipes = Typeface.createFromAsset(getAssets(), "gxm.ttf");
		tvSwipes.setTypeface(fontTvSwipes, Typeface.BOLD);

		n1Button = (ImageButton) findViewById(R.id.n1);
		n2Button = (ImageButton) findViewById(R.id.n2);
		n3Button = (ImageButton) findViewById(R.id.n3);
		n4Button = (ImageButton) findViewById(R.id.n4);
		n5Button = (ImageButton) findViewById(R.id.n5);

		// daily swipes number button listeners
		n1Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dailySwipes = 1;
				n1Button.setImageResource(R.drawable.n1);
				n2Button.setImageResource(R.drawable.n2_off);
				n3Button.setImageResource(R.drawable.n3_off);
				n4Button.setImageResource(R.drawable.n4_off);
				n5Button.setImageResource(R.drawable.n5_off);
			}
		});

		n2Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dailySwipes = 2;
				n2Button.setImageResource(R.drawable.n2);
				n1Button.setImageResource(R.drawable.n1_off);
				n3Button.setImageResource(R.drawable.n3_off);
				n4Button.setImageResource(R.drawable.n4_off);
				n5Button.setImageResource(R.drawable.n5_off);
			}
		});

		n3Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dailySwipes = 3;
				n3Button.setImageResource(R.drawable.n3);
				n2Button.setImageResource(R.drawable.n2_off);
				n1Button.setImageResource(R.drawable.n1_off);
				n4Button.setImageResource(R.drawable.n4_off);
				n5Button.setImageResource(R.drawable.n5_off);
			}
		});

		n4Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dailySwipes = 4;
				n4Button.setImageResource(R.drawable.n4);
				n2Button.setImageResource(R.drawable.n2_off);
				n1Button.setImageResource(R.drawable.n1_off);
				n3Button.setImageResource(R.drawable.n3_off);
				n5Button.setImageResource(R.drawable.n5_off);
			}
		});

		n5Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dailySwipes = 5;
				n5Button.setImageResource(R.drawable.n5);
				n2Button.setImageResource(R.drawable.n2_off);
				n1Button.setImageResource(R.drawable.n1_off);
				n3Button.setImageResource(R.drawable.n3_off);
				n4Button.setImageResource(R.drawable.n4_off);
			}
		});

		TextView metroName = (TextView) findViewById(R.id.metroName);
		Typeface fontMetroName = Typeface.createFromAsset(getAssets(), "gxm.ttf");
		metroName.setTypeface(fontMetroName, Typeface.BOLD);

		edName = (EditText) findViewById(R.id.edName);
		Typeface fontEdName = Typeface.createFromAsset(getAssets(), "gxl.ttf");
		edName.setTypeface(fontEdName,Typeface.BOLD);
		
		TextView tvCard = (TextView) findViewById(R.id.tvCard);
		Typeface fontTvCard = Typeface.createFromAsset(getAssets(), "gxm.ttf");
		tvCard.setTypeface(fontTvCard, Typeface.BOLD);
		
		// swipe minus (-) listener: get balance -> subtract fare -> update UI -> save to alarm -> save to db
		swipeMinusButton = (ImageButton) findViewById(R.id.swipeMinus);
		swipeMinusButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// "$0" means no balance has been set. The tap then does nothing: no toast, no
				// sound and no write.
				if (cardBalance.equals("$0")) {
					// do nothing

				} else {
					// get balance -> subtract fare -> update UI -> save to alarm -> save to db
					DecimalFormat df = new DecimalFormat("#.00");
					// Starts from the alarm's stored balance and fare count, not from the fields,
					// and writes the results back to both. For example, "20.00" with 7 fares at
					// 2.75 gives 17.25 and 6 fares.
					cardBalance = alarm.getCardBalance();
					numberFares = alarm.getCardFares();
					double a = Float.parseFloat(cardBalance) - fareValue;
					cardBalance = "" + a;
					numberFares = numberFares - 1;
					// The label uses "#.00" with the default locale's symbols, while cardBalance
					// keeps Java's plain double text, such as "17.25".
					String afterSwipe = df.format(a);
					tvBalance.setText("$" + afterSwipe);
					tvFares.setText(numberFares + " Fares Left");
					alarm.setCardBalance(cardBalance);
					alarm.setCardFares(numberFares);
					Database.init(getApplicationContext());
					// Each swipe is written at once. An id below 1 counts as not yet stored, so
					// the record is created; otherwise the stored record is updated.
					if (getMathAlarm().getId() < 1) {
						Database.create(getMathAlarm());
					} else {
						Database.update(getMathAlarm());
					}
					// Plays the sample once (no_loop 0) at normal rate, at the volume read in
					// onCreate.
					soundPool.play(soundID, leftVolume, rightVolume, priority, no_loop, normal_playback_rate);
					Toast.makeText(getApplicationContext(), "Swipe (-)", Toast.LENGTH_LONG).show();
				}
			}
		});

		// swipe plus (+) listener: get balance -> add fare -> update UI -> save to alarm -> save to db
		swipePlusButton = (ImageButton) findViewById(R.id.swipePlus);
		swipePlusButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (cardBalance.equals("$0")) {
					// do nothing
				} else {
					// get balance -> add fare -> update UI -> save to alarm -> save to db
					DecimalFormat df = new DecimalFormat("#.00");
					// Mirrors the minus button: one fare is added back and the count goes up by
					// one. For example, "17.25" with 6 fares becomes "20.0" with 7. The record is
					// then written the same way.
					cardBalance = alarm.getCardBalance();
					numberFares = alarm.getCardFares();
					double a = Float.parseFloat(cardBalance) + fareValue;
					cardBalance = "" + a;
					numberFares = numberFares + 1;
					String afterSwipe = df.format(a);
					tvBalance.setText("$" + afterSwipe);
					tvFares.setText(numberFares + " Fares Left");
					alarm.setCardBalance(cardBalance);
					alarm.setCardFares(numberFares);
					Database.init(getApplicationContext());
					if (getMathAlarm().getId() < 1) {
						Database.create(getMathAlarm());
					} else {
						Database.update(getMathAlarm());
					}
					soundPool.play(soundID, leftVolume, rightVolume, priority, no_loop, normal_playback_rate);
					Toast.makeText(getApplicationContext(), "Swipe (+)", Toast.LENGTH_LONG).show();
				}
			}
		});

		// manual swipe listener: on swipe right subtract a fare if the balance allows, update UI, play swipe sound
		swipeManualButton = (ImageButton) findViewById(R.id.swipeManualButton);
		// OnSwipeTouchListener gets this screen as its context, and only its right-swipe callback
		// is overridden here.
		swipeManualButton.setOnTouchListener(new OnSwipeTouchListener(AlarmSettingActivity.this) {

			public void onSwipeRight() {
				DecimalFormat df = new DecimalFormat("#.00");
				// Deducts only while the balance covers the fare. Example: 5.00 on a regular fare
				// becomes 2.25, and a further swipe is refused with a toast and no sound. This
				// writes nothing to the alarm or the database; the new balance lives only in
				// cardBalance until Save.
				if (!cardBalance.equals("$0") && !(Float.parseFloat(cardBalance) < fareValue)) {
					// Text with a dot is parsed as a float and text without one as a double. Both
					// branches then subtract one fare, lower the count by one and refresh the
					// labels.
					if (cardBalance.contains(".")) {
						double a = Float.parseFloat(cardBalance) - fareValue;
						cardBalance = "" + a;
						numberFares = numberFares - 1;
						String afterSwipe = df.format(a);
						tvBalance.setText("$" + afterSwipe);
						tvFares.setText(numberFares + " Fares Left");
					} else {
						double a = Double.parseDouble(cardBalance) - fareValue;
						cardBalance = "" + a;
						numberFares = numberFares - 1;
						String afterSwipe = df.format(a);
						tvBalance.setText("$" + afterSwipe);
						tvFares.setText(numberFares + " Fares Left");
					}
				} else {
					// Also taken when no balance is set. The return skips the swipe sound and the
					// Swipe toast.
					Toast.makeText(getApplicationContext(), "Too little balance for a fare", Toast.LENGTH_LONG).show();
					return;
				}
				soundPool.play(soundID, leftVolume, rightVolume, priority, no_loop, normal_playback_rate);
				Toast.makeText(getApplicationContext(), "Swipe", Toast.LENGTH_LONG).show();
			}

		});

		cancel = (Button) findViewById(R.id.cancelButton);
		save = (Button) findViewById(R.id.saveButton);

		Typeface fontCancel = Typeface.createFromAsset(getAssets(), "gxl.ttf");
		Typeface fontSave = Typeface.createFromAsset(getAssets(), "gxl.ttf");

		cancel.setTypeface(fontCancel, Typeface.BOLD);
		save.setTypeface(fontSave, Typeface.BOLD);

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Leaves without writing. A balance changed by the manual swipe is dropped, while
				// plus and minus taps were already written to the database.
				finish();
			}
		});

		// save button listener: update settings based on cardMode true / false
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// cardMode is copied before either save runs, so a save that fails its checks
				// still leaves the new mode on the in-memory alarm.
				alarm.setCardMode(cardMode);
				if (cardMode) {
					saveManualMode();
				} else {
					saveAutoMode();
				}
			}
		});
	}

	/**
	 * Maps a stored fare type name to its fare. The same four names and values appear in onCreate
	 * and, reversed, in both save methods, so a change to one table must be made in all of them.
	 * An unknown name leaves fareValue as it was.
	 */
	private void processFareType(String fareType) {
		if (fareType.equals("senior")) {
			fareValue = 1.35;
		} else if (fareType.equals("regular")) {
			fareValue = 2.75;
		} else if (fareType.equals("seniorExpress")) {
			fareValue = 3.25;
		} else if (fareType.equals("regularExpress")) {
			fareValue = 6.50;
		}
	}

	// manual mode: make sure card balance and name is entered, select fare type, make sure card balance is not 0
	// make sure name is filled. update alarm based on UI, save to db.
	private void saveManualMode() {
		// The checks do not stop one another, so a tap with no balance and no name shows two
		// toasts. Values that pass are still copied into the alarm.
		if (cardBalance.equals("$0")) {
			Toast.makeText(this, "Please key in card balance.", Toast.LENGTH_LONG).show();
		} else {
			alarm.setCardBalance(cardBalance);
		}
		if (edName.getText().toString().equals("")) {
			Toast.makeText(this, "Please key in metrocard name", Toast.LENGTH_LONG).show();
			nameFilled = false;
		} else {
			nameFilled = true;
			alarm.setCardName(edName.getText().toString());
		}
		// The fare count is copied whatever the checks found.
		alarm.setCardFares(numberFares);
		// Exact double comparison matches because fareValue is only ever assigned these same
		// literals, in onCreate and processFareType.
		if (fareValue==1.35) {
			alarm.setFareType("senior");
		} else if (fareValue==2.75) {
			alarm.setFareType("regular");
		} else if (fareValue==3.25) {
			alarm.setFareType("seniorExpress");
		} else if (fareValue==6.50) {
			alarm.setFareType("regularExpress");
		}
		// The record is written and the screen closed only when both a balance and a name are
		// present. Otherwise the screen stays open after the toasts.
		if (!cardBalance.equals("$0") && nameFilled) {
			Database.init(getApplicationContext());
			if (getMathAlarm().getId() < 1) {
				Database.create(getMathAlarm());
			} else {
				Database.update(getMathAlarm());
			}
			finish();
		}
	}

	// auto mode: make sure card balance and name is entered, select days /swipes / fare type, make sure card balance is not 0
	// make sure name is filled. update alarm based on UI, save to db.
	private void saveAutoMode() {
		// Runs the same balance and name checks as manual mode, then adds daily swipes, a day
		// check and the alarm time.
		if (cardBalance.equals("$0")) {
			Toast.makeText(this, "Please key in card balance.", Toast.LENGTH_LONG).show();
		} else {
			alarm.setCardBalance(cardBalance);
		}
		if (edName.getText().toString().equals("")) {
			Toast.makeText(this, "Please key in metrocard name", Toast.LENGTH_LONG).show();
			nameFilled = false;
		} else {
			nameFilled = true;
			alarm.setCardName(edName.getText().toString());
		}
		// Daily swipes go into the alarm before the checks, so they stay on the in-memory alarm
		// even when the save fails.
		alarm.setDailySwipes(dailySwipes);
		if (fareValue==1.35) {
			alarm.setFareType("senior");
		} else if (fareValue==2.75) {
			alarm.setFareType("regular");
		} else if (fareValue==3.25) {
			alarm.setFareType("seniorExpress");
		} else if (fareValue==6.50) {
			alarm.setFareType("regularExpress");
		}
		// Only the flags are checked here, because the day buttons already changed the alarm's day
		// set as they were tapped.
		if (sun || mon || tues || wed || thurs || fri || sat) {
			daysBeenSelected = true;
		} else {
			Toast.makeText(this, "Please pick days to ride.", Toast.LENGTH_LONG).show();
			daysBeenSelected = false;
		}
		alarm.setCardFares(numberFares);
		// The alarm time is today at 23:30:00 in the device's time zone. Milliseconds are not
		// reset and keep the current value.
		Calendar newAlarmTime = Calendar.getInstance();
		newAlarmTime.set(Calendar.HOUR_OF_DAY, 23);
		newAlarmTime.set(Calendar.MINUTE, 30);
		newAlarmTime.set(Calendar.SECOND, 0);
		alarm.setAlarmTime(newAlarmTime);
		// All three checks must pass. On failure the alarm keeps the copied values, but nothing is
		// stored and the screen stays open.
		if(!cardBalance.equals("$0") && daysBeenSelected && nameFilled) {
			Database.init(getApplicationContext());
			if (getMathAlarm().getId() < 1) {
				Database.create(getMathAlarm());
			} else {
				Database.update(getMathAlarm());
			}
			// The broadcast is sent only after the record is written, and only from auto mode.
			callMathAlarmScheduleService();
			finish();
		}
	}

	/**
	 * Sets the count that the swipe handlers start from, along with its label. Only the edit path
	 * calls it.
	 */
	private void processFaresLeft(int faresLeft) {
		numberFares = faresLeft;
		TextView tvFares = (TextView) findViewById(R.id.tvFares);
		tvFares.setText(faresLeft + " Fares Left");
	}

	/**
	 * Hides the top1 and top2 layouts. Both edit paths call it before the listeners are wired.
	 */
	private void processCardMode(boolean cardMode) {
		LinearLayout top1 = (LinearLayout) findViewById(R.id.top1);
		top1.setVisibility(View.GONE);
		LinearLayout top2 = (LinearLayout) findViewById(R.id.top2);
		top2.setVisibility(View.GONE);
	}

	/**
	 * Looks up the name field itself, because onCreate assigns the edName field only later. It
	 * then styles the field and fills in the stored name.
	 */
	private void processName(String alarmName) {
		EditText edName = (EditText) findViewById(R.id.edName);	
		Typeface fontEdName = Typeface.createFromAsset(getAssets(), "gxl.ttf");
		edName.setTypeface(fontEdName,Typeface.BOLD);
		edName.setText(alarmName);
	}

	/**
	 * The stored text becomes cardBalance and is shown behind a "$". It looks up tvBalance itself
	 * because onCreate has not assigned it yet when this runs, and it sets edit so the dialog is
	 * prefilled.
	 */
	private void processBalance(String cardBalanceFromDB) {
		edit = true;
		cardBalance = cardBalanceFromDB;
		tvBalance = (TextView) findViewById(R.id.tvBalance);		
		Typeface fontTvBalance = Typeface.createFromAsset(getAssets(), "gxm.ttf");
		tvBalance.setTypeface(fontTvBalance, Typeface.BOLD);
		tvBalance.setText("$" + cardBalance);
	}
	
	/**
	 * Clears all five images, then lights only the matching one. Any value outside 1 to 4, such as
	 * 0 or 7, lights the fifth.
	 */
	private void processDailySwipes(int dailySwipesFromDB) {
		dailySwipes = dailySwipesFromDB;
		n1Button = (ImageButton) findViewById(R.id.n1);
		n2Button = (ImageButton) findViewById(R.id.n2);
		n3Button = (ImageButton) findViewById(R.id.n3);
		n4Button = (ImageButton) findViewById(R.id.n4);
		n5Button = (ImageButton) findViewById(R.id.n5);
		n1Button.setImageResource(R.drawable.n1_off);
		n2Button.setImageResource(R.drawable.n2_off);
		n3Button.setImageResource(R.drawable.n3_off);
		n4Button.setImageResource(R.drawable.n4_off);
		n5Button.setImageResource(R.drawable.n5_off);
		if (dailySwipes==1) {
			n1Button.setImageResource(R.drawable.n1);
		} else if (dailySwipes==2) {
			n2Button.setImageResource(R.drawable.n2);
		} else if (dailySwipes==3) {
			n3Button.setImageResource(R.drawable.n3);
		} else if (dailySwipes==4) {
			n4Button.setImageResource(R.drawable.n4);
		} else {
			n5Button.setImageResource(R.drawable.n5);
		}
	}

	/**
	 * Reads day names from the alarm's repeat text with substring checks. "Every Day" sets all
	 * seven, and "Mon, Wed" sets mon and wed. Only the flags and images change; the alarm's own
	 * day set is not touched.
	 */
	private void processDays(String repeatDaysString) {
		sunButton = (ImageButton) findViewById(R.id.sun);
		monButton = (ImageButton) findViewById(R.id.mon);
		tuesButton = (ImageButton) findViewById(R.id.tues);
		wedButton = (ImageButton) findViewById(R.id.wed);
		thursButton = (ImageButton) findViewById(R.id.thurs);
		friButton = (ImageButton) findViewById(R.id.fri);
		satButton = (ImageButton) findViewById(R.id.sat);
		if (repeatDaysString.contains("Every Day")) {
			sun = true;
			mon = true;
			tues = true;
			wed = true;
			thurs = true;
			fri = true;
			sat = true;
			sunButton.setImageResource(R.drawable.sun);
			monButton.setImageResource(R.drawable.mon);
			tuesButton.setImageResource(R.drawable.tues);
			wedButton.setImageResource(R.drawable.wed);
			thursButton.setImageResource(R.drawable.tues);
			friButton.setImageResource(R.drawable.fri);
			satButton.setImageResource(R.drawable.sun);
		} else {
			if (repeatDaysString.contains("Sun")) {
				sun = true;
				sunButton.setImageResource(R.drawable.sun);
			}
			if (repeatDaysString.contains("Mon")) {
				mon = true;
				monButton.setImageResource(R.drawable.mon);
			}
			if (repeatDaysString.contains("Tue")) {
				tues = true;
				tuesButton.setImageResource(R.drawable.tues);
			}
			if (repeatDaysString.contains("Wed")) {
				wed = true;
				wedButton.setImageResource(R.drawable.wed);
			}
			if (repeatDaysString.contains("Thu")) {
				thurs = true;
				thursButton.setImageResource(R.drawable.tues);
			}
			if (repeatDaysString.contains("Fri")) {
				fri = true;
				friButton.setImageResource(R.drawable.fri);
			}
			if (repeatDaysString.contains("Sat")) {
				sat = true;
				satButton.setImageResource(R.drawable.sun);
			}
		}
	}

	/**
	 * Empties a new alarm's day set so it agrees with the seven day flags, which all start false.
	 */
	private void resetDays() {
		alarm.removeDay(Alarm.Day.MONDAY);
		alarm.removeDay(Alarm.Day.TUESDAY);
		alarm.removeDay(Alarm.Day.WEDNESDAY);
		alarm.removeDay(Alarm.Day.THURSDAY);
		alarm.removeDay(Alarm.Day.FRIDAY);
		alarm.removeDay(Alarm.Day.SATURDAY);
		alarm.removeDay(Alarm.Day.SUNDAY);
	}

	protected void callMathAlarmScheduleService() {
		// Builds an explicit intent naming AlarmServiceBroadcastReciever, with no extras and no
		// receiver permission.
		Intent mathAlarmServiceIntent = new Intent(this, AlarmServiceBroadcastReciever.class);
		sendBroadcast(mathAlarmServiceIntent, null);
	}

	/**
	 * Makes the same visibility changes as the manual button listener. It is used when an edited
	 * record is already in manual mode.
	 */
	private void setToManualUI() {
		TextView tvDays = (TextView) findViewById(R.id.tvDays);
		tvDays.setVisibility(View.GONE);
		LinearLayout l1 = (LinearLayout) findViewById(R.id.daysButtons);
		l1.setVisibility(View.GONE);
		TextView tvSwipes = (TextView) findViewById(R.id.tvSwipes);
		tvSwipes.setVisibility(View.GONE);
		LinearLayout l2 = (LinearLayout) findViewById(R.id.swipesNumbers);
		l2.setVisibility(View.GONE);
		TextView tvCard = (TextView) findViewById(R.id.tvCard);
		tvCard.setVisibility(View.GONE);
		LinearLayout l3 = (LinearLayout) findViewById(R.id.autoSwipesCards);
		l3.setVisibility(View.GONE);
		LinearLayout manualSwipe = (LinearLayout) findViewById(R.id.manualSwipe);
		manualSwipe.setVisibility(View.VISIBLE);
	}

	/**
	 * Stores the alarm, with the daily swipes chosen, under the same "alarm" key that onCreate
	 * looks for in the intent extras. The views keep their own state through super.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		alarm.setDailySwipes(dailySwipes);
		outState.putSerializable("alarm", getMathAlarm());
	}	

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the media player if one is set, and ignores any exception from release.
		try {
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		// Frees the sound pool and the player when the screen is destroyed. No swipe sound can
		// play after this.
		soundPool.release();
		player.release();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Listeners and save methods reach the shared alarm through this getter or through the field.
	 * Both refer to the same object, replaced only by setMathAlarm.
	 */
	public Alarm getMathAlarm() {
		return alarm;
	}

	public void setMathAlarm(Alarm alarm) {
		this.alarm = alarm;
	}

	class RptUpdater implements Runnable {
		public void run() {
			if (mAutoIncrementHour) {
				hour = hour + 1;
				if (hour > 12) {
					hour = 1;
				}
				tvTimeHour.setText(formatter.format(hour));
				repeatUpdateHandler.postDelayed(new RptUpdater(), 100);
			} else if (mAutoDecrementHour) {
				hour = hour - 1;
				if (hour < 1) {
					hour = 12;
				}
				tvTimeHour.setText(formatter.format(hour));
				repeatUpdateHandler.postDelayed(new RptUpdater(), 100);
			} else if (mAutoIncrementMinute) {
				minute = minute + 1;
				if (minute > 59) {
					minute = 0;
				}
				tvTimeMinute.setText(formatter.format(minute));
				repeatUpdateHandler.postDelayed(new RptUpdater(), 100);
			} else if (mAutoDecrementMinute) {
				minute = minute - 1;
				if (minute < 0) {
					minute = 59;
				}
				tvTimeMinute.setText(formatter.format(minute));
				repeatUpdateHandler.postDelayed(new RptUpdater(), 100);
			}
		}

	}

}
