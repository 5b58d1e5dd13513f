/*
 * Shows a stop's arrival times when a stop alarm fires. onCreate reads the alert JSON and an
 * arrival-times array from the launching Intent. If that alert is a one-off, it is removed from
 * stored preferences and its pending broadcast is cancelled. Route and stop names are then
 * resolved and one list row is built per route. onResume and a repeating 15-second CountDownTimer
 * held in ConstantData fetch fresh times from the agency web service and replace the rows. Snooze
 * stores a new alert, schedules a wake-up broadcast to AlaramManager and closes the screen through
 * a dialog. The fields routeId, stopId, routeName and stopName are set during display and later
 * read by snooze and by the refresh.
 */
package com.syronix.alaram;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.syronix.R;
import com.syronix.common.ConstantData;
import com.syronix.common.Utils;
import com.syronix.service.StopAlert;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StopStatusActivity extends Activity {
    /**
     * Rows shown by the adapter, one per route. The fetch callback replaces this list with a new
     * one, and the adapter reads the field on every call, so it sees the replacement.
     */
    List<StopAlert> stopAlertsData = new ArrayList<StopAlert>();
    AdpStopAlertDatas adpStopAlertDatas;
    String routeId = "", stopId = "", strData = "";
    private String routeName = "", stopName = "";
    /**
     * The alert that fired, parsed from KEY_alaramIntentKeyOfJSON. It supplies routeId, stopId and
     * the currentMiliSec used to find the stored alert and its PendingIntent.
     */
    private JSONObject jsonObjWhichISetToAlaram;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.stop_status);
        adpStopAlertDatas = new AdpStopAlertDatas();
        // The timer starts before stopId is read from the Intent, but its first fetch comes 15
        // seconds later, when stopId is already set.
        set15SecTimer();
        Intent intent = getIntent();
        if (intent != null) {
            strData = intent.getStringExtra(ConstantData.KEY_alaramIntentKey);
            String strObjWhichAlaram = intent.getStringExtra(ConstantData.KEY_alaramIntentKeyOfJSON);
            Log.d("strObjWhichAlaram ", strObjWhichAlaram);
            stopId = intent.getStringExtra(ConstantData.KEY_routeStopID);
            // With no arrival-times extra nothing is built, and the screen keeps its empty layout.
            // Bad JSON in either extra ends in the closing alert instead.
            if (strData != null) {
                try {
                    jsonObjWhichISetToAlaram = new JSONObject(strObjWhichAlaram);
                    JSONArray jsonArray = new JSONArray(strData);
                    displayDialogOfStops(jsonArray);
                } catch (Exception e) {
                    displayAlertWithFinish("There is no value for jsonObj");
                }
            }
        }

    }

    private void displayDialogOfStops(JSONArray jsonArray) {
        // removeAlram here
        try {
            // If either key is missing, the catch leaves the values from onCreate: "" for routeId
            // and the Intent's stopId.
            routeId = jsonObjWhichISetToAlaram.getString(ConstantData.KEY_routeID);
            stopId = jsonObjWhichISetToAlaram.getString(ConstantData.KEY_routeStopID);
        } catch (Exception e) {
        }
        for (int i = 0; i < ConstantData.getAlertFromPref(this).size(); i++) {
            try {


                // Stored alerts are matched to the fired one by their currentMiliSec string.
                // Alerts carrying Key_isSchedual are left in place and keep their alarm.
                if (ConstantData.getAlertFromPref(this).get(i).getCurrentMiliSec().equalsIgnoreCase(jsonObjWhichISetToAlaram.getString(ConstantData.Key_currentMiliSec))) {
                    // remove from preference and then call of aalaram to pending notification
                    if (!jsonObjWhichISetToAlaram.has(ConstantData.Key_isSchedual)) {
                        ConstantData.removeAlertToPrefSchedule(this, i);

                        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                        // AlaramManager is a class which extends BroadcastReceiver
                        Intent intent = new Intent(this, AlaramManager.class);
                        // The request code comes from the same currentMiliSec as when the alarm
                        // was scheduled. PendingIntent matching ignores extras, so this bare
                        // Intent still matches the stored broadcast, and cancel removes it.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                                ConstantData.getNonScheduleNotificationID(jsonObjWhichISetToAlaram.getString(ConstantData.Key_currentMiliSec)),
                                intent, 0);
                        if (alarmManager != null) {
                            alarmManager.cancel(pendingIntent);
                        }


                    }

                }

            } catch (Exception e) {
                Log.e("error-->>", e.toString());
            }

        }

        // Finds the route whose RouteId equals routeId to set routeName, and within it the stop
        // with the matching RouteStopId to set stopName. The search stops at the first matching
        // route even if no stop in it matches. An entry that fails to parse leaves
        // jsonObjectForArrival null, and the catch skips it.
        if (jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjectForArrival = null;
                try {
                    jsonObjectForArrival = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (jsonObjectForArrival.getString("RouteId").equalsIgnoreCase(routeId)) {
                        routeName = jsonObjectForArrival.getString("Description");
                        JSONArray stopArray = jsonObjectForArrival.getJSONArray("Stops");
                        for (int j = 0; j < stopArray.length(); j++) {
                            JSONObject singleObjInStopsArray = stopArray.getJSONObject(j);
                            if (singleObjInStopsArray.getString("RouteStopId").equalsIgnoreCase(stopId)) {
                                stopName = singleObjInStopsArray.getString("Description");
                                break;
                            }
                        }
                        break;
                    }
                } catch (Exception e) {
                }
            }
        }
        final ListView lvStops = (ListView) findViewById(R.id.lvStops);
        TextView tvReminderFor = (TextView) findViewById(R.id.tvReminderFor);
        ImageView imgClose = (ImageView) findViewById(R.id.imgClose);
        TextView tvNotData = (TextView) findViewById(R.id.tvNotData);
        Button btnSnooze = (Button) findViewById(R.id.btnSnooze);
        final EditText etCustomTimeForSnooze = (EditText) findViewById(R.id.etCustomTimeForSnooze);
        // Snooze uses the current routeId, stopId, routeName and stopName, so it depends on the
        // lookup above having run.
        btnSnooze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field snoozes for 5 minutes. Text that is no whole number of minutes is
                // refused.
                if (!etCustomTimeForSnooze.getText().toString().equalsIgnoreCase("")) {
                    try {
                        setSnoozeData(Integer.parseInt(etCustomTimeForSnooze.getText().toString()));
                    } catch (NumberFormatException e) {
                        Utils.DisplayAlert("", "Please enter the minutes to snooze", StopStatusActivity.this);
                    }
                } else {
                    setSnoozeData(5);
                }

            }
        });
        String strReminderFor = "";
        try {
            if (jsonArray.length() > 0) {


                // Builds one StopAlert per route. Its time text joins the times of every stop in
                // the route, separated by commas. A time with non-empty Text uses that text;
                // otherwise its Time value is formatted. For example, a "Due" Text followed by an
                // empty Text gives "Due, " plus the formatted Time. Any exception stops the
                // building, but rows already added stay in the list.
                for (int i = 0; i < jsonArray.length(); i++) {
                    StopAlert stopAlertData = new StopAlert();
                    JSONObject jsonObjectForArrival = jsonArray.getJSONObject(i);
                    stopAlertData.setColor(jsonObjectForArrival.getString("Color"));
                    stopAlertData.setRouteName(jsonObjectForArrival.getString("Description"));
                    if (jsonObjectForArrival.getJSONArray("Stops").length() > 0) {
                        JSONArray stopArray = jsonObjectForArrival.getJSONArray("Stops");
                        String routeTime = "";
                        for (int j = 0; j < stopArray.length(); j++) {
                            JSONObject singleObjInStopsArray = stopArray.getJSONObject(j);

                            JSONArray timeArray = singleObjInStopsArray.getJSONArray("Times");
                            // Only the first route sets the heading, taken from its first stop. It
                            // is reassigned for each of that route's stops, but always gets the
                            // same value.
                            if (i == 0) {
                                strReminderFor = "Reminder for " + jsonObjectForArrival.getJSONArray("Stops").getJSONObject(0).
                                        getString("Description");
                            }
                            for (int k = 0; k < timeArray.length(); k++) {
                                JSONObject singleObjectInTimes = timeArray.getJSONObject(k);
                                String strText = Utils.Removenullfromstring(singleObjectInTimes.getString("Text"));
                                if (strText.length() > 0) {
                                    routeTime = routeTime + (routeTime.length() > 0 ? ", " : "") + strText;
                                } else {
                                    routeTime = routeTime + (routeTime.length() > 0 ? ", " : "") + ConstantData.getDateFromJsonForNotification(singleObjectInTimes.getString("Time"));
                                }
                            }
                            // Set after each stop, so the final value covers all stops of the
                            // route. A route with no stops keeps whatever default StopAlert holds.
                            stopAlertData.setRouteTime(routeTime);
                        }
                    }

                    stopAlertsData.add(stopAlertData);
                }
            }
        } catch (Exception e) {
        }
        // Falls back to a generic heading when no route supplied a stop description.
        tvReminderFor.setText(strReminderFor.equalsIgnoreCase("") ? "Reminder for stop" : strReminderFor);
        lvStops.setAdapter(adpStopAlertDatas);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });
        // Shows either the list or the no-data text. The later refreshes only notify the adapter
        // and do not change these visibilities.
        if (!stopAlertsData.isEmpty()) {
            tvNotData.setVisibility(View.GONE);
            lvStops.setVisibility(View.VISIBLE);
        } else {
            tvNotData.setVisibility(View.VISIBLE);
            lvStops.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a modal alert that cannot be dismissed by back or by touching outside, so the user
     * must press OK. Pressing OK both shows the message and finishes the screen.
     */
    public void displayAlertWithFinish(String strMessage) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Alert....!!!");
        alertDialogBuilder.setMessage(strMessage);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finishActivity();
            }
        });
        alertDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel() also fires the OnCancelListener above, so finishActivity runs
                        // from both the listener and the next line.
                        dialog.cancel();
                        finishActivity();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Binds stopAlertsData to R.layout.adp_of_stopalert rows. The getItem and getItemId methods
     * both return the position.
     */
    private class AdpStopAlertDatas extends BaseAdapter {
        private TextView tvRouteTitle, tvRouteTime;
        private LinearLayout layBack;
        private ImageView imgStopAlert;

        @Override
        public int getCount() {
            return stopAlertsData.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View v = view;

            if (v == null) {
                v = inflater.inflate(R.layout.adp_of_stopalert, viewGroup, false);
            }
            findId(v);
            fillData(i);

            return v;
        }

        private void fillData(int i) {
            tvRouteTitle.setText(stopAlertsData.get(i).getRouteName());
            // An empty time string shows a placeholder instead of a blank line.
            if (stopAlertsData.get(i).getRouteTime().equalsIgnoreCase("")) {
                tvRouteTime.setText("No info for stop");
            } else {
                tvRouteTime.setText(stopAlertsData.get(i).getRouteTime());
            }
            // The route's Color string goes through Color.parseColor, which throws
            // IllegalArgumentException for text it cannot parse.
            imgStopAlert.setColorFilter(Color.parseColor(stopAlertsData.get(i).getColor()));
            // Alternates backgrounds: even positions are white and odd positions light grey.
            if (i % 2 == 0) {
                layBack.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                layBack.setBackgroundColor(Color.parseColor("#f2f2f2"));
            }
        }

        private void findId(View v) {
            tvRouteTitle = (TextView) v.findViewById(R.id.tvRouteTitle);
            layBack = (LinearLayout) v.findViewById(R.id.layBack);
            tvRouteTime = (TextView) v.findViewById(R.id.tvRouteTime);
            imgStopAlert = (ImageView) v.findViewById(R.id.imgStopAlert);
        }
    }

    /**
     * Cancels the shared timer before finishing, so no refresh runs against a finished screen.
     */
    private void finishActivity() {
        ConstantData.countDownTimer.cancel();
        StopStatusActivity.this.finish();
    }

    /**
     * Saves the snooze as a new stored alert and sets an alarm after the given number of minutes.
     */
    private void setSnoozeData(int minutes) {
        // For example, 5 minutes gives 300000 ms.
        long milis = minutes * 60 * 1000L;// convert in mili seconds
        try {
            // Uses the same keys as the alert that fired, except Key_isSchedual. When this alarm
            // fires, displayDialogOfStops treats it as one-off and removes it from preferences.
            JSONObject jsonObjectOfData = new JSONObject();
            jsonObjectOfData.put(ConstantData.KEY_routeID, routeId);
            jsonObjectOfData.put(ConstantData.KEY_routeStopID, stopId);
            jsonObjectOfData.put(ConstantData.KEY_stopName, stopName);
            jsonObjectOfData.put(ConstantData.KEY_routeName, routeName);
            // A fresh currentMiliSec identifies the new alert, so it does not collide with the one
            // just handled.
            String currentMiliSec = "" + System.currentTimeMillis();
            jsonObjectOfData.put(ConstantData.Key_currentMiliSec, currentMiliSec);
            jsonObjectOfData.put(ConstantData.Key_FireAtMilliSec, System.currentTimeMillis() + milis);
            ConstantData.setAlertToPref(StopStatusActivity.this, ConstantData.getStopAlertObj(jsonObjectOfData.toString()), false);

            Intent intent = new Intent(StopStatusActivity.this, AlaramManager.class);
            intent.putExtra(ConstantData.KEY_alaramIntentKey, jsonObjectOfData.toString());
            // The request code comes from the stored currentMiliSec, as in SetAlertFrag, so that
            // DELETE and the clean-up after it fires cancel this very alarm.
            int notificationID = ConstantData.getNonScheduleNotificationID(currentMiliSec);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), notificationID,
                    intent, 0);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // RTC_WAKEUP wakes the device at the wall-clock fire time. On API 19 and above, set()
            // may deliver the alarm inexactly.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + milis, pendingIntent);
            Calendar calendar = Calendar.getInstance();
            // Only the displayed time is computed here. A lenient Calendar rolls minute overflow
            // into the hour, so 10:58 plus 5 minutes becomes minute 63, shown as 11:03.
            calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + minutes);
            displayAlertWithFinish("Thanks, you will be reminded about this Stop's arrival times at " + ConstantData.SelectTimeForStopAlert.format(calendar.getTime()));
        } catch (Exception e) {
        }

    }

    @Override
    protected void onDestroy() {
        // Back and a recreated screen end here too: the old screen's refreshes stop.
        ConstantData.countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches at once on every resume instead of waiting for the next timer tick.
        getAlertStopArrivalTimes(this, stopId);
    }

    /**
     * Builds the request URL from the selected agency's web address, the stop ids and the API key.
     * Results arrive in the AQuery callback.
     */
    public void getAlertStopArrivalTimes(Context context, String stopIds) {
        String stopalertarrivaltimes = String
                .format("%s/Services/jsonprelay.svc/GetAlertStopArrivalTimes?routeStopIds=%s&ApiKey=%s",
                        ConstantData.GetUrlWithWWWAndHttp(ConstantData
                                .getSelectedAgency(context).getWebAddress()),
                        stopIds, ConstantData.getApiKey(context));
        AQuery aQuery = new AQuery(context);
        aQuery.ajax(stopalertarrivaltimes, JSONArray.class,
                new AjaxCallback<JSONArray>() {

                    @Override
                    public void callback(String url, JSONArray jsonArray,
                                         AjaxStatus status) {
                        super.callback(url, jsonArray, status);
                        // A null array, from a failed request or unparseable reply, leaves the
                        // current rows on screen.
                        if (jsonArray != null) {
                            try {
                                // Replaces the rows rather than appending, so an empty reply
                                // empties the list. A parse error partway keeps the rows already
                                // built, and they are still shown.
                                stopAlertsData = new ArrayList<>();
                                try {
                                    if (jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            StopAlert stopAlertData = new StopAlert();
                                            JSONObject jsonObjectForArrival = jsonArray.getJSONObject(i);
                                            stopAlertData.setColor(jsonObjectForArrival.getString("Color"));
                                            stopAlertData.setRouteName(jsonObjectForArrival.getString("Description"));
                                            if (jsonObjectForArrival.getJSONArray("Stops").length() > 0) {
                                                JSONArray stopArray = jsonObjectForArrival.getJSONArray("Stops");
                                                String routeTime = "";
                                                for (int j = 0; j < stopArray.length(); j++) {
                                                    JSONObject singleObjInStopsArray = stopArray.getJSONObject(j);

                                                    JSONArray timeArray = singleObjInStopsArray.getJSONArray("Times");
                                                    // This heading is computed but never displayed; the
                                                    // on-screen heading keeps the value set in
                                                    // displayDialogOfStops.
                                                    if (i == 0) {
                                                        String strReminderFor = "Reminder for " + jsonObjectForArrival.getJSONArray("Stops").getJSONObject(0).
                                                                getString("Description");

                                                    }
                                                    for (int k = 0; k < timeArray.length(); k++) {
                                                        JSONObject singleObjectInTimes = timeArray.getJSONObject(k);
                                                        String strText = Utils.Removenullfromstring(singleObjectInTimes.getString("Text"));
                                                        if (strText.length() > 0) {
                                                            routeTime = routeTime + (routeTime.length() > 0 ? ", " : "") + strText;
                                                        } else {
                                                            routeTime = routeTime + (routeTime.length() > 0 ? ", " : "") + ConstantData.getDateFromJsonForNotification(singleObjectInTimes.getString("Time"));
                                                        }
                                                    }
                                                    stopAlertData.setRouteTime(routeTime);
                                                }
                                            }
                                            stopAlertsData.add(stopAlertData);
                                        }

                                    }
                                } catch (Exception e) {
                                    Log.e("error-->>", e.toString());
                                }
                                // Redraws the list from the replaced field, since getCount and
                                // fillData read stopAlertsData directly.
                                adpStopAlertDatas.notifyDataSetChanged();
                            } catch (Exception e) {
                                Log.e("background condition", "exception");
                            }

                        } else {
                            Log.e("success", "error");
                        }
                    }
                });
    }

    private void set15SecTimer() {
        // Counts 15 seconds with one-second ticks. onFinish fetches and then starts a new timer,
        // so refreshes repeat until finishActivity or onDestroy cancels the one held in
        // ConstantData.
        ConstantData.countDownTimer = new CountDownTimer(15000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks only log the seconds left; all the work happens in onFinish.
                Log.e("seconds remaining: ", "" + millisUntilFinished / 1000);

            }

            @Override
            public void onFinish() {
                // The fetch is asynchronous, so the next timer starts before its result arrives.
                // ConstantData.countDownTimer always points at the newest timer, the only one a
                // cancel can reach.
                getAlertStopArrivalTimes(StopStatusActivity.this, stopId);
                set15SecTimer();

            }

        };
        ConstantData.countDownTimer.start();
    }
}
