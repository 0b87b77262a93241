/*
 * Shows the saved MetroCards in a list, takes one fare off a manual-mode card when its row is
 * swiped right, and runs a delete mode that a left swipe opens. Cards are read from and written to
 * Database: each path opens it with Database.init, and onPause closes it with Database.deactivate.
 * updateAlarmList reloads the cards into AlarmListAdapter and switches the empty-state views. The
 * adapter reads the static flags deleteAlarm and selectAll when it binds rows, so each change to
 * them is followed by notifyDataSetChanged. Deletes and active-box changes are followed by a
 * broadcast to AlarmServiceBroadcastReciever.
 */
package com.ralnevex.nycmetrocardchecker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ralnevex.waker.database.Database;
import com.ralnevex.waker.service.AlarmServiceBroadcastReciever;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class AlarmActivity extends Activity implements OnClickListener {
	private static final String LICENSE_KEY = "YOUR_LICENSE_KEY";
    private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	
    ListView mathAlarmListView;
	AlarmListAdapter alarmListAdapter;

	/**
	 * Cards checked one at a time in delete mode. onClick fills it, the delete button reads it
	 * when select-all is off, and delete or back clears it.
	 */
	private ArrayList<Alarm> deleteList = new ArrayList<Alarm>();
	
	/**
	 * Static so that AlarmListAdapter.getView can read them through deleteAlarm() and selectAll().
	 * deleteAlarm is true while the delete-mode check boxes are shown. Being static, both flags
	 * are shared by every instance of this activity.
	 */
	static boolean deleteAlarm = false;
	static boolean selectAll = false;
	
	/**
	 * Count shown as "N Selected". Check box clicks raise and lower it, select-all sets it to the
	 * card count, and delete and back reset it to 0.
	 */
	int checkedCount;
	RelativeLayout rl;
	RelativeLayout rl2;
	RelativeLayout rl3;
	ImageButton deleteButton;
	ImageButton newButton;
	ImageButton addMetrocard;
	ImageButton selectAllButton;
    ImageView instruction;
    
    private SharedPreferences currentState;
    boolean firstTime;
    private AdView adView;
    
    /**
     * Keys are soundID1 and soundID2; the values are the ids that SoundPool.load returned.
     */
    HashMap<Integer, Integer> soundPoolMap;
    SoundPool soundPool;
    int soundID1 = 1;
	int soundID2 = 2;
	/**
	 * Price a right swipe subtracts. It is set from the card's fare type before each deduction,
	 * and it keeps its previous value when the type matches none of the four strings.
	 */
	private double fareValue = 2.75;
	
	public int getCheckedCount() {
		return checkedCount;
	}

	public void setCheckedCount(int checkedCount) {
		this.checkedCount = checkedCount;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.alarm_activity);

		currentState = getSharedPreferences("",
				Activity.MODE_PRIVATE);
		
		// Defaults to true when the key was never written. updateAlarmList reads it again to
		// decide whether to show the instruction overlay.
		firstTime = currentState.getBoolean("firstTime", true);
		
		File folder =new File(Environment.getExternalStorageDirectory()+"/NYCMetrocardChecker/Databases");
		// folder1 is the parent of folder, so only the NYCMetrocardChecker directory is created
		// here, not Databases itself. mkdirs returns false if the directory already exists, and
		// that result is ignored.
		File folder1 = new File(folder.getParent());
		folder1.mkdirs();

        // Up to four sounds can play at once on the music stream. load works asynchronously, so a
        // swipe made right after launch may come before a sound is ready.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC,100);
        soundPoolMap = new HashMap<Integer, Integer>();
        soundPoolMap.put(soundID1, soundPool.load(this, R.raw.swipe, 1));
        soundPoolMap.put(soundID2, soundPool.load(this, R.raw.error, 1));

		// A smart banner is created in code, added to the adsLayout container, and loaded with a
		// request that has no extra settings.
		adView = new AdView(this);
	    adView.setAdSize(AdSize.SMART_BANNER);
	    adView.setAdUnitId(AD_UNIT_ID);
	    
	    LinearLayout adslayout = (LinearLayout)findViewById(R.id.adsLayout);
	    adslayout.addView(adView);
	    
	    AdRequest adRequest = new AdRequest.Builder().build();
	    
	    adView.loadAd(adRequest);
	    
	    // The adapter is created before the listeners are wired because select-all and the swipe
	    // handlers use it. It is attached to the list further down.
	    alarmListAdapter = new AlarmListAdapter(AlarmActivity.this);
	    
	    // rl is the normal title bar; rl2 and rl3 are the delete-mode bars. onSwipeLeft swaps
	    // them, and delete and back restore rl.
	    rl = (RelativeLayout) findViewById(R.id.titleBar);
	    rl2 = (RelativeLayout) findViewById(R.id.titleBar2);
	    rl3 = (RelativeLayout) findViewById(R.id.titleBar3);
	    
	    addMetrocard = (ImageButton) findViewById(R.id.addWaker);
	    addMetrocard.setOnClickListener(new OnClickListener() {
	    	 public void onClick(View v) {
	    		 Intent i = new Intent(AlarmActivity.this,
							ChooseFareTypeActivity.class);
					startActivity(i);
	    	 }
	    });
	    
	    selectAllButton = (ImageButton) findViewById(R.id.selectAllButton);
	    selectAllButton.setOnClickListener(new OnClickListener() {
	    	 public void onClick(View v) {
	    		 // Both branches clear the adapter's static list before notifying. With select-all
	    		 // on, it is refilled with every card, drawn or not; with it off, it stays empty.
	    		 if (selectAll) {
	    			 setSelectAll(false);
	    	    	 checkedCount = 0;
	    	    	 AlarmListAdapter.deleteList_all.clear();
	    	    	 selectAllButton.setImageResource(R.drawable.delete_all_unchecked);
	    	    	 alarmListAdapter.notifyDataSetChanged();
	    	    	 MyTextViewLight selectedText = (MyTextViewLight) findViewById(R.id.selectedText);
	    	    	 selectedText.setText("0 Selected");
	    		 } else {
	    			 setSelectAll(true);
	    	    	 // The count starts at the full number of cards, so unchecking one row
	    	    	 // afterwards makes onClick count down from it, e.g. 3 cards give 3 and then
	    	    	 // 2.
	    	    	 checkedCount = alarmListAdapter.getCount();
	    	    	 AlarmListAdapter.deleteList_all.clear();
	    	    	 AlarmListAdapter.deleteList_all.addAll(alarmListAdapter.getMathAlarms());
	    	    	 selectAllButton.setImageResource(R.drawable.delete_all_checked);
	    	    	 alarmListAdapter.notifyDataSetChanged();
	    	    	 MyTextViewLight selectedText = (MyTextViewLight) findViewById(R.id.selectedText);
	    	    	 selectedText.setText(alarmListAdapter.getCount() + " Selected");
	    		 }    		
	    	 }
	    });

	    deleteButton = (ImageButton) findViewById(R.id.deleteButton);
	    deleteButton.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {	    		
	    		setCheckedCount(0);
				// The database is opened again here because onPause may have closed it. Each card
				// is deleted through its Alarm object.
				Database.init(AlarmActivity.this);
				// With select-all on, the cards to delete come from the adapter's list that
				// select-all filled. Otherwise they come from the rows checked one at a time in onClick.
				if (selectAll) {
		    		for (Alarm alarm : AlarmListAdapter.deleteList_all) {		    		
			        	Database.deleteEntry(alarm);
		    		}
				} else {
		    		for (Alarm alarm : deleteList) {		    		
			        	Database.deleteEntry(alarm);
		    		}
				}
	    		
				// The service is told first, then updateAlarmList rereads the database so the
				// deleted rows disappear. The selection and the flags are reset after that.
				callMathAlarmScheduleService();
				updateAlarmList();
				deleteList.clear();
				
	    		rl.setVisibility(View.VISIBLE);
	    		rl2.setVisibility(View.GONE);	
	    		rl3.setVisibility(View.GONE);	
	    		alarmListAdapter.notifyDataSetChanged();  
	    		
	    		deleteAlarm = false;
				selectAll = false;
	        }
	    });
	    
	    instruction = (ImageView)findViewById(R.id.inst);
	    instruction.setOnClickListener(new OnClickListener(){
	    
	    public void onClick(View arg0) {
	    	
	    	instruction.setVisibility(View.GONE);
	    	
    		// commit writes at once, so the overlay stays hidden on later visits once it has been
    		// tapped.
    		currentState.edit().putBoolean("firstTime", false).commit();
	    	
	    }});
	    
		mathAlarmListView = (ListView) findViewById(android.R.id.list);
		// A long press only gives haptic feedback. Returning true consumes the event, so
		// onItemClick does not fire for the same press.
		mathAlarmListView.setLongClickable(true);
				
		mathAlarmListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, final View view, int position, long id) {					
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				return true;
			}
		});	

		mathAlarmListView.setOnTouchListener(new ListSwipeTouchListener(
			    AlarmActivity.this,
			    mathAlarmListView) {
			 // pos is used as the adapter position of the swiped row.
			 public void onSwipeRight(final int pos) {
				 
				 AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		            float curVolume = audioManager
		                    .getStreamVolume(AudioManager.STREAM_MUSIC);
		            float maxVolume = audioManager
		                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		            // The same ratio goes to both channels, e.g. volume 5 of 15 plays at about
		            // 0.33.
		            float leftVolume = curVolume / maxVolume;
		            float rightVolume = curVolume / maxVolume;
		            int priority = 1;
		            int no_loop = 0;
		            float normal_playback_rate = 1f;
		            
			     final Alarm alarm = (Alarm) alarmListAdapter.getItem(pos);
			     
			     // true means Manual, the same mapping the adapter shows. An Auto card is left
			     // unchanged and only gets the toast and the error sound.
			     boolean mode = alarm.getCardMode();
			     
			     if (mode == false) {   
			          showToast("This is under Auto Swiped mode");
			         
			          soundPool.play(soundID2, leftVolume, rightVolume, priority, no_loop,
			                    normal_playback_rate);
			          
			     } else {
			    	 String cardBalance = alarm.getCardBalance();
			    	 
			    	 int numberFares = alarm.getCardFares();
			    	 
			    	 String fareType = alarm.getFareType();	
			    	 
			    	 // These strings are the fare_type extras that ChooseFareTypeActivity sends,
			    	 // e.g. senior subtracts 1.35.
			    	 if (fareType.equals("senior")) {
			    		 fareValue = 1.35;
			    	 } else if (fareType.equals("regular")) {
			    		 fareValue = 2.75;
			    	 } else if (fareType.equals("seniorExpress")) {
			    		 fareValue = 3.25;
			    	 } else if (fareType.equals("regularExpress")) {
			    		 fareValue = 6.50;
			    	 }
			    	 
			    	 // "#.00" keeps two decimals and no leading zero below 1, e.g. 0.25 becomes
			    	 // ".25", which still parses back as a float. US symbols keep the dot whatever
			    	 // the device's locale.
			    	 DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
			    	 
			    	// A balance below the card's fare is left as it is, and the error sound plays.
			    	if (Float.parseFloat(cardBalance) < fareValue) {
			    		showToast(alarm.getCardName() + " card has too little balance for a fare.");
			    		soundPool.play(soundID2, leftVolume, rightVolume, priority, no_loop,
			                    normal_playback_rate);
			    		return;
					} else {
						// Both branches subtract the fare and take one from the fare count; only
						// the parse differs. Example: "10.10" is parsed as a float (about
						// 10.1000004); minus 2.75 gives 7.3500004, which formats to "7.35". "20"
						// becomes "17.25".
						if (cardBalance.contains(".")) {
							double a = Float.parseFloat(cardBalance) - fareValue;
							cardBalance = df.format(a);
							numberFares = numberFares - 1;
						}
						else {
							double a = Double.parseDouble(cardBalance)
									- fareValue;
							cardBalance = df.format(a);
							numberFares = numberFares - 1;
						}
					}
			    		
			    	// The new values go onto the Alarm object, which is then saved. The database
			    	// is opened first because onPause may have closed it.
			    	alarm.setCardBalance(cardBalance);
					alarm.setCardFares(numberFares);
			    	 
			    	Database.init(getApplicationContext());
					
			    	Database.update(alarm);
	     
				    // The list is reloaded from the database so the row shows the new balance and
				    // fare count. This path sends no service broadcast.
				    updateAlarmList();
				    
				     showToast(alarm.getCardName() + " card has just been manually swiped.");
					
					 soundPool.play(soundID1, leftVolume, rightVolume, priority, no_loop,
			                    normal_playback_rate);
				      
			     }       
			 }
            
             // Enters delete mode. The header shows the current checkedCount, which is 0 after a
             // delete or back, and notifyDataSetChanged rebinds the rows so their check boxes
             // appear.
             public void onSwipeLeft() { 
            	 deleteAlarm = true;
          		 MyTextViewLight selectedText = (MyTextViewLight) findViewById(R.id.selectedText);
      	    	 selectedText.setText(getCheckedCount() + " Selected");
      	    	 selectAllButton.setImageResource(R.drawable.delete_all_unchecked);
      	    	 alarmListAdapter.notifyDataSetChanged();
      	    	 rl.setVisibility(View.GONE);
      	    	 rl2.setVisibility(View.VISIBLE);
      	    	 rl3.setVisibility(View.VISIBLE);
     		}			 
			  
			});
		 
		// Sends the broadcast on every creation, before the list has loaded.
		callMathAlarmScheduleService();

		mathAlarmListView.setAdapter(alarmListAdapter);
		
		mathAlarmListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long id) {
				
	            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
              
	            // In delete mode a row tap does nothing; rows are selected through their check
	            // boxes instead.
	            if (deleteAlarm == true) {
	            } else {
					final Alarm alarm = (Alarm) alarmListAdapter.getItem(position);
					
					Intent i = new Intent(AlarmActivity.this,
							AlarmSettingActivity.class);
					// Passing an Alarm as an extra compiles only if Alarm is Serializable or
					// Parcelable. AlarmSettingActivity receives this card, while
					// ChooseFareTypeActivity sends a fare_type instead.
					i.putExtra("alarm", alarm);
					startActivity(i);
	            } 
			}
		});
		
	}

	public static boolean deleteAlarm() {
		return deleteAlarm;
	}
	
	public static boolean selectAll() {
		return selectAll;
	}
	
	public static void setSelectAll(boolean setSelectAll) {
		selectAll = setSelectAll;
	}

	@Override
	protected void onPause() {

		// Closes the database. onResume reopens it through updateAlarmList.
		Database.deactivate();
		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Reloads on every resume, so cards added or edited in AlarmSettingActivity appear on
		// return.
		updateAlarmList();	
	}

	@Override
	protected void onDestroy() {
		soundPool.release();
		super.onDestroy();
	}
	
	/**
	 * The database read and setMathAlarms run on the caller's thread; the view changes are posted
	 * with runOnUiThread, which runs them at once when the caller is already on the UI thread.
	 */
	public void updateAlarmList() {
	    
		Database.init(AlarmActivity.this);

		final List<Alarm> alarms = Database.getAll();

		alarmListAdapter.setMathAlarms(alarms);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				alarmListAdapter.notifyDataSetChanged();

				// A non-empty list hides both empty views and uses a grey background; an empty
				// list shows them on white.
				if (alarms.size() > 0) {
					findViewById(android.R.id.empty).setVisibility(View.INVISIBLE);
					findViewById(R.id.empty2).setVisibility(View.INVISIBLE);
					
					RelativeLayout rl = (RelativeLayout) findViewById(R.id.bossLayout);
					rl.setBackgroundColor(Color.parseColor("#f6f6f6"));
				} else {
					findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
					findViewById(R.id.empty2).setVisibility(View.VISIBLE);
					RelativeLayout rl = (RelativeLayout) findViewById(R.id.bossLayout);
					rl.setBackgroundColor(Color.WHITE);
				}
				
			    firstTime = currentState.getBoolean("firstTime", true);
		         
			    // The overlay appears only when exactly one card exists and the flag is still
			    // true. Clearing the flag makes this happen once; in every other case the overlay
			    // is hidden.
			    if (firstTime && alarms.size() == 1) {
			      instruction.setVisibility(View.VISIBLE);
			        
			      currentState.edit().putBoolean("firstTime", false).commit();
			    } else {
			      instruction.setVisibility(View.GONE);
			    }
			    
			}
		});
	}

	@Override
	public void onClick(View v) {

        // The adapter stores the row position in each check box's tag, and this method reads it
        // back to find the card.
        if (v.getId() == R.id.checkBox_alarm_active){
        	// Save the alarm and let the service reschedule
	        final CheckBox checkBox = (CheckBox) v;
	        final Alarm alarm = (Alarm) alarmListAdapter.getItem((Integer) checkBox.getTag());
	        Database.update(alarm);
	        
	        callMathAlarmScheduleService();
        } else if (v.getId() == R.id.checkBox) {
                
                final CheckBox checkBox = (CheckBox) v;
                final Alarm alarm = (Alarm) alarmListAdapter.getItem((Integer) v.getTag());
                
                if (checkBox.isChecked()) {
                	checkedCount++;
                	
                	deleteList.add(alarm);
                	
                	MyTextViewLight selectedText = (MyTextViewLight) findViewById(R.id.selectedText);
     		    	 selectedText.setText(checkedCount + " Selected");
                } else {
                	if (deleteList != null) {
                		
                		// Unchecking while select-all is on ends select-all and rebuilds
                		// deleteList from deleteList_all before removing this card, so the other
                		// checks carry over. The HashSet drops duplicates using Alarm's equals and
                		// hashCode, and the order may change.
                		if (selectAll) {
                			setSelectAll(false);
                			selectAllButton.setImageResource(R.drawable.delete_all_unchecked);
                			deleteList.clear();
                			deleteList.addAll(AlarmListAdapter.deleteList_all);
                			HashSet<Alarm> hashSet = new HashSet<Alarm>(deleteList);
                			deleteList = new ArrayList<Alarm>(hashSet);
                		}
                		
                		deleteList.remove(alarm);
                	} 
                
                	// The count goes down on every uncheck, whatever deleteList held.
                	checkedCount--;
                	
                	MyTextViewLight selectedText = (MyTextViewLight) findViewById(R.id.selectedText);
     		    	selectedText.setText(checkedCount + " Selected");
                }
        }
	}

	protected void callMathAlarmScheduleService() {
		// An explicit intent to the receiver class, sent with no receiver permission.
		Intent mathAlarmServiceIntent = new Intent(this, AlarmServiceBroadcastReciever.class);
		sendBroadcast(mathAlarmServiceIntent, null);		
	}
	
	@Override
	public void onBackPressed() {
		
		// In delete mode, back leaves the mode without deleting anything and restores the normal
		// title bar; otherwise the default back behaviour runs.
		if (deleteAlarm == true) {
    	
			deleteAlarm = false;
			selectAll = false;
			setCheckedCount(0);
			updateAlarmList();
			deleteList.clear();
    		
    		rl.setVisibility(View.VISIBLE);
    		rl2.setVisibility(View.GONE);
    		rl3.setVisibility(View.GONE);
    		alarmListAdapter.notifyDataSetChanged();
    		
    	} else {
    		super.onBackPressed();
    	}
    }
	
	public void showToast(String msg) {
		// Uses the application context and a long duration, so the message can stay on screen
		// after the activity leaves.
		Toast toast = Toast.makeText(getApplicationContext(), msg,
				Toast.LENGTH_LONG);
		toast.show();
	}
}
