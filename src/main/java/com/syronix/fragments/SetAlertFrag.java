/*
 * A fragment where the user picks a reminder delay, either from a fixed list of durations or from
 * an hours and minutes dialog, and then schedules a one-shot alarm broadcast. The two choices
 * share state: selected_position marks the list choice and btnTimePicker's text holds the custom
 * time, and picking one clears the other. setAlaram turns the active choice into milliseconds,
 * builds a JSON payload, saves it through ConstantData, registers a PendingIntent with
 * AlarmManager and shows a confirmation dialog whose OK button returns through goToHome. The
 * caller must fill notificationRouteID and notificationRouteStopID before the user taps a button,
 * because they are read only at that moment.
 */
package com.syronix.fragments;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.syronix.LandingActivity;
import com.syronix.R;
import com.syronix.alaram.AlaramManager;
import com.syronix.common.ConstantData;
import com.syronix.common.Utils;
import com.syronix.service.StopAlert;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class SetAlertFrag extends Fragment{
	
	private ListView lvItem;
	private Button btnSchedualAlert,btnTimePicker,btnSet;
	private TimeDurationArrayAdapter timeDurationArrayAdapter;
	private ImageView imgTimeTrue;
	/**
	 * Set from outside the fragment and empty by default; both values are copied into the alarm
	 * JSON and into the StopAlert passed to the schedule view.
	 */
	public String notificationRouteID = "", notificationRouteStopID = "";
	/**
	 * Parallel arrays: the label at index i pairs with the minute count at the same index.
	 * getCount sizes the list from timeArray while setAlaram indexes timeArrayValue, so their
	 * lengths must match.
	 */
	private String timeArray[]={"5 Min","10 Min","15 Min","20 Min","30 Min","45 Min","60 Min"};
	private Integer timeArrayValue[]={5,10,15,20,30,45,60};
	/**
	 * A value of -1 means no list row is chosen; onCreateView resets it to -1 before the view is
	 * returned.
	 */
	private int selected_position = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.set_alert_fragment, container, false);
		// Builds the 61 zero-padded minute labels "00" to "60", so 7 becomes "07". The dialog
		// parses them back with Integer.parseInt, so the padding does no harm.
		ConstantData.pickup_min = new String[61];
		for (int i = 0; i <= 60; i++) {
			String min;
			if (i < 10)
				min = "0" + String.valueOf(i);
			else
				min = String.valueOf(i);
			ConstantData.pickup_min[i] = min;
		}		
		((LandingActivity)getActivity()).app_title.setText("Stop Reminder");
		((LandingActivity)getActivity()).imgLeftMenu.setVisibility(View.GONE);
		((LandingActivity)getActivity()).imgRightMenu.setVisibility(View.VISIBLE);
		((LandingActivity)getActivity()).imgRightMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goToHome();
			}
		});
		findID(v);
		
		btnTimePicker.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				final Dialog dialogTime = new Dialog(getActivity());
				dialogTime.setContentView(R.layout.time_spinner);
				dialogTime.setTitle("Please select time");
				final Spinner spMinutes = (Spinner) dialogTime.findViewById(R.id.spMinutes);
				final Spinner spHours = (Spinner) dialogTime.findViewById(R.id.spHours);
				spMinutes.setAdapter(ConstantData.setSpinner(getActivity(), ConstantData.pickup_min));
				spHours.setAdapter(ConstantData.setSpinner(getActivity(), ConstantData.pickup_hour));
				dialogTime.show();
				Button dialogButton = (Button) dialogTime.findViewById(R.id.buttonSet);
				dialogButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// At least one spinner must be nonzero; with 00:00 the dialog stays open
						// and nothing changes.
						if((Integer.parseInt(spMinutes.getSelectedItem().toString())>0) || (Integer.parseInt(spHours.getSelectedItem().toString())>0))
						{
							dialogTime.dismiss();
							// Writes the text as hours, a colon, then minutes. setAlaram splits on
							// ':', so the two places must keep this format in step.
							btnTimePicker.setText(spHours.getSelectedItem().toString()+":"+spMinutes.getSelectedItem().toString());
							imgTimeTrue.setVisibility(View.VISIBLE);
							// Clears the list selection so that only the custom time is active,
							// and redraws the rows to hide their checkboxes.
							selected_position = -1;
							timeDurationArrayAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		});
		
		timeDurationArrayAdapter=new TimeDurationArrayAdapter();
		lvItem.setAdapter(timeDurationArrayAdapter);
		
		if (ConstantData.isSnooze)
			ConstantData.isSnooze = false;
		btnSet.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) {
				setAlaram();
			}
		});
		btnSchedualAlert.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) {
				setFragMent();
			}
		});
		// Starts with no choice made, so tapping Set shows the prompt until the user picks a
		// delay.
		imgTimeTrue.setVisibility(View.GONE);
		selected_position = -1;
		return v;
	}
	
	/**
	 * Opens the scheduling view with a StopAlert that carries only the route and stop IDs. Any
	 * exception from the transaction is swallowed, leaving the drawer closed and nothing new
	 * shown.
	 */
	private void setFragMent() {		
		StopAlert a = new StopAlert();
		a.setRouteID(notificationRouteID);
		a.setRouteStopID(notificationRouteStopID);
		a.setStopName("");
		a.setRouteName("");		
		((LandingActivity) getActivity()).mDrawerLayout.closeDrawer(Gravity.END);
		if (((LandingActivity) getActivity()).framLay.getVisibility() == View.GONE) {
			((LandingActivity) getActivity()).framLay.setVisibility(View.VISIBLE);
		}
		try {
			((LandingActivity) getActivity()).selectedFragName = ""+ ConstantData.selectedFrag.ScheduleAlertFrag;
			((LandingActivity) getActivity()).fragmentManager.beginTransaction().add(R.id.framLay,new SchedualAlarmView((LandingActivity) getActivity(), a, false),ConstantData.FRAGMENT_SCHEDUALALARM).setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
		} catch (Exception e) {

		}
	}
	
	void setAlaram()
	{
		int actualDuration=0;
		String time="";
		String min="";
		String hours="";
		String relativeTimeInTime="";
		
		// Empty button text together with -1 means neither choice was made.
		if(btnTimePicker.getText().toString().equalsIgnoreCase("") && selected_position ==-1)
		{
			Utils.DisplayAlert("", "Please set a reminder time", getActivity());
		}
		else
		{
			// Empty button text means the list choice is the active one.
			if(btnTimePicker.getText().toString().equalsIgnoreCase(""))
			{
				time = "" + timeArrayValue[selected_position];
				relativeTimeInTime = time;
				// For example, the "15 Min" row gives 15 * 60 * 1000 = 900000 ms.
				actualDuration = ((timeArrayValue[selected_position] * 60) * 1000);
			}
			else
			{
				String temTime = btnTimePicker.getText().toString();
				try {
					String arr[] = temTime.split(":");
					hours = arr[0];
					min = arr[1];
					// Holds only the minutes part; the hours are added to the Calendar separately
					// below.
					relativeTimeInTime = "" + min;
					// For example, "1:30" gives 3600000 + 1800000 = 5400000 ms.
					actualDuration = (Integer.parseInt(hours) * 60 * 60 * 1000) + (Integer.parseInt(min) * 60 * 1000);
				} catch (Exception e) {
					Log.e("convertData-->>", e.toString());
					// A sentinel for bad text. The branch below then only logs, so no alarm is set
					// and no dialog is shown.
					actualDuration = -1;
				}
				
			}
			
			if(actualDuration==-1)
			{
				Log.e("convertData-->>", "please selecte proper alert value");
			}
			else
			{
				try {
					// route ID , routeStopID,stopName,RouteName,CurrentTime,Notification
					// Fire Time
					JSONObject alaramIntentJson = new JSONObject();
					alaramIntentJson.put(ConstantData.KEY_routeID,notificationRouteID);
					alaramIntentJson.put(ConstantData.KEY_routeStopID,notificationRouteStopID);
					alaramIntentJson.put(ConstantData.KEY_stopName, "");
					alaramIntentJson.put(ConstantData.KEY_routeName, "");
					// The creation time is stored as a string; it is read back below to derive the
					// PendingIntent request code.
					alaramIntentJson.put(ConstantData.Key_currentMiliSec,""	+ System.currentTimeMillis());
					alaramIntentJson.put(ConstantData.Key_FireAtMilliSec, System.currentTimeMillis()+actualDuration);
					
					StopAlert stopAlertObj = ConstantData.getStopAlertObj(alaramIntentJson.toString());
					ConstantData.setAlertToPref(getActivity(), stopAlertObj, false);
					
					
					Intent intent = new Intent(getActivity(), AlaramManager.class);
					intent.putExtra(ConstantData.KEY_alaramIntentKey, alaramIntentJson.toString());
					// Android treats PendingIntents with the same request code and an equal intent
					// as one, so the code comes from the creation timestamp rather than from a
					// constant.
					int temNotificationID = ConstantData.getNonScheduleNotificationID(alaramIntentJson.getString(ConstantData.Key_currentMiliSec));
					PendingIntent sender = PendingIntent.getBroadcast(getActivity().getApplicationContext(), temNotificationID, intent, 0);
					AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
					// RTC_WAKEUP counts in wall-clock time and wakes the device when the alarm
					// fires.
					am.set(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis()+actualDuration), sender);
					
					
					// The shown time is built separately from the alarm: minutes are added first,
					// then hours. The lenient Calendar normalizes overflow, so 14:50 plus 20
					// minutes sets MINUTE to 70, which rolls to 15:10.
					Calendar c = Calendar.getInstance();
					int minute = c.get(Calendar.MINUTE);
					minute += Integer.parseInt(relativeTimeInTime);
					c.set(Calendar.MINUTE, minute);
					if(!hours.equalsIgnoreCase(""))
					{
						int hour = c.get(Calendar.HOUR_OF_DAY);
						hour += Integer.parseInt(hours);
						c.set(Calendar.HOUR_OF_DAY, hour);
					}
					Date currentDate = c.getTime();
					String formateData=ConstantData.SelectTimeForStopAlert.format(currentDate);
					String msg="You will be notified at "+ formateData;
					// The dialog appears before the arrival-times call below; its OK button leaves
					// the screen through goToHome.
					displayAlertWithFinish(msg);
					ConstantData.getAlertStopArrivalTimes(stopAlertObj, getActivity(), notificationRouteID, notificationRouteStopID);
				} catch (Exception e) {
					Log.e("exception", e.toString());
				}
			}
		}
	}
	
	
	/**
	 * selectedFragName is updated before going back, and the back press runs last.
	 */
	void goToHome()
	{
		((LandingActivity)getActivity()).setTitle();
		((LandingActivity)getActivity()).selectedFragName=""+ConstantData.selectedFrag.ShowAlertFrag;
		((LandingActivity)getActivity()).imgRightMenu.setVisibility(View.GONE);
		((LandingActivity)getActivity()).onBackPressed();
	}
	
	/**
	 * This must run before any listener is attached, because onCreateView uses these fields right
	 * after calling it.
	 */
	void findID(View view)
	{
		lvItem = (ListView) view.findViewById(R.id.lvItem);
		btnSet=(Button) view.findViewById(R.id.btnSet);
		btnSchedualAlert=(Button) view.findViewById(R.id.btnSchedualAlert);
		imgTimeTrue = (ImageView) view.findViewById(R.id.imgTimeTrue);
		btnTimePicker = (Button) view.findViewById(R.id.btnTimePicker);		
	}
	
	/**
	 * Reads the fragment's arrays and selected_position directly. getItem returns the position,
	 * not the label.
	 */
	public class TimeDurationArrayAdapter extends BaseAdapter
	{
	    @Override
	    public int getCount()
	    {
	        return timeArray.length;
	    }
	
	    @Override
	    public Object getItem(int position)
	    {
	        return position;
	    }
	
	    @Override
	    public long getItemId(int position)
	    {
	        return position;
	    }
	
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent)
	    {
	        ViewHolder holder = null;
	        LayoutInflater inflater=(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // Inflates a row only when there is no view to recycle; recycled rows reuse the
	        // ViewHolder kept in the tag.
	        if(convertView==null) 
	        {
	            convertView = inflater.inflate(R.layout.timer_adb, parent,false);
	            holder = new ViewHolder(convertView);
	            convertView.setTag(holder);
	        }
	        else
	        {
	        	holder = (ViewHolder) convertView.getTag();
	        }
	        
	        // Only the chosen row shows its checkbox; when the value is -1, no row does.
	        if(position==selected_position)
	        {
	        	holder.cbTimeSelect.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	        	holder.cbTimeSelect.setVisibility(View.GONE);
	        }
	        holder.tvTimeDuration.setText(timeArray[position]);
	        // The listener is set again on every bind so that a recycled row captures its current
	        // position.
	        holder.layBack.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selected_position = position;
					imgTimeTrue.setVisibility(View.GONE);
					// Clearing the custom time makes setAlaram take the list branch.
					btnTimePicker.setText("");
					timeDurationArrayAdapter.notifyDataSetChanged();
					
				}
			});
	        return convertView;
	    }
	
	    private class ViewHolder
	    {      
	    	private TextView tvTimeDuration;
	    	private CheckBox cbTimeSelect;
	    	private LinearLayout layBack;
	        public ViewHolder(View v)
	        {
	        	cbTimeSelect=(CheckBox) v.findViewById(R.id.cbTimeSelect);
	            tvTimeDuration=(TextView) v.findViewById(R.id.tvTimeDuration);
	            layBack = (LinearLayout) v.findViewById(R.id.layBack);
	        }
	    }
	
	}
	
	/**
	 * The dialog cannot be cancelled, so the only way out is OK, which closes it and goes back
	 * through goToHome.
	 */
	public void displayAlertWithFinish(String masg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Reminder Set");
		builder.setMessage(masg);
		builder.setCancelable(false);
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				goToHome();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();	
	}
}
