/*
 * Edits the StopAlert given to the constructor: taps toggle days in a shared sorted set that
 * showDay paints and save reads, and the time picker supplies hour and minute. save stores the
 * reminder before arming alarms, because each alarm intent carries the reminder's JSON as it is at
 * that moment.
 */
package com.syronix.fragments;

import android.app.AlarmManager;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.syronix.LandingActivity;
import com.syronix.R;
import com.syronix.alaram.AlaramManager;
import com.syronix.common.ConstantData;
import com.syronix.common.Utils;
import com.syronix.service.StopAlert;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

/**
 * Weekly reminder editor: days (1..7 = Sunday..Saturday, as Calendar counts them) and a time.
 * Saving stores the reminder and sets one repeating alarm a week for each chosen day; editing
 * keeps the reminder's currentMiliSec, so the stored one and its alarms are replaced.
 */
public class SchedualAlarmView extends Fragment {
    /**
     * In Calendar order: index i is day i + 1, so index 0 is Sunday and index 6 is Saturday.
     */
    private static final int[] DAY_IDS = {R.id.btnSunDay, R.id.btnMonday, R.id.btnTuesday,
            R.id.btnWednessday, R.id.btnThusDay, R.id.btnFriday, R.id.btnSaturday};
    private final LandingActivity activity;
    private final StopAlert stopAlert;
    private final boolean isEdit;
    /**
     * A TreeSet keeps the days unique and ascending, so tapping Friday and then Monday stores [2,
     * 6].
     */
    private final TreeSet<Integer> days = new TreeSet<>();
    private final TextView[] dayViews = new TextView[7];
    private TimePicker timePicker;

    public SchedualAlarmView(LandingActivity activity, StopAlert stopAlert, boolean isEdit) {
        this.activity = activity;
        this.stopAlert = stopAlert;
        this.isEdit = isEdit;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.schedual_alarm_view, container, false);
        timePicker = (TimePicker) v.findViewById(R.id.timePicker);
        if (isEdit) {
            days.addAll(stopAlert.getWeeklySchedualAlertDays());
            Calendar time = Calendar.getInstance();
            // The stored value is a full timestamp taken on the save day; only its hour and minute
            // are read back.
            time.setTimeInMillis(stopAlert.getFireatmilisecondofday());
            timePicker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(time.get(Calendar.MINUTE));
        }
        for (int i = 0; i < 7; i++) {
            final int day = i + 1;
            dayViews[i] = (TextView) v.findViewById(DAY_IDS[i]);
            dayViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // remove returns false for a day that was not chosen, so successive taps
                    // alternate between adding and removing it.
                    if (!days.remove(day)) {
                        days.add(day);
                    }
                    showDay(day);
                }
            });
            showDay(day);
        }
        v.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        return v;
    }

    private void showDay(int day) {
        boolean chosen = days.contains(day);
        dayViews[day - 1].setBackgroundResource(chosen ? R.drawable.day_selected_background : R.drawable.day_unselected_background);
        dayViews[day - 1].setTextColor(getResources().getColor(chosen ? R.color.white : R.color.black));
    }

    private void save() {
        if (days.isEmpty()) {
            Utils.DisplayAlert("", "Please choose at least one day", activity);
            return;
        }
        // Taken before the update below, which installs a new list, so this one still holds the
        // previous days for cancelling.
        List<Integer> oldDays = isEdit ? stopAlert.getWeeklySchedualAlertDays() : new ArrayList<Integer>();
        if (!isEdit) {
            // Only a new reminder gets an id: the current time in milliseconds, as text.
            stopAlert.setCurrentMiliSec("" + System.currentTimeMillis());
        }
        // Today at the picked time with seconds cleared, e.g. 07:30:00.000; it is stored as is and
        // is the base of each day's first alarm.
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        time.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        stopAlert.setSchedualAlert(true);
        stopAlert.setWeeklySchedualAlertDays(new ArrayList<>(days));
        stopAlert.setFireatmilisecondofday(time.getTimeInMillis());
        ConstantData.setAlertToPref(activity, stopAlert, isEdit);

        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Only days no longer chosen are cancelled; the kept ones are armed again below.
        for (Integer day : oldDays) {
            if (!days.contains(day)) {
                am.cancel(alarmIntent(day, 0));
            }
        }
        for (int day : days) {
            // set(DAY_OF_WEEK) stays in the current calendar week, whose first day depends on the
            // locale. With weeks starting Sunday, on a Wednesday at 10:00, Monday 08:00 lands two
            // days back and is moved a week on, while Thursday 08:00 is tomorrow and is kept. A
            // time equal to now also counts as past.
            Calendar fire = (Calendar) time.clone();
            fire.set(Calendar.DAY_OF_WEEK, day);
            if (fire.getTimeInMillis() <= System.currentTimeMillis()) {
                fire.add(Calendar.WEEK_OF_YEAR, 1);
            }
            // INTERVAL_DAY * 7 is 604,800,000 ms, so each day then fires once a week.
            am.setRepeating(AlarmManager.RTC_WAKEUP, fire.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7,
                    alarmIntent(day, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        activity.onBackPressed();
    }

    /**
     * The request code is derived from the reminder id and the day. Flags 0 is used when
     * cancelling, and FLAG_UPDATE_CURRENT replaces the extras of an alarm being set.
     */
    private PendingIntent alarmIntent(int day, int flags) {
        Intent intent = new Intent(activity, AlaramManager.class);
        intent.putExtra(ConstantData.KEY_alaramIntentKey, new Gson().toJson(stopAlert));
        return PendingIntent.getBroadcast(activity.getApplicationContext(),
                ConstantData.getScheduleNotificationID(stopAlert.getCurrentMiliSec(), day), intent, flags);
    }
}
