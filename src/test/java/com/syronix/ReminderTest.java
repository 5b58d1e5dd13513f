/*
 * Drives the stop-reminder feature end to end under Robolectric. A stop page opens when a map load
 * finishes. Its presets, its custom picker and its weekly editor set one-off and weekly reminders.
 * The reminder list lets them be edited and deleted through swipe menus. When the stored alarm
 * fires, the app reacts in the foreground or background, and the stop status screen offers snooze.
 * Helpers read the shadows of AlarmManager, NotificationManager and ActivityManager, so each
 * assertion checks scheduled alarms and posted notifications kept by Robolectric. Each test starts
 * from riverside(), which waits until an API key is stored before any stop page is loaded.
 */
package com.syronix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.syronix.alaram.AlaramManager;
import com.syronix.alaram.StopStatusActivity;
import com.syronix.common.ConstantData;
import com.syronix.fragments.SchedualAlarmView;
import com.syronix.fragments.SetAlertFrag;
import com.syronix.fragments.ShowAlertFrag;
import com.syronix.service.StopAlert;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReminderTest extends AppRun {
    /**
     * One minute in milliseconds, used to turn preset and snooze lengths into expected trigger
     * times, e.g. 15 * MINUTE = 900000 ms.
     */
    private static final long MINUTE = 60000;
    /**
     * Arrival-times request for route stop 501 that stopStatus() passes to request(); its answer
     * becomes the arrivals data of the stop status intent.
     */
    private static final String ARRIVALS = "http://www.riverside.transit.example/Services/jsonprelay.svc/GetAlertStopArrivalTimes?routeStopIds=501&ApiKey=riverside-api-key";

    /**
     * Read afresh on each call, so the list reflects alarms set or cancelled since the previous
     * call.
     */
    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * Reads back the reminder JSON that the app put under KEY_alaramIntentKey in the alarm's
     * PendingIntent; stopStatus() feeds the same string to the status screen.
     */
    private static String alarmJson(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent().getStringExtra(ConstantData.KEY_alaramIntentKey);
    }

    private LandingActivity riverside() throws Exception {
        // The tutorial flag is set to "1" before open(), so the landing activity already sees it
        // when it starts.
        ConstantData.setopenTutorialScreen(app, "1");
        LandingActivity activity = open("Riverside Transit");
        // Blocks until the agency's API key is stored as a non-empty string, so later stop pages
        // and arrival requests run with it set.
        waitFor("the api key", () -> !ConstantData.getApiKey(app).isEmpty());
        return activity;
    }

    /** The map page of stop 501 on the Blue Line finishes loading. */
    private static SetAlertFrag stopPage(LandingActivity activity) {
        // Calls the WebView client as if the map had finished loading a URL whose fragment names
        // route 11 and route stop 501. The app reacts by putting SetAlertFrag in framLay, and the
        // fragment is read back after idle().
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, MAP + "?clientID=101#routeID=11&routeStopID=501");
        // The fragment change is queued on the main looper and must run before findFragmentById
        // can see it.
        idle();
        return (SetAlertFrag) activity.getFragmentManager().findFragmentById(R.id.framLay);
    }

    /**
     * Clicks the layBack view of a freshly built preset row. Position 2 is the 15-minute preset,
     * as the first preset test shows with a trigger of now + 15 * MINUTE.
     */
    private static void choosePreset(SetAlertFrag frag, int position) {
        ListView presets = (ListView) frag.getView().findViewById(R.id.lvItem);
        click(presets.getAdapter().getView(position, null, presets).findViewById(R.id.layBack));
    }

    /** A reminder 15 minutes ahead, set as J12 does; answers its alarm. */
    private ScheduledAlarm reminderIn15Minutes(LandingActivity activity) {
        SetAlertFrag frag = stopPage(activity);
        choosePreset(frag, 2);
        // With a preset chosen, Set schedules the alarm and shows a confirmation dialog.
        click(frag.getView().findViewById(R.id.btnSet));
        // Answers that confirmation, so the steps that follow begin with no dialog open.
        click(latestAlert().getButton(AlertDialog.BUTTON_POSITIVE));
        // Takes the last alarm in the shadow's list as this reminder's.
        return alarms().get(alarms().size() - 1);
    }

    /**
     * Null once the editor has been removed, which the weekly test uses to check that a save
     * closes it.
     */
    private SchedualAlarmView weeklyView(LandingActivity activity) {
        return (SchedualAlarmView) activity.getFragmentManager().findFragmentByTag(ConstantData.FRAGMENT_SCHEDUALALARM);
    }

    /** Weekly on Monday and Wednesday at 07:45, set as J13 does. */
    private void weeklyReminder(LandingActivity activity) {
        // Opens the weekly editor from the schedule button of the stop page.
        click(stopPage(activity).getView().findViewById(R.id.btnSchedualAlert));
        View editor = weeklyView(activity).getView();
        // The day buttons toggle. Monday and Wednesday are stored as Calendar days 2 and 4.
        click(editor.findViewById(R.id.btnMonday));
        click(editor.findViewById(R.id.btnWednessday));
        TimePicker time = (TimePicker) editor.findViewById(R.id.timePicker);
        // 7 and 45 give the 07:45 AM that the reminder list shows for this reminder.
        time.setHour(7);
        time.setMinute(45);
        click(editor.findViewById(R.id.btnSave));
    }

    /**
     * Imitates a right-to-left swipe across the row's vertical centre to open its swipe menu: down
     * at x 300, move to 150, up at 20. After idle() it reads the child again, so the caller gets
     * the row as laid out with its menu open.
     */
    private static View swipeOpen(SwipeMenuListView list, int position) {
        View row = list.getChildAt(position);
        // Centre of the row in list coordinates; for example, a row with top 100 and height 80
        // gives y = 140.
        float y = row.getTop() + row.getHeight() / 2f;
        // All three events share one down time, which ties them into a single gesture, and their
        // event times step by 50 ms.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 150, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 20, y, 0));
        idle();
        return list.getChildAt(position);
    }

    /**
     * Scans the row's children from index 1, skipping child 0, and clicks the first child whose
     * text equals title. A title with no match fails the test with an AssertionError naming it.
     */
    private static void clickMenu(View row, String title) {
        ViewGroup items = (ViewGroup) row;
        for (int i = 1; i < items.getChildCount(); i++) {
            if (text(items.getChildAt(i)).equals(title)) {
                click(items.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Reaches the reminder list in two clicks, first the notification icon and then the stop-alert
     * entry. The list fragment then fills framLay.
     */
    private static ShowAlertFrag reminders(LandingActivity activity) {
        click(activity.findViewById(R.id.imgNotification));
        click(activity.imgStopAlert);
        return (ShowAlertFrag) activity.getFragmentManager().findFragmentById(R.id.framLay);
    }

    /**
     * Makes the shadow ActivityManager report the app's own process as IMPORTANCE_CACHED, so a
     * foreground check sees the app as in the background. After this call, a fired alarm posts a
     * notification instead of opening the stop status screen.
     */
    private void inBackground() {
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The process name and its package list are both the app's package, so a lookup by package
        // name finds this entry.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[]{app.getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        processes.add(process);
        shadowOf(manager).setProcesses(processes);
    }

    /**
     * Polls until at least one notification is posted, then returns the first one.
     */
    private Notification postedReminder() throws Exception {
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the reminder notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    // J12
    @Test
    public void stopPageOpensTheReminderAndAPresetSetsIt() throws Exception {
        LandingActivity activity = riverside();
        SetAlertFrag frag = stopPage(activity);
        // A finished stop-page load retitles the screen and reloads the WebView exactly once.
        assertEquals("Stop Reminder", activity.app_title.getText().toString());
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());

        // Set with no time chosen only shows the prompt and schedules nothing, so alarms().get(0)
        // below is the preset's alarm.
        click(frag.getView().findViewById(R.id.btnSet));
        assertEquals("Please set a reminder time", message(latestAlert()));
        choosePreset(frag, 2);
        // now is taken just before Set, and the 2000 ms tolerance covers the gap: the expected
        // trigger is now + 900000 ms, give or take 2 s.
        long now = System.currentTimeMillis();
        click(frag.getView().findViewById(R.id.btnSet));

        // The alarm targets AlaramManager and carries the reminder as JSON, with route 11 and stop
        // 501 taken from the map URL.
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(now + 15 * MINUTE, alarm.triggerAtTime, 2000);
        assertEquals(AlaramManager.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        JSONObject json = new JSONObject(alarmJson(alarm));
        assertEquals("11", json.getString(ConstantData.KEY_routeID));
        assertEquals("501", json.getString(ConstantData.KEY_routeStopID));
        assertEquals("You will be notified at " + ConstantData.SelectTimeForStopAlert.format(new Date(alarm.triggerAtTime)), message(latestAlert()));
        // The stop and route names are stored after the alarm is set, so the stored reminder is
        // polled until the stop name appears.
        waitFor("the names", () -> ConstantData.getAlertFromPref(app).get(0).getStopName().equals("Main St & 1st Ave"));
        assertEquals("Blue Line", ConstantData.getAlertFromPref(app).get(0).getRouteName());
    }

    @Test
    public void customTimeIsHoursAndMinutesAndNeverZero() throws Exception {
        SetAlertFrag frag = stopPage(riverside());
        click(frag.getView().findViewById(R.id.btnTimePicker));
        Dialog picker = ShadowDialog.getLatestDialog();
        // Set is refused while the spinners sit at their first positions: the dialog stays open
        // and no zero-length alarm is made.
        click(picker.findViewById(R.id.buttonSet));
        assertTrue(picker.isShowing());

        ((Spinner) picker.findViewById(R.id.spHours)).setSelection(1);
        ((Spinner) picker.findViewById(R.id.spMinutes)).setSelection(30);
        // Spinner positions 1 and 30 read as 1 hour and 30 minutes. They show as 01:30 and
        // schedule the alarm at now + 90 * MINUTE = 5400000 ms.
        click(picker.findViewById(R.id.buttonSet));
        assertFalse(picker.isShowing());
        assertEquals("01:30", text(frag.getView().findViewById(R.id.btnTimePicker)));
        long now = System.currentTimeMillis();
        click(frag.getView().findViewById(R.id.btnSet));
        assertEquals(now + 90 * MINUTE, alarms().get(0).triggerAtTime, 2000);
    }

    // J13
    @Test
    public void weeklyReminderSetsARepeatingAlarmForEachDay() throws Exception {
        LandingActivity activity = riverside();
        click(stopPage(activity).getView().findViewById(R.id.btnSchedualAlert));
        // Saving with no day chosen shows a prompt and schedules no alarm.
        click(weeklyView(activity).getView().findViewById(R.id.btnSave));
        assertEquals("Please choose at least one day", message(latestAlert()));
        assertTrue(alarms().isEmpty());

        // Back leaves the empty editor, so weeklyReminder() can open it again from the stop page.
        activity.onBackPressed();
        idle();
        weeklyReminder(activity);

        // A successful save removes the editor fragment.
        assertNull(weeklyView(activity));
        StopAlert stored = ConstantData.getAlertFromPref(app).get(0);
        assertTrue(stored.isSchedualAlert());
        // Days are stored as Calendar.DAY_OF_WEEK values: Monday is 2 and Wednesday is 4.
        assertEquals(List.of(2, 4), stored.getWeeklySchedualAlertDays());
        // One repeating alarm per chosen day.
        assertEquals(2, alarms().size());
        for (ScheduledAlarm alarm : alarms()) {
            // Each alarm repeats every 7 * INTERVAL_DAY = 604800000 ms, so it fires once a week on
            // its own day.
            assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.interval);
            Calendar fires = Calendar.getInstance();
            fires.setTimeInMillis(alarm.triggerAtTime);
            int day = fires.get(Calendar.DAY_OF_WEEK);
            assertTrue(day == Calendar.MONDAY || day == Calendar.WEDNESDAY);
            assertEquals(7, fires.get(Calendar.HOUR_OF_DAY));
            assertEquals(45, fires.get(Calendar.MINUTE));
            assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
            // Each request code comes from the reminder id and the alarm's day, so two days of one
            // reminder never share a PendingIntent. The edit test relies on these codes to find
            // which day alarms remain.
            assertEquals(ConstantData.getScheduleNotificationID(stored.getCurrentMiliSec(), day), shadowOf(alarm.operation).getRequestCode());
            assertTrue(new JSONObject(alarmJson(alarm)).getBoolean(ConstantData.Key_isSchedual));
        }
    }

    // J14
    @Test
    public void remindersListAndEditAWeeklyOne() throws Exception {
        LandingActivity activity = riverside();
        reminderIn15Minutes(activity);
        // Waits for the one-off reminder's names, so its row shows the route and stop instead of
        // empty text.
        waitFor("the names", () -> !ConstantData.getAlertFromPref(app).get(0).getStopName().isEmpty());
        weeklyReminder(activity);
        // Id of the weekly reminder, the second one stored. The edit below must keep this id.
        String weeklyId = ConstantData.getAlertFromPref(app).get(1).getCurrentMiliSec();

        SwipeMenuListView list = (SwipeMenuListView) reminders(activity).getView().findViewById(R.id.lvShowAlert);
        View once = list.getChildAt(0);
        // One-off rows show route and stop and hide the day strip. Weekly rows show their time in
        // two places and show the days.
        assertEquals("Blue Line - Main St & 1st Ave", text(once.findViewById(R.id.tvShowTime)));
        assertEquals(View.GONE, once.findViewById(R.id.layDays).getVisibility());
        View weekly = list.getChildAt(1);
        assertEquals("Schedule_Alert on 07:45 AM", text(weekly.findViewById(R.id.tvShowTime)));
        assertEquals("at 07:45 AM", text(weekly.findViewById(R.id.tvRouteId)));
        assertEquals(View.VISIBLE, weekly.findViewById(R.id.layDays).getVisibility());

        // EDIT on a one-off reminder is refused with a message instead of opening the editor.
        clickMenu(swipeOpen(list, 0), "EDIT");
        assertEquals("This alert is not schedule alert", message(latestAlert()));
        clickMenu(swipeOpen(list, 1), "EDIT");
        View editor = weeklyView(activity).getView();
        // Monday toggles off and Friday toggles on, turning days 2 and 4 into 4 and 6.
        click(editor.findViewById(R.id.btnMonday));
        click(editor.findViewById(R.id.btnFriday));
        click(editor.findViewById(R.id.btnSave));

        List<StopAlert> stored = ConstantData.getAlertFromPref(app);
        assertEquals(2, stored.size());
        // The edit replaces the reminder at its place, under the same id, and adds no new entry.
        assertEquals(weeklyId, stored.get(1).getCurrentMiliSec());
        assertEquals(List.of(4, 6), stored.get(1).getWeeklySchedualAlertDays());
        List<Integer> codes = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms()) {
            codes.add(shadowOf(alarm.operation).getRequestCode());
        }
        // Three alarms remain: the one-off, Wednesday (day 4) and Friday (day 6). Monday's alarm
        // (day 2) has been cancelled and Friday's added.
        assertEquals(3, codes.size());
        assertTrue(codes.contains(ConstantData.getScheduleNotificationID(weeklyId, 6)));
        assertFalse(codes.contains(ConstantData.getScheduleNotificationID(weeklyId, 2)));
    }

    @Test
    public void deletingRemindersCancelsTheirAlarms() throws Exception {
        LandingActivity activity = riverside();
        reminderIn15Minutes(activity);
        weeklyReminder(activity);
        ShowAlertFrag frag = reminders(activity);
        SwipeMenuListView list = (SwipeMenuListView) frag.getView().findViewById(R.id.lvShowAlert);

        // Deleting the weekly row at position 1 cancels both of its day alarms and leaves only the
        // one-off alarm.
        clickMenu(swipeOpen(list, 1), "DELETE");
        assertEquals(1, alarms().size());
        assertEquals(1, ConstantData.getAlertFromPref(app).size());
        // Deleting the last reminder empties both the store and the alarms, and shows the
        // empty-list text.
        clickMenu(swipeOpen(list, 0), "DELETE");
        assertTrue(alarms().isEmpty());
        assertTrue(ConstantData.getAlertFromPref(app).isEmpty());
        assertEquals(View.VISIBLE, frag.getView().findViewById(R.id.tvNoreminders).getVisibility());
    }

    // J15
    @Test
    public void alarmInTheForegroundOpensTheStopStatusAndVibrates() throws Exception {
        LandingActivity activity = riverside();
        ScheduledAlarm alarm = reminderIn15Minutes(activity);
        // Drains the activities started so far, so the next started activity that is read is the
        // one the alarm opens.
        while (nextStarted() != null) {
            // what the start opened
        }
        // Fires the alarm's PendingIntent directly. inBackground() is not called, so the app
        // counts as in the foreground.
        alarm.operation.send();
        waitFor("the stop status", () -> shadowOf(app).peekNextStartedActivity() != null);

        Intent status = nextStarted();
        assertEquals(StopStatusActivity.class.getName(), status.getComponent().getClassName());
        // KEY_alaramIntentKey carries the arrivals response text and KEY_alaramIntentKeyOfJSON
        // carries the reminder JSON, the same split that stopStatus() builds.
        assertTrue(status.getStringExtra(ConstantData.KEY_alaramIntentKey).contains("\"RouteId\":\"12\""));
        assertEquals("501", new JSONObject(status.getStringExtra(ConstantData.KEY_alaramIntentKeyOfJSON)).getString(ConstantData.KEY_routeStopID));
        // The foreground path vibrates for 2000 ms.
        assertEquals(2000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void alarmInTheBackgroundPostsTheStopWithALinePerRoute() throws Exception {
        ScheduledAlarm alarm = reminderIn15Minutes(riverside());
        inBackground();
        alarm.operation.send();

        Notification reminder = postedReminder();
        assertEquals("Main St & 1st Ave", reminder.extras.getString(Notification.EXTRA_TITLE));
        // The expanded title is a heading followed by one line per route. EXTRA_TEXT repeats the
        // same lines joined by newlines.
        String[] lines = reminder.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString().split("\n");
        assertEquals("Reminder for Main St & 1st Ave", lines[0]);
        assertTrue(lines[1].startsWith("Blue Line - Arriving, "));
        assertTrue(lines[2].startsWith("Red Line - "));
        // The fourth route is shown by its name alone, with no time after it.
        assertEquals("Night Owl", lines[3]);
        assertEquals(String.join("\n", lines), String.valueOf(reminder.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals("Dismiss", reminder.actions[0].title.toString());
    }

    // J16
    @Test
    public void tappingOrDismissingTheReminderOpensTheStopStatus() throws Exception {
        ScheduledAlarm alarm = reminderIn15Minutes(riverside());
        inBackground();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        alarm.operation.send();
        // Tapping the notification clears it and starts the stop status, passing the arrivals
        // response, which is a JSON array.
        postedReminder().contentIntent.send();
        idle();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        Intent status = nextStarted();
        assertEquals(StopStatusActivity.class.getName(), status.getComponent().getClassName());
        assertTrue(status.getStringExtra(ConstantData.KEY_alaramIntentKey).startsWith("[{"));

        // The alarm is fired a second time to get a fresh notification, whose Dismiss action must
        // clear it and open the stop status too.
        alarm.operation.send();
        postedReminder().actions[0].actionIntent.send();
        idle();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertEquals(StopStatusActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // J17
    @Test
    public void stopStatusShowsEachRouteRemovesTheFiredReminderAndSnoozes() throws Exception {
        LandingActivity activity = riverside();
        // Opens the status screen with the live arrivals answer and this reminder's JSON. setup()
        // takes the activity through create, start and resume.
        final StopStatusActivity status = stopStatus(alarmJson(reminderIn15Minutes(activity))).get();

        assertEquals("Reminder for Main St & 1st Ave", text(status.findViewById(R.id.tvReminderFor)));
        ListView routes = (ListView) status.findViewById(R.id.lvStops);
        // Three route rows. The first row lists "Arriving" and then clock times; the third row has
        // no arrival data.
        assertEquals(3, routes.getAdapter().getCount());
        View blue = routes.getAdapter().getView(0, null, routes);
        assertEquals("Blue Line", text(blue.findViewById(R.id.tvRouteTitle)));
        String[] times = text(blue.findViewById(R.id.tvRouteTime)).split(", ");
        assertEquals("Arriving", times[0]);
        assertTrue(times[1].matches("\\d\\d:\\d\\d [AP]M"));
        assertEquals("No info for stop", text(routes.getAdapter().getView(2, null, routes).findViewById(R.id.tvRouteTime)));
        // Opening the status of a fired one-off reminder deletes the reminder and its alarm.
        assertTrue(ConstantData.getAlertFromPref(app).isEmpty());
        assertTrue(alarms().isEmpty());

        // A one-element array, so the anonymous observer can set a flag that the lambdas below
        // read.
        final boolean[] refreshed = {false};
        routes.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshed[0] = true;
            }
        });
        // The first change marks the initial load. The flag is then cleared and the clock advanced
        // 15 s to catch the next, periodic refresh.
        waitFor("the first load", () -> refreshed[0]);
        refreshed[0] = false;
        idleFor(15000);
        waitFor("the refresh 15 s on", () -> refreshed[0]);

        click(status.findViewById(R.id.btnSnooze));
        // Snooze with no minutes typed sets a new alarm at now + 5 * MINUTE = 300000 ms.
        assertEquals(System.currentTimeMillis() + 5 * MINUTE, alarms().get(0).triggerAtTime, 2000);
        AlertDialog thanks = latestAlert();
        assertEquals("Thanks, you will be reminded about this Stop's arrival times at "
                + ConstantData.SelectTimeForStopAlert.format(new Date(alarms().get(0).triggerAtTime)), message(thanks));
        click(thanks.getButton(AlertDialog.BUTTON_POSITIVE));
        // Answering the thanks dialog closes the status screen.
        assertTrue(status.isFinishing());

        SwipeMenuListView list = (SwipeMenuListView) reminders(activity).getView().findViewById(R.id.lvShowAlert);
        // The snooze is listed again as a reminder with its new time, and deleting it cancels the
        // snooze alarm.
        assertEquals("at " + ConstantData.SelectTimeForStopAlert.format(new Date(alarms().get(0).triggerAtTime)),
                text(list.getChildAt(0).findViewById(R.id.tvRouteId)));
        clickMenu(swipeOpen(list, 0), "DELETE");
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void firedWeeklyReminderStaysAndSnoozeTakesTheMinutesTyped() throws Exception {
        LandingActivity activity = riverside();
        weeklyReminder(activity);
        // A fired weekly reminder stays stored, along with both of its day alarms.
        StopStatusActivity status = stopStatus(alarmJson(alarms().get(0))).get();
        assertEquals(1, ConstantData.getAlertFromPref(app).size());
        assertEquals(2, alarms().size());

        EditText minutes = (EditText) status.findViewById(R.id.etCustomTimeForSnooze);
        // 99999999999 is beyond int range and gets the same prompt as missing input; no alarm is
        // added.
        minutes.setText("99999999999");
        click(status.findViewById(R.id.btnSnooze));
        assertEquals("Please enter the minutes to snooze", message(latestAlert()));
        assertEquals(2, alarms().size());
        minutes.setText("12");
        click(status.findViewById(R.id.btnSnooze));
        // Twelve minutes puts the snooze 720000 ms ahead and stores it as a second reminder beside
        // the weekly one.
        assertEquals(System.currentTimeMillis() + 12 * MINUTE, alarms().get(0).triggerAtTime, 2000);
        assertEquals(2, ConstantData.getAlertFromPref(app).size());

        click(status.findViewById(R.id.imgClose));
        assertTrue(status.isFinishing());

        // A second status screen is left with back and destroyed. No countdown log appears over
        // the next 16 s, so its refresh timer stops with the activity.
        ActivityController<StopStatusActivity> left = stopStatus(alarmJson(alarms().get(0)));
        left.get().onBackPressed();
        left.pause().stop().destroy();
        ShadowLog.clear();
        idleFor(16000);
        assertTrue(ShadowLog.getLogsForTag("seconds remaining: ").isEmpty());
    }

    /**
     * Builds the intent that the alarm path delivers: the arrivals answer, fetched now via
     * request(), under KEY_alaramIntentKey, and the reminder JSON under KEY_alaramIntentKeyOfJSON.
     */
    private ActivityController<StopStatusActivity> stopStatus(String alarmJson) throws Exception {
        Intent fired = new Intent(app, StopStatusActivity.class)
                .putExtra(ConstantData.KEY_alaramIntentKey, request("GET", ARRIVALS, null, null))
                .putExtra(ConstantData.KEY_alaramIntentKeyOfJSON, alarmJson);
        return Robolectric.buildActivity(StopStatusActivity.class, fired).setup();
    }
}
