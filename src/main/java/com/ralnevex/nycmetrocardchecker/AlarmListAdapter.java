/*
 * Binds the activity's card list to rows of R.layout.alarm_element, each showing name and mode,
 * fares left and balance. On every bind it reads AlarmActivity's static deleteAlarm and selectAll
 * to show, check and wire the delete-mode check boxes, and it keeps the static deleteList_all in
 * step with select-all. updateAlarmList replaces the whole list through setMathAlarms, and
 * getMathAlarms hands that same list back to select-all.
 */
package com.ralnevex.nycmetrocardchecker;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AlarmListAdapter extends BaseAdapter {

	public static final String[] ALARM_FIELDS = new String[] {

		"alarm_active", "alarm_time", "alarm_days",
		"alarm_name"
	};
	
	private Context context;

	/**
	 * Starts empty, so getCount returns 0 before the first setMathAlarms.
	 */
	private List<Alarm> alarms = new ArrayList<Alarm>();

	private AlarmActivity alarmActivity;
	
	/**
	 * Static and shared with AlarmActivity, which deletes from it when select-all is on. Select-all
	 * fills it with every card, and a row bound in select-all mode adds its card if it is missing.
	 */
	public static ArrayList<Alarm> deleteList_all = new ArrayList<Alarm>();
	
	int i = 0;
	
	private String mode;

	public AlarmListAdapter(AlarmActivity alarmActivity) {
		super();
		this.alarmActivity = alarmActivity;
		
	}

	@Override
	public int getCount() {
		return alarms.size();
	}
	
	@Override
	public Object getItem(int position) {
		return alarms.get(position);
	}

	@Override
	public long getItemId(int position) {
        // The id is the row position, not a stored card id, so it changes when the list changes.
        return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		// A recycled row keeps the state of its previous card, which is why every view below is
		// set again on each bind.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater
					.from(alarmActivity);
			view = inflater.inflate(R.layout.alarm_element, null);
		}

		final Alarm alarm = (Alarm) getItem(position);

        boolean deleteAlarm = AlarmActivity.deleteAlarm();
        boolean selectAll = AlarmActivity.selectAll();
		
        // true shows "Manual", false shows "Auto"; the grey icon below depends on this string.
        if (alarm.getCardMode() == true) {
			mode = "Manual";
		} else {
			mode = "Auto";
		}
		
		TextView cardName = (TextView) view.findViewById(R.id.alarmName);

		cardName.setText(alarm.getCardName() + " (" + mode + ")");
		
		TextView fares = (TextView) view.findViewById(R.id.fares);

		fares.setText(alarm.getCardFares() + " Fares Left");

		TextView alarmTimeView = (TextView) view.findViewById(R.id.alarmTime);
		
		alarmTimeView.setText("$" + alarm.getCardBalance());
		
		// A balance of 5 or less is red, e.g. "5.00" is red and "5.01" is black. parseFloat throws
		// if the balance is not numeric.
		if (Float.parseFloat(alarm.getCardBalance()) <= 5) {
			alarmTimeView.setTextColor(Color.RED);
		} else {
			alarmTimeView.setTextColor(Color.BLACK);
		}
		
		ImageView cardType = (ImageView) view.findViewById(R.id.cardType);
		
		if (mode.equals("Auto")) {
			cardType.setImageResource(R.drawable.list_swiped_icon_grey);
		} else {
			cardType.setImageResource(R.drawable.list_swiped_icon);
		}
		
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
		
		if (deleteAlarm) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(false);
            // The tag holds the position that AlarmActivity.onClick uses to find the card, and the
            // activity itself handles the click.
            checkBox.setTag(position);
            checkBox.setOnClickListener(alarmActivity);
            
            // With select-all on the card is added once, however often the row binds; otherwise
            // the card is removed from the list.
            if (selectAll) {
            	checkBox.setChecked(true);
        		if (!deleteList_all.contains(alarm)) {
        			deleteList_all.add(alarm);
        		}
        	} else {
        		checkBox.setChecked(false);
            
    			if (deleteList_all != null) {

    				deleteList_all.remove(alarm);
            
			}
        	}
        } else {
            checkBox.setVisibility(View.GONE);
        }		

		return view;
	}

	/**
	 * Returns the list object the adapter holds, not a copy made here.
	 */
	public List<Alarm> getMathAlarms() {
		return alarms;
	}

	public void setMathAlarms(List<Alarm> alarms) {
		this.alarms = alarms;
	}
}
