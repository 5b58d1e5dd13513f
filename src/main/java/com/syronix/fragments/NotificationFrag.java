/*
 * Runs the announcements screen inside LandingActivity, which has two lists: general announcements
 * fetched from the selected agency's web feed on a background task, and a swipeable list of
 * subscribed topic messages held by the activity. Almost all shared state lives on LandingActivity
 * and is read and rewritten here: the message lists, the adapters, the delete-mode flag, the
 * selected-item map and the toolbar views. onCreateView binds the views, starts the feed fetch,
 * wires the setting, delete, stop-alert and back buttons, and asks the activity to refresh topics.
 * A broadcast receiver is registered in onActivityCreated and unregistered in onDestroyView.
 * Leaving through either toolbar button, or any onPause, runs goToHome, which restores the
 * activity's home toolbar and drawer and removes the fragment in framLay.
 */
package com.syronix.fragments;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syronix.ClickInterFAce;
import com.syronix.LandingActivity;
import com.syronix.R;
import com.syronix.common.ConstantData;
import com.syronix.service.RouteNotification;
import com.syronix.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationFrag extends Fragment {
    ListView lvGeneralNotification;
    RecyclerView lvSubsribedNotification;

    ImageView imgSetting, imgDelete;
    public LinearLayout layPushnotification;
    private View view;
    TextView tvNoAnnouncement;
  int recyclerPosition = 0;
    int lastvisiblityInt = 0;
    LinearLayoutManager layoutManager;
    public ClickInterFAce clickInterFAce;
    int lastVisibleItemPosition;
public void setTabInterFace(ClickInterFAce clickInterFAce)
{
 this.clickInterFAce=clickInterFAce;
}





    /**
     * findID must run first, because the visibility checks and listeners below use the views it
     * assigns.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.notification_frag, container, false);
        findID(rootView);
        // The delete icon appears only when the activity already holds topic messages, since
        // delete mode has nothing to act on otherwise.
        if (((LandingActivity) getActivity()).topicMessageList.isEmpty()) {

            imgDelete.setVisibility(View.GONE);
        } else {

            imgDelete.setVisibility(View.VISIBLE);
        }

        // The fetch finishes after this method returns, and onPostExecute then fills
        // lvGeneralNotification and tvNoAnnouncement, which findID has already bound.
        getTwitterJSON();
        ((LandingActivity) getActivity()).app_title.setText("Announcements");
        ((LandingActivity) getActivity()).imgRightMenu.setVisibility(View.VISIBLE);


        // The receiver is only built here; onActivityCreated registers it, and that runs after
        // onCreateView, so the field is set by then.
        mReceiverForNotification = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // A broadcast whose title is "Announcements" only restores the toolbar title.
                    // Any other title, or none, makes the activity reload topics from the ride
                    // system.
                    if (intent.getStringExtra(Utils.KEY_TITLE) != null && intent.getStringExtra(Utils.KEY_TITLE).equalsIgnoreCase("Announcements")) {
                        ((LandingActivity) getActivity()).app_title.setText("Announcements");
                    } else {
                        try {
                            ((LandingActivity) getActivity()).getTopicFromRideSystem(true);
                        } catch (Exception e)
                        {
                            Log.e("error-->>33",e.toString());
                        }
                    }

                } catch (Exception e) {
                    Log.e("error-->>34",e.toString());
                }
            }
        };
        // The recycler does not use this manager; findID attaches its own.
        layoutManager = new LinearLayoutManager(getActivity());
        // Opening this screen clears the stored unread-notification flag.
        ConstantData.setUnreadNotification(getActivity(), false);

        // The push-notification row is shown only when the selected agency supports push
        // notifications.
        if (ConstantData.getSelectedAgency(getActivity()).isHasPushNotifications()) {
            layPushnotification.setVisibility(View.VISIBLE);
        } else {
            layPushnotification.setVisibility(View.GONE);
        }

        imgSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Support is checked again on click. If push is supported, delete mode and its
                // selection are reset, the toolbar icons are swapped, NotificationSettingFrag is
                // recorded as the selected fragment and the activity shows a new settings
                // fragment. Otherwise the user gets a message.
                if (ConstantData.getSelectedAgency(getActivity()).isHasPushNotifications()) {


                    ((LandingActivity) getActivity()).isDeleteActive = false;
                    ((LandingActivity) getActivity()).selectedDeleteItem = new HashMap<>();

                    ((LandingActivity) getActivity()).imgRightMenu.setVisibility(View.GONE);
                    ((LandingActivity) getActivity()).imgLeftMenu.setVisibility(View.VISIBLE);
                    ((LandingActivity) getActivity()).imgStopAlert.setVisibility(View.GONE);
                    ((LandingActivity) getActivity()).getUnreadNotification();
                    ((LandingActivity) getActivity()).selectedFragName = "" + ConstantData.selectedFrag.NotificationSettingFrag;

                    // Adding fragment
                    Fragment myFragment = new NotificationSettingFrag();
                    ((LandingActivity) getActivity()).setFrag(myFragment);
                } else {
                    ((LandingActivity) getActivity()).showMessageOKCancel("There is no push notification setting available");
                }
            }
        });
        // The icon toggles a two-tap flow. The first tap turns delete mode on and redraws the list
        // so the shared adapter can show it. The second tap turns the mode off and applies the
        // selection.
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (((LandingActivity) getActivity()).isDeleteActive) {
                    ((LandingActivity) getActivity()).isDeleteActive = false;
                    // The selection is taken out and replaced with an empty map first, so the next
                    // delete round starts clean. Each key is passed as a message id and stored as
                    // DELETED, and removeDeletedMsg then rebuilds topicMessageList from that
                    // stored state. For example, two selected keys give two state writes, then one
                    // rebuild and one redraw.
                    HashMap<String, String> selectedDeleteItem = ((LandingActivity) getActivity()).selectedDeleteItem;
                    ((LandingActivity) getActivity()).selectedDeleteItem = new HashMap<String, String>();
                    if ((selectedDeleteItem != null) || (selectedDeleteItem.size() > 0)) {
                        for (Map.Entry<String, String> entry : selectedDeleteItem.entrySet()) {
                            ConstantData.setNotificationState(getActivity(), entry.getKey(), ConstantData.messageSatus.DELETED + "");

                        }
                        ((LandingActivity) getActivity()).topicMessageList = ((LandingActivity) getActivity()).removeDeletedMsg(((LandingActivity) getActivity()).topicMessageList);
                        ((LandingActivity) getActivity()).adpterNotification.notifyDataSetChanged();
                    }
                } else {
                    ((LandingActivity) getActivity()).isDeleteActive = true;

                    ((LandingActivity) getActivity()).adpterNotification.notifyDataSetChanged();
                }
            }
        });
        ((LandingActivity) getActivity()).imgStopAlert.setOnClickListener(new View.OnClickListener() {
            // The stop-alert icon opens ShowAlertFrag and records NotificationFrag as the selected
            // fragment.
            @Override
            public void onClick(View v) {
                ((LandingActivity) getActivity()).selectedFragName = "" + ConstantData.selectedFrag.NotificationFrag;
                ((LandingActivity) getActivity()).setFrag(new ShowAlertFrag());


            }
        });
        ((LandingActivity) getActivity()).getTopicFromRideSystem(true);
        // Recent topic messages are requested only when the stored offline-topic value is nonzero.
        if (ConstantData.getOfflineTopic(getActivity()) != 0) {
            ((LandingActivity) getActivity()).getRecentTopicMessages(true);
        }
        ((LandingActivity) getActivity()).imgLeftMenu.setImageResource(R.mipmap.back_arrow);
        ((LandingActivity) getActivity()).imgLeftMenu.setVisibility(View.GONE);
        ((LandingActivity) getActivity()).imgStopAlert.setVisibility(View.VISIBLE);
        ((LandingActivity) getActivity()).imgLeftMenu.setOnClickListener(new View.OnClickListener() {
            // Back arrow: returns to the home state through goToHome.
            @Override
            public void onClick(View v) {

                goToHome();


            }
        });
        ((LandingActivity) getActivity()).imgRightMenu.setOnClickListener(new View.OnClickListener() {
            // The right menu icon also leaves this screen through goToHome.
            @Override
            public void onClick(View v) {

                goToHome();


            }
        });
        // The stop-alert icon was made visible above and is hidden again here when stop alerts are
        // turned off.
        if(!ConstantData.isStopAlertEnable)
        {
            ((LandingActivity) getActivity()).imgStopAlert.setVisibility(View.GONE);
        }


        return rootView;

    }

    /**
     * Created in onCreateView, registered in onActivityCreated, unregistered in onDestroyView.
     */
    private BroadcastReceiver mReceiverForNotification;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // An earlier registration is removed first so the receiver is never registered twice.
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so the empty catch absorbs the first-time case.
        try {
            getActivity().unregisterReceiver(mReceiverForNotification);
        } catch (Exception e) {

        }
        try {
            // The receiver listens for broadcasts with the ACTION_MAIN action.
            getActivity().registerReceiver(mReceiverForNotification, new IntentFilter(Intent.ACTION_MAIN));
        }catch (Exception e)
        {
            Log.e("error-->>32",e.toString());
        }
    }

    /**
     * Binds the views and attaches the activity's shared notification adapter, so deletes made
     * here and in LandingActivity act on the same data. initSwipe must follow the recycler's
     * assignment because it attaches to that view.
     */
    void findID(View v) {
        lvSubsribedNotification = (RecyclerView) v.findViewById(R.id.lvSubsribedNotification);
        layPushnotification = (LinearLayout) v.findViewById(R.id.layPushnotification);
        lvSubsribedNotification.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        lvSubsribedNotification.setLayoutManager(mLayoutManager);
        lvSubsribedNotification.setAdapter(((LandingActivity) getActivity()).adpterNotification);

       initSwipe();


        lvGeneralNotification = (ListView) v.findViewById(R.id.lvGeneralNotification);
        tvNoAnnouncement = (TextView) v.findViewById(R.id.tvNoAnnouncement);
        imgSetting = (ImageView) v.findViewById(R.id.imgSetting);
        imgDelete = (ImageView) v.findViewById(R.id.imgDelete);

    }

    /**
     * Restores the activity's home state: delete mode and selection cleared, title reset, toolbar
     * icons swapped, unread count refreshed, end drawer closed, framLay hidden and the drawer
     * rebuilt. The fragment in framLay is then removed, and the left icon gets back the navigation
     * image and the activity's own click listener.
     */
    void goToHome() {
        ((LandingActivity) getActivity()).isDeleteActive = false;
        ((LandingActivity) getActivity()).selectedDeleteItem = new HashMap<>();
        ((LandingActivity) getActivity()).setTitle();

        ((LandingActivity) getActivity()).imgRightMenu.setVisibility(View.GONE);
        ((LandingActivity) getActivity()).imgLeftMenu.setVisibility(View.VISIBLE);
        ((LandingActivity) getActivity()).imgStopAlert.setVisibility(View.GONE);
        ((LandingActivity) getActivity()).selectedFragName = "";
        ((LandingActivity) getActivity()).getUnreadNotification();

        ((LandingActivity) getActivity()).mDrawerLayout.closeDrawer(Gravity.END);
        ((LandingActivity) getActivity()).framLay.setVisibility(View.GONE);
        ((LandingActivity) getActivity()).initDrawer();
        // The fragment in framLay is removed by an asynchronous commit, so the removal happens
        // after this method returns.
        getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.framLay)).commit();
        ((LandingActivity)getActivity()).imgLeftMenu.setImageResource(R.mipmap.navigation_icon);
        ((LandingActivity)getActivity()).imgLeftMenu.setOnClickListener(((LandingActivity) getActivity()).leftMenuOnclick);


    }

    /**
     * Balances the registration made in onActivityCreated.
     */
    @Override
    public void onDestroyView() {
        // registered again in onActivityCreated when the screen comes back
        getActivity().unregisterReceiver(mReceiverForNotification);
        super.onDestroyView();
    }

    /**
     * Any pause, such as the app going to the background, tears the screen down through goToHome
     * instead of keeping it on top.
     */
    @Override
    public void onPause() {
        goToHome();
        super.onPause();
    }

    /**
     * Fetches the general announcements on a background thread and shows them. The URL is built on
     * the main thread, the request runs off it, and parsing and view updates happen back on the
     * main thread.
     */
    private void getTwitterJSON() {


            class getTwitterJSONAsync extends AsyncTask<String, Void, String> {
                String            urlstr;

                @Override
                protected void onPreExecute() {
                    if (ConstantData.getSelectedAgency(getActivity()) == null) {
                        return;
                    }
                    // Client id "73" gets the URL form built without "www"; every other agency
                    // gets the "www" form. Both are made from the agency's web address followed by
                    // getTwitterURL.
                    if (ConstantData.getSelectedAgency(getActivity()).getClientId().equalsIgnoreCase("73")) {
                        urlstr = ConstantData.GetUrlWithOutWWWAddHttp(ConstantData.getSelectedAgency(getActivity()).getWebAddress() + ConstantData.getTwitterURL);
                    } else {
                        urlstr = ConstantData.GetUrlWithWWWAndHttp(ConstantData.getSelectedAgency(getActivity()).getWebAddress() + ConstantData.getTwitterURL);
                    }


                }

                @Override
                protected String doInBackground(String... arg0) {
                    // The result stays empty for a non-200 status or a missing entity, and
                    // onPostExecute skips empty results without touching the views.
                    String result = "";

                    try {
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpGet httpGet = new HttpGet(urlstr);
                        httpGet.setHeader(new BasicHeader("Content-Type", "application/json"));

                        // Execute HTTP GET request

                        HttpResponse httpResponse = httpClient.execute(httpGet);

                        Log.d("WebInvoke", "Saving: " + httpResponse.getStatusLine().getStatusCode());
                        if (httpResponse.getStatusLine().getStatusCode() == 200) {

                            HttpEntity httpEntity = httpResponse.getEntity();

                            if (httpEntity != null) {
                                // JSON response
                                result = EntityUtils.toString(httpEntity);
                            }
                        } else {
                            Log.e("error code", "" + httpResponse.getStatusLine().getStatusCode());
                        }
                    } catch (Exception e) {

                        // An exception becomes an "error:" string. That string is not a JSON
                        // array, so the JSONArray constructor in onPostExecute throws, and its
                        // catch logs the error.
                        result = "error:" + e.toString();
                    }
                    return result;

                }


                @Override
                protected void onPostExecute(String result) {
                    try {
                        if ((result != null) && (!result.equalsIgnoreCase(""))) {
                            // The activity's general list is replaced only after the body parses
                            // as a JSON array.
                            JSONArray array = new JSONArray(result);

                            ((LandingActivity) getActivity()).generalNotificationList = new ArrayList<RouteNotification>();

                            RouteNotification model;
                            JSONObject        item;
                            for (int i = 0; i < array.length(); i++) {
                                // Each element is re-parsed from its string form. A missing "text"
                                // or "created_at" key throws, which ends the loop with only the
                                // earlier items added, and the catch below logs the error.
                                item = new JSONObject(array.get(i).toString());
                                model = new RouteNotification();
                                model.setText(item.getString("text"));
                                model.setCreated_at(item.getString("created_at"));
                                ((LandingActivity) getActivity()).generalNotificationList.add(model);

                            }


                            // The adapter is attached only when at least one item was added.
                            // Visibility follows the array length: zero shows the "no
                            // announcement" text, and anything else shows the list.
                            if (!((LandingActivity) getActivity()).generalNotificationList.isEmpty()) {
                                lvGeneralNotification.setAdapter(((LandingActivity) getActivity()).adpterGeneralNotification);
                            }
                            if (array.length() == 0) {
                                tvNoAnnouncement.setVisibility(View.VISIBLE);
                                lvGeneralNotification.setVisibility(View.GONE);

                            } else {
                                tvNoAnnouncement.setVisibility(View.GONE);
                                lvGeneralNotification.setVisibility(View.VISIBLE);

                            }
                        }
                    } catch (Exception e) {
                        Log.e("Topic", "1-->>" + e.getMessage());
                    }

                }
            }
            new getTwitterJSONAsync().execute("");
    }
    private void initSwipe() {



            // Drag flags are 0 and swipe flags are LEFT or RIGHT, so rows can be swiped away in
            // either direction but never dragged.
            ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    // Returning false rejects every move, which matches the zero drag flags.
                    return false;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                    // The adapter position of the swiped row indexes both the adapter and
                    // topicMessageList.
                    int position = viewHolder.getAdapterPosition();
                    ((LandingActivity) getActivity()).adpterNotification.removeItem(position);
                    String messageid = ((LandingActivity) getActivity()).topicMessageList.get(position).getMessageid();
                    Log.v("msg-->>", ((LandingActivity) getActivity()).topicMessageList.get(position).getMessage() + "<<>>" + ((LandingActivity) getActivity()).topicMessageList.get(position).getMessageid());

                    // The message is stored as DELETED, so removeDeletedMsg drops it and later
                    // rebuilds of the list leave it out.
                    ConstantData.setNotificationState(getActivity(), messageid, ConstantData.messageSatus.DELETED + "");

                    ((LandingActivity) getActivity()).topicMessageList = ((LandingActivity) getActivity()).removeDeletedMsg(((LandingActivity) getActivity()).topicMessageList);
                    ((LandingActivity) getActivity()).adpterNotification.removeItem(position);
                }

                // Delegates to the default drawing, so the swiped row gets no custom background.
                public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            };


        // The helper attaches to the recycler bound in findID.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(lvSubsribedNotification);

    }


}
