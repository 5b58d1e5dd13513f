/*
 * Robolectric tests of the Announcements screen and push topics, run against the agencies' feed,
 * the topic service and the instance ID API. Helpers open the screen and fetch a laid-out message
 * row. Other helpers call the topic service or the instance ID info endpoint directly, so a test
 * can set a topic's server status first and check it afterwards. The tests cover the feed, reading
 * and deleting topic messages, the settings and reminders screens, ticking topics, and incoming
 * push messages.
 */
package com.syronix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.syronix.common.ConstantData;
import com.syronix.fragments.NotificationFrag;
import com.syronix.fragments.NotificationSettingFrag;
import com.syronix.fragments.ShowAlertFrag;
import com.syronix.service.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AnnouncementsTest extends AppRun {
    /**
     * Prefix of the SOAPAction header; topicService appends the action name to it.
     */
    private static final String SOAP = "http://ServiceContracts.RideSystems.net/2009/06/ISmartSyncServiceContract/";

    /** Harbor Shuttle, with the pier topic ticked earlier, once its messages are in. */
    private LandingActivity harborWithPierMessages() throws Exception {
        // The pier topic is marked subscribed in preferences before the activity starts, so its
        // start-up load fetches that topic's two messages.
        ConstantData.setSelectedAgency(app, agency("Harbor Shuttle"));
        ConstantData.setScribeTopic(app, "harbor_pier_delays");
        final LandingActivity activity = start();
        waitFor("the pier messages", () -> activity.topicMessageList.size() == 2);
        return activity;
    }

    private static NotificationFrag announcements(LandingActivity activity) {
        // Tapping the notification icon opens NotificationFrag as the activity's current fragment.
        click(activity.findViewById(R.id.imgNotification));
        return (NotificationFrag) activity.fragments;
    }

    private static View messageRow(NotificationFrag frag, int position) {
        RecyclerView list = (RecyclerView) frag.getView().findViewById(R.id.lvSubsribedNotification);
        // Runs pending work so the RecyclerView lays out its rows;
        // findViewHolderForAdapterPosition gives null for a row not yet laid out.
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String topicService(String action, String body) throws Exception {
        // Posts a SOAP envelope with Harbor Shuttle's token straight to the topic service,
        // bypassing the app, and returns the raw reply.
        return request("POST", Config.getInstance().getWebServiceUrl(), SOAP + action,
                "<Envelope><Body><" + action + "><credentials><Token>harbor-token</Token></credentials>" + body
                        + "</" + action + "></Body></Envelope>");
    }

    private static String topicStatus(String topicId) throws Exception {
        String topic = topicService("GetTopic", "<TopicId>" + topicId + "</TopicId>");
        // Reduces the GetTopic reply to the digits inside a:TopicStatusId, e.g.
        // ...<a:TopicStatusId>3</a:TopicStatusId>... becomes 3. The dot does not cross line
        // breaks, so this relies on a one-line reply; without a match, the whole reply comes back.
        return topic.replaceAll(".*<a:TopicStatusId>(\\d+)<.*", "$1");
    }

    private String iidTopics() throws Exception {
        // Asks the instance ID info endpoint about the app's token; with details=true the reply
        // lists the topics the token is subscribed to.
        return request("POST", "https://iid.googleapis.com/iid/info/" + ConstantData.getNotificationToken(app) + "?details=true", null, "");
    }

    // J9
    @Test
    public void announcementsShowTheAgencyFeed() throws Exception {
        LandingActivity activity = open("Harbor Shuttle");
        NotificationFrag frag = announcements(activity);
        assertEquals("Announcements", activity.app_title.getText().toString());
        final ListView feed = (ListView) frag.getView().findViewById(R.id.lvGeneralNotification);
        waitFor("the feed", () -> feed.getAdapter() != null);

        // Row 0 is the newest feed item; the expected time is formatted by the app's own helper
        // rather than written out.
        View row = feed.getAdapter().getView(0, null, feed);
        assertEquals("Shuttle runs every 10 minutes during the festival", text(row.findViewById(R.id.tvDeascriptionOfGeneral)));
        assertEquals(ConstantData.getNotificationTimeForAnnouncement("Wed Dec 16 12:00:00 +0000 2026"), text(row.findViewById(R.id.tvTime)));
        // The push section shows because Harbor Shuttle offers push topics.
        assertEquals(View.VISIBLE, frag.layPushnotification.getVisibility());

        // Closing the screen must unregister its receivers; startsWith also catches nested classes
        // such as NotificationFrag$1.
        click(activity.imgRightMenu);
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(receiver.getBroadcastReceiver().getClass().getName().startsWith(NotificationFrag.class.getName()));
        }
    }

    @Test
    public void emptyFeedSaysSoAndAnAgencyWithoutPushHasNoSettings() throws Exception {
        LandingActivity activity = open("Canyon Connector");
        clickSideMenu(activity, "Notifications");
        NotificationFrag frag = (NotificationFrag) activity.fragments;
        final View none = frag.getView().findViewById(R.id.tvNoAnnouncement);
        // Canyon Connector's feed is empty, so the empty-feed text appears once loading ends.
        waitFor("no announcement", () -> none.getVisibility() == View.VISIBLE);

        // Canyon Connector has no push, so the push section is gone and settings only show a
        // dialog.
        assertEquals(View.GONE, frag.layPushnotification.getVisibility());
        click(frag.getView().findViewById(R.id.imgSetting));
        assertEquals("There is no push notification setting available",
                text(ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)));
    }

    @Test
    public void topicMessagesShowNewestFirstUnreadInBoldAndATapReadsThem() throws Exception {
        LandingActivity activity = harborWithPierMessages();
        // Messages come newest first, 9002 before 9001, and the badge counts the two unread.
        assertEquals("9002", activity.topicMessageList.get(0).getMessageid());
        assertEquals("2", text(activity.tvTotalNotification));

        View newest = messageRow(announcements(activity), 0);
        assertEquals("Pier shuttle delays", text(newest.findViewById(R.id.tvnTitle)));
        TextView message = (TextView) newest.findViewById(R.id.tvDeascription);
        assertEquals("Pier shuttle back on time", message.getText().toString());
        // Unread text is bold. Tapping the row stores READ for 9002 and drops the bold at once,
        // while the badge only recounts on getUnreadNotification: 2 becomes 1.
        assertEquals(Typeface.DEFAULT_BOLD, message.getTypeface());

        click(newest.findViewById(R.id.backLay));
        assertEquals("" + ConstantData.messageSatus.READ, ConstantData.getNotificationState(app, "9002"));
        assertEquals(Typeface.DEFAULT, message.getTypeface());
        activity.getUnreadNotification();
        assertEquals("1", text(activity.tvTotalNotification));
    }

    @Test
    public void deleteModeDeletesTheTickedMessagesForGood() throws Exception {
        final LandingActivity activity = harborWithPierMessages();
        NotificationFrag frag = announcements(activity);
        View delete = frag.getView().findViewById(R.id.imgDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());

        // The first tap on delete shows a tick box on each row; the second tap deletes the ticked
        // rows.
        click(delete);
        CheckBox tick = (CheckBox) messageRow(frag, 0).findViewById(R.id.checkDelete);
        assertEquals(View.VISIBLE, tick.getVisibility());
        click(tick);
        click(delete);
        assertEquals(1, activity.topicMessageList.size());
        assertEquals("9001", activity.topicMessageList.get(0).getMessageid());

        // Clearing the list and reloading from the service still yields one message, so the
        // deletion is remembered outside the in-memory list.
        activity.topicMessageList = new ArrayList<>();
        activity.getRecentTopicMessages(false);
        waitFor("the reload", () -> !activity.topicMessageList.isEmpty());
        assertEquals(1, activity.topicMessageList.size());
    }

    @Test
    public void swipingAMessageDeletesIt() throws Exception {
        final LandingActivity activity = harborWithPierMessages();
        NotificationFrag frag = announcements(activity);
        RecyclerView list = (RecyclerView) frag.getView().findViewById(R.id.lvSubsribedNotification);
        View row = messageRow(frag, 0);

        // A leftward swipe across the middle of row 0: down 10 px from the right edge, ten moves
        // of 40 px each 10 ms apart, then up 400 px left of the start after 110 ms.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 10;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x - step * 40, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x - 400, y, 0));
        // Lets the swipe settle before the result is checked.
        drawFrames(activity);

        // A swiped message is stored as DELETED and leaves the list, the same as in delete mode.
        assertEquals("" + ConstantData.messageSatus.DELETED, ConstantData.getNotificationState(app, "9002"));
        assertEquals(1, activity.topicMessageList.size());
    }

    @Test
    public void settingsStopAlertsAndCloseLeadOnAndBack() throws Exception {
        LandingActivity activity = open("Harbor Shuttle");
        NotificationFrag frag = announcements(activity);

        // Settings opens over the announcements, and the left button returns to them.
        click(frag.getView().findViewById(R.id.imgSetting));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.framLay) instanceof NotificationSettingFrag);
        assertEquals("Notification Settings", activity.app_title.getText().toString());
        click(activity.imgLeftMenu);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.framLay) instanceof NotificationFrag);

        // The reminders icon opens ShowAlertFrag. The right button first goes back to the
        // announcements, and a second press closes the frame and clears selectedFragName.
        click(activity.imgStopAlert);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.framLay) instanceof ShowAlertFrag);
        assertEquals("Your Reminders", activity.app_title.getText().toString());
        click(activity.imgRightMenu);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.framLay) instanceof NotificationFrag);
        click(activity.imgRightMenu);
        assertEquals(View.GONE, activity.framLay.getVisibility());
        assertEquals("", activity.selectedFragName);
    }

    // J10
    @Test
    public void tickingATopicSubscribesItAndItsMessagesFollow() throws Exception {
        // Resets topic 21 on the service to status 2, so the test starts from a known state
        // whatever earlier runs left.
        topicService("SaveTopicsStatus", "<topicId>21</topicId><topicStatusId>2</topicStatusId>");
        final LandingActivity activity = open("Harbor Shuttle");
        click(announcements(activity).getView().findViewById(R.id.imgSetting));
        NotificationSettingFrag settings = (NotificationSettingFrag) activity.getFragmentManager().findFragmentById(R.id.framLay);
        final ListView topics = (ListView) settings.getView().findViewById(R.id.lvTopic);
        // Harbor Shuttle offers four topics; row 2 has a name the app rejects, shown with a suffix
        // and a disabled tick box.
        waitFor("the topics", () -> activity.topicList.size() == 4);

        View invalid = topics.getAdapter().getView(2, null, topics);
        assertEquals("Night boat :Invalide name", text(invalid.findViewById(R.id.tvTitle)));
        assertFalse(invalid.findViewById(R.id.checkBoxOfOnOff).isEnabled());

        CheckBox pier = (CheckBox) topics.getAdapter().getView(0, null, topics).findViewById(R.id.checkBoxOfOnOff);
        // Ticking the pier topic subscribes the token, seen through the instance ID API, and saves
        // status 3 for topic 21 on the service.
        click(pier);
        waitFor("the subscription", () -> call(this::iidTopics).contains("harbor_pier_delays"));
        waitFor("the saved status", () -> call(() -> topicStatus("21")).equals("3"));
        // A freshly bound row 0 shows the saved tick.
        CheckBox shown = (CheckBox) topics.getAdapter().getView(0, null, topics).findViewById(R.id.checkBoxOfOnOff);
        assertTrue(shown.isChecked());
        // a row scrolled out of sight is bound to the next topic
        topics.getAdapter().getView(1, topics.getAdapter().getView(0, null, topics), topics);
        // Binding that view to the next topic must not change the pier subscription, so it is
        // still recorded.
        assertTrue(ConstantData.isScribeTopicOrNot(app, "harbor_pier_delays"));

        // Unticking unsubscribes. Ticking row 1 and leaving settings reloads the messages, which
        // are now only the service alert topic's 9003.
        click(shown);
        waitFor("the unsubscription", () -> !call(this::iidTopics).contains("harbor_pier_delays"));
        assertFalse(ConstantData.isScribeTopicOrNot(app, "harbor_pier_delays"));
        click(topics.getAdapter().getView(1, null, topics).findViewById(R.id.checkBoxOfOnOff));
        click(activity.imgLeftMenu);
        waitFor("the service alert message", () -> activity.topicMessageList.size() == 1);
        assertEquals("9003", activity.topicMessageList.get(0).getMessageid());
    }

    @Test
    public void aNewTopicIsCreatedThroughTheIidApi() throws Exception {
        // Topic 24 is set to status 1; opening the agency makes the app create it through the
        // instance ID API, and its status then reads 2.
        topicService("SaveTopicsStatus", "<topicId>24</topicId><topicStatusId>1</topicStatusId>");
        open("Harbor Shuttle");
        waitFor("the topic created", () -> !call(() -> topicStatus("24")).equals("1"));
        assertEquals("2", topicStatus("24"));
    }

    @Test
    public void tickingOfflineAsksToCheckTheInternet() throws Exception {
        final LandingActivity activity = open("Harbor Shuttle");
        click(announcements(activity).getView().findViewById(R.id.imgSetting));
        waitFor("the topics", () -> activity.topicList.size() == 4);
        ListView topics = (ListView) activity.getFragmentManager().findFragmentById(R.id.framLay).getView().findViewById(R.id.lvTopic);
        // With no active network Utils.isInternetConnected is false, so a tick shows the
        // check-your-Internet dialog and records no subscription.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        click(topics.getAdapter().getView(0, null, topics).findViewById(R.id.checkBoxOfOnOff));
        assertEquals("Please check your Internet settings", text(ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)));
        assertFalse(ConstantData.isScribeTopicOrNot(app, "harbor_pier_delays"));
    }

    // J11
    @Test
    public void pushMessagePostsANotificationAndReloadsTheMessages() throws Exception {
        final LandingActivity activity = harborWithPierMessages();
        // Clearing the list lets the reload after the push be seen.
        activity.topicMessageList = new ArrayList<>();
        MyGcmListenerService service = Robolectric.setupService(MyGcmListenerService.class);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // A notification message is posted under id 1000 with its title and body, and the topic
        // messages are fetched again.
        service.onMessageReceived(new RemoteMessage(new HashMap<String, String>(),
                new RemoteMessage.Notification("Pier shuttle", "Running 5 minutes late")));
        Notification posted = shadowOf(notifications).getNotification(1000);
        assertEquals("Pier shuttle", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Running 5 minutes late", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        waitFor("the messages reloaded", () -> activity.topicMessageList.size() == 2);

        // A data-only message with title and body keys is shown the same way and replaces the
        // notification under id 1000; after the two pushes the stored unread count is 2.
        Map<String, String> data = new HashMap<>();
        data.put("title", "Service alerts");
        data.put("body", "Stop 4 closed for works");
        service.onMessageReceived(new RemoteMessage(data, null));
        posted = shadowOf(notifications).getNotification(1000);
        assertEquals("Service alerts", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Stop 4 closed for works", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, app.getSharedPreferences(ConstantData.PREF_NAME, 0).getInt(ConstantData.KEY_UNREAD_NOTIFICATION, 0));
    }

    @Test
    public void pushMessageForAnAgencyWithoutPushIsDropped() throws Exception {
        // Riverside Transit has no push, so a message for it posts nothing.
        ConstantData.setSelectedAgency(app, agency("Riverside Transit"));
        Robolectric.setupService(MyGcmListenerService.class).onMessageReceived(
                new RemoteMessage(new HashMap<String, String>(), new RemoteMessage.Notification("Blue Line", "Detour")));

        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void refreshedTokenIsLogged() {
        // onTokenRefresh logs the current token under the tag token-->>.
        Robolectric.setupService(MyInstanceIDListenerService.class).onTokenRefresh();

        String token = com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken();
        assertEquals("Refreshed token: " + token, ShadowLog.getLogsForTag("token-->>").get(0).msg);
    }
}
