/*
 * Shows the route topics the user can subscribe to, using the activity's shared topic adapter,
 * with a "no topics" message when the activity's topic list is empty. Both the toolbar back arrow
 * and the home menu item call goToHome, which removes this screen and opens a new
 * NotificationFrag.
 */
package com.syronix.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syronix.LandingActivity;
import com.syronix.R;
import com.syronix.common.ConstantData;

public class NotificationSettingFrag extends Fragment {
    private ListView lvTopic;
    private TextView tvNoTopicsFound;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.notification_setting_frag, container, false);
        findID(rootView);
        ((LandingActivity) getActivity()).app_title.setText("Notification Settings");
        ((LandingActivity) getActivity()).imgLeftMenu.setImageResource(R.mipmap.back_arrow);
        ((LandingActivity) getActivity()).imgLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                goToHome();
            }
        });
        // The adapter belongs to LandingActivity, so changes made to topics elsewhere appear here.
        lvTopic.setAdapter(((LandingActivity) getActivity()).adpterRouteTopic);

        // The empty check runs once, when the view is created, so a list filled later keeps the
        // "no topics" state until the screen is rebuilt.
        if (((LandingActivity) getActivity()).topicList.isEmpty()) {
            tvNoTopicsFound.setVisibility(View.VISIBLE);
            lvTopic.setVisibility(View.GONE);

        } else {
            tvNoTopicsFound.setVisibility(View.GONE);
            lvTopic.setVisibility(View.VISIBLE);

        }

        return rootView;

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The home item is handled here; every other item falls through to the default
            // handling.
            case android.R.id.home:
                goToHome();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * selectedFragName is set to NotificationFrag before the current fragment in framLay is removed
     * and a new NotificationFrag is opened.
     */
    void goToHome() {

        ((LandingActivity) getActivity()).setTitle();
        ((LandingActivity) getActivity()).selectedFragName = "" + ConstantData.selectedFrag.NotificationFrag;
        // The commit is asynchronous, so the removal and the new NotificationFrag handed to
        // setFrag are applied after this method returns.
        getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.framLay)).commit();
        ((LandingActivity) getActivity()).getUnreadNotification();
        ((LandingActivity) getActivity()).setFrag(new NotificationFrag());

    }

    /**
     * Binds the topic list and its empty-state text, which onCreateView uses right after this
     * call.
     */
    void findID(View v) {
        lvTopic = (ListView) v.findViewById(R.id.lvTopic);
        tvNoTopicsFound =(TextView) v.findViewById(R.id.tvNoTopicsFound);

    }
}
