/*
 * Shows the user's saved stop reminders in a swipeable list, loaded from preferences into a
 * fragment field, and shows an empty-state label when there are none. Swiping a row offers EDIT,
 * which opens the schedule editor for weekly alerts, and DELETE, which cancels the row's pending
 * alarms before removing it from preferences and reloading the list. The inner adapter keeps no
 * data of its own and reads the fragment's list field on every call. Because of that, reassigning
 * the field and then notifying the adapter is enough to refresh the rows.
 */
package com.syronix.fragments;

import android.app.AlarmManager;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.syronix.LandingActivity;
import com.syronix.R;
import com.syronix.alaram.AlaramManager;
import com.syronix.common.ConstantData;
import com.syronix.common.Utils;
import com.syronix.service.StopAlert;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ShowAlertFrag extends Fragment {
    private SwipeMenuListView lvShowAlert;
    private TextView tvNoreminders;
    private TimeDurationArrayAdapter timeDurationArrayAdapter;
    /**
     * The adapter reads this field directly, so every reload must assign it here rather than to a
     * local.
     */
    private List<StopAlert> remindersJSON;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.show_alert_frag, container, false);
        ((LandingActivity) getActivity()).app_title.setText("Your Reminders");
        ((LandingActivity) getActivity()).imgLeftMenu.setVisibility(View.GONE);
        ((LandingActivity) getActivity()).imgStopAlert.setVisibility(View.GONE);
        ((LandingActivity) getActivity()).imgRightMenu.setVisibility(View.VISIBLE);
        ((LandingActivity) getActivity()).imgLeftMenu.setImageResource(R.mipmap.back_arrow);
        ((LandingActivity) getActivity()).imgRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                goToHome();
            }
        });

        findID(v);

        // The list must be read before the adapter is created, because getCount reads its size.
        remindersJSON = ConstantData.getAlertFromPref(getActivity());
        if (remindersJSON.isEmpty()) {
            tvNoreminders.setVisibility(View.VISIBLE);
            lvShowAlert.setVisibility(View.GONE);
        } else {
            tvNoreminders.setVisibility(View.GONE);
            lvShowAlert.setVisibility(View.VISIBLE);
            // The adapter is created only when there are reminders, so it exists only when the
            // list has rows that can be swiped.
            timeDurationArrayAdapter = new TimeDurationArrayAdapter();
            lvShowAlert.setAdapter(timeDurationArrayAdapter);
        }

        return v;
    }

    void findID(View v) {
        lvShowAlert = (SwipeMenuListView) v.findViewById(R.id.lvShowAlert);
        tvNoreminders = (TextView) v.findViewById(R.id.tvNoreminders);
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Items are added in order, so EDIT is menu index 0 and DELETE is index 1 in the
                // click handler below.
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getActivity());
                openItem.setBackground(R.color.green);
                openItem.setWidth(350);
                openItem.setTitleColor(getResources().getColor(R.color.white));
                openItem.setTitle("EDIT");
                openItem.setTitleSize(20);
                menu.addMenuItem(openItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());

                deleteItem.setBackground(R.color.red);
                deleteItem.setWidth(350);
                deleteItem.setTitle("DELETE");
                deleteItem.setTitleSize(20);
                deleteItem.setTitleColor(getResources().getColor(R.color.white));

                menu.addMenuItem(deleteItem);

            }
        };

        lvShowAlert.setMenuCreator(creator);
        lvShowAlert.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                switch (index) {
                    case 0:
                        // Only weekly schedule alerts can be edited; a one-off alert only gets an
                        // explanatory dialog.
                        if (remindersJSON.get(position).isSchedualAlert()) {
                            setFragMent(remindersJSON.get(position));
                        } else {
                            Utils.DisplayAlert("Alert..!!!", "This alert is not schedule alert", getActivity());
                        }
                        break;
                    case 1:
                        if (!remindersJSON.get(position).isSchedualAlert()) {
                            // A one-off alert has a single alarm whose request code comes from its
                            // creation millis. Cancelling matches only a PendingIntent with the
                            // same request code and an equal Intent, so this ID must agree with
                            // the code that scheduled the alarm.
                            int notificationID = ConstantData.getNonScheduleNotificationID(remindersJSON.get(position).getCurrentMiliSec());
                            AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                            Intent i = new Intent(getActivity(), AlaramManager.class);
                            PendingIntent pi = PendingIntent.getBroadcast(getActivity(), notificationID, i, 0);
                            if (am != null)
                                am.cancel(pi);
                        } else {
                            // A weekly alert has one alarm per selected day, each with its own
                            // request code made from the creation millis and the day number. All
                            // of them are cancelled so that no day keeps firing.
                            for (Integer i : remindersJSON.get(position).getWeeklySchedualAlertDays()) {
                                int notificationID = ConstantData.getScheduleNotificationID(remindersJSON.get(position).getCurrentMiliSec(), i);
                                AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                                Intent in = new Intent(getActivity(), AlaramManager.class);
                                PendingIntent pi = PendingIntent.getBroadcast(getActivity(), notificationID, in, 0);
                                if (am != null)
                                    am.cancel(pi);
                            }
                        }
                        // Alarms are cancelled before removal because the row's data is needed to
                        // build the request codes.
                        ConstantData.removeAlertToPrefSchedule(getActivity(), position);
                        // The list is reloaded from preferences instead of being edited in memory,
                        // so the rows match what was stored.
                        remindersJSON = ConstantData.getAlertFromPref(getActivity());
                        if (remindersJSON.isEmpty()) {
                            tvNoreminders.setVisibility(View.VISIBLE);
                            lvShowAlert.setVisibility(View.GONE);
                        } else {
                            tvNoreminders.setVisibility(View.GONE);
                            lvShowAlert.setVisibility(View.VISIBLE);
                        }
                        // This is safe only because a swipe needs a visible row, which means the
                        // adapter was created in onCreateView.
                        timeDurationArrayAdapter.notifyDataSetChanged();
                        break;
                }
                // Returning false lets the list close the swiped menu after the action.
                return false;
            }
        });
    }

    void goToHome(){
        ((LandingActivity)getActivity()).setTitle();
        ((LandingActivity)getActivity()).selectedFragName = ConstantData.selectedFrag.NotificationFrag + "";
        // The fragment in the shared container is removed before the notifications screen is set,
        // then unread notifications are refreshed.
        getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.framLay)).commit();
        ((LandingActivity)getActivity()).getUnreadNotification();
        ((LandingActivity)getActivity()).setFrag(new NotificationFrag());
    }

    private void setFragMent(StopAlert stopAlert) {
        ((LandingActivity)getActivity()).mDrawerLayout.closeDrawer(Gravity.END); //CLOSE Navigation Drawer

        // The container may be hidden, and the editor added to it would not show unless it is made
        // visible.
        if ( ((LandingActivity)getActivity()).framLay.getVisibility() == View.GONE )
            ((LandingActivity)getActivity()).framLay.setVisibility(View.VISIBLE);

        // The editor is added on top of this fragment, not swapped in for it, so this list stays
        // underneath.
        try {
            ((LandingActivity)getActivity()).fragmentManager.beginTransaction()
                    .add(R.id.framLay, new SchedualAlarmView (((LandingActivity)getActivity()), stopAlert, true), ConstantData.FRAGMENT_SCHEDUALALARM)
                    .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commit();
        }
        catch (Exception e) {}
    }

    public class TimeDurationArrayAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return remindersJSON.size();
        }

        @Override
        public Object getItem(int i) {
            // The position is returned as the item; rows take their data from the fragment's list
            // by position, not from this value.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE
            );
            ViewHolder holder = null;
            // Views are recycled, so a holder is created once per inflated row and reused from the
            // tag afterwards.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.adb_show_alert, viewGroup, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                String strRouteName = remindersJSON.get(position).getRouteName();
                String strStopName = remindersJSON.get(position).getStopName();
                long fireAtMilisecondOfDay = remindersJSON.get(position).getFireatmilisecondofday();

                holder.tvRouteDetail.setText(strRouteName + " - " + strStopName);
                // This branch runs only when both route and stop names are empty, which leaves
                // just the separator. Such rows get a generated label instead.
                if (holder.tvRouteDetail.getText().toString().equalsIgnoreCase(" - ")) {
                    if (remindersJSON.get(position).isSchedualAlert()) {
                        holder.tvRouteDetail.setText("Schedule_Alert on "+ConstantData.SelectTimeForStopAlert.format(fireAtMilisecondOfDay));
                    } else {
                        // Creation millis are stored as a string, so a value that cannot be parsed
                        // throws here; the catch below logs it and the row keeps its earlier text.
                        // For example, firing at 12:30 with creation at 12:00 gives a difference
                        // of 1,800,000 ms, which is 30 minutes and produces "30 Min_Alert on …".
                        long diff = fireAtMilisecondOfDay - (Long.parseLong(remindersJSON.get(position).getCurrentMiliSec()));
                        long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
                        DateFormat df = new SimpleDateFormat("dd MMM yy", Locale.US);
                        holder.tvRouteDetail.setText(minutes + " Min_Alert on " + df.format(fireAtMilisecondOfDay));
                    }
                }

                holder.tvStopTime.setText("at " + ConstantData.SelectTimeForStopAlert.format(fireAtMilisecondOfDay));

                if (remindersJSON.get(position).isSchedualAlert()) {
                    holder.layDays.setVisibility(View.VISIBLE);
                    // Every day chip is reset first, because a recycled row may still show another
                    // reminder's highlights.
                    for (int p = 1; p < 8; p++) {
                        holder.btnArrayDay[p - 1].setBackgroundResource(R.drawable.day_unselected_background);
                        holder.btnArrayDay[p - 1].setTextColor( (getResources().getColor(R.color.black)) );
                    }
                    // Days 1 to 7 map to chips 0 to 6, so 1 is Sunday and 7 is Saturday; values
                    // outside that range are ignored.
                    for (int day : remindersJSON.get(position).getWeeklySchedualAlertDays()) {
                        if (day >= 1 && day <= 7) {
                            holder.btnArrayDay[day - 1].setBackgroundResource(R.drawable.day_selected_background);
                            holder.btnArrayDay[day - 1].setTextColor( (getResources().getColor(R.color.white)) );
                        }
                    }
                } else {
                    holder.layDays.setVisibility(View.GONE);
                }

            } catch (Exception ex) {
                Log.e("error-->>", ex.toString());
            }

            // The stripe colour is set on every call so recycled rows get it right: even positions
            // are light grey and odd positions are white.
            if (position % 2 == 0) {
                holder.layBack.setBackgroundColor(getResources().getColor(R.color.lightG));
            } else {
                holder.layBack.setBackgroundColor(getResources().getColor(R.color.white));
            }

            return convertView;
        }

        private class ViewHolder {
            private TextView tvRouteDetail;
            private TextView tvStopTime;
            private LinearLayout layBack;
            private LinearLayout layDays;
            /**
             * Indexed 0 for Sunday through 6 for Saturday, matching day number minus one.
             */
            private TextView[] btnArrayDay;

            public ViewHolder(View v) {
                tvRouteDetail = (TextView) v.findViewById(R.id.tvShowTime);
                tvStopTime = (TextView) v.findViewById(R.id.tvRouteId);
                layBack = (LinearLayout) v.findViewById(R.id.layBack);
                layDays = (LinearLayout) v.findViewById(R.id.layDays);
                btnArrayDay = new TextView[7];
                btnArrayDay[0] = (TextView) v.findViewById(R.id.btnSunDay);
                btnArrayDay[1] = (TextView) v.findViewById(R.id.btnMonday);
                btnArrayDay[2] = (TextView) v.findViewById(R.id.btnTuesday);
                btnArrayDay[3] = (TextView) v.findViewById(R.id.btnWednessday);
                btnArrayDay[4] = (TextView) v.findViewById(R.id.btnThusDay);
                btnArrayDay[5] = (TextView) v.findViewById(R.id.btnFriday);
                btnArrayDay[6] = (TextView) v.findViewById(R.id.btnSaturday);
            }
        }

    }

    /**
     * Hours are the total whole hours, not taken modulo 24, and minutes are what remains. For
     * example, 5,400,000 ms gives 1 h and 90−60=30 min, so "01:30"; 90,000,000 ms gives "25:00".
     */
    public static String getTime(long millis) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis))
        );
    }
}
