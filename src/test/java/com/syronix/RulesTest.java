/*
 * Checks the app's standalone rules directly, without walking through screens. It covers URL
 * normalising, HTML stripping of menu text and parsing of SOAP topic answers. It also covers
 * message read state, topic name validation, time-ago labels, the stored reminder list, alarm
 * request codes, JSON date reading and the rating prompt. Most tests call static ConstantData
 * helpers and read or write the app's SharedPreferences themselves to set up each state. The
 * rating tests use an activity so that dialogs can be shown and store or web intents started.
 */
package com.syronix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.syronix.common.ConstantData;
import com.syronix.common.Utils;
import com.syronix.service.StopAlert;
import com.syronix.service.Topic;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class RulesTest extends AppRun {
    /**
     * One minute and one day in ms: DAY = 24 * 60 * 60000 = 86400000.
     */
    private static final long MINUTE = 60000, DAY = 24 * 60 * MINUTE;

    /**
     * Builds a Topic that carries only a MessageId, parsed from a minimal TopicMessage element, as
     * input for removeDeletedMsg.
     */
    private static Topic message(String id) throws Exception {
        return Topic.fromDOM(DocumentHelper.parseText("<TopicMessage><MessageId>" + id + "</MessageId></TopicMessage>").getRootElement());
    }

    private SharedPreferences prefs() {
        // The app's own preference file, written directly to put the rating and reminder data into
        // known states.
        return app.getSharedPreferences(ConstantData.PREF_NAME, 0);
    }

    /**
     * A minimal reminder holding just its id, a millisecond string, and its stop name.
     */
    private static StopAlert alert(String currentMiliSec, String stopName) {
        StopAlert alert = new StopAlert();
        alert.setCurrentMiliSec(currentMiliSec);
        alert.setStopName(stopName);
        return alert;
    }

    @Test
    public void agencyAddressesGetWwwAndHttpAsNeeded() {
        assertEquals("http://www.riverside.transit.example/x", ConstantData.GetUrlWithWWWAndHttp("riverside.transit.example/x"));
        assertEquals("http://www.a.example", ConstantData.GetUrlWithWWWAndHttp("www.a.example"));
        assertEquals("http://www.a.example/p", ConstantData.GetUrlWithWWWAndHttp("http://a.example/p"));
        assertEquals("https://www.a.example", ConstantData.GetUrlWithWWWAndHttp("https://a.example"));
        assertEquals("http://www.a.example", ConstantData.GetUrlWithWWWAndHttp("http://www.a.example"));
        assertEquals("http://a.example/p", ConstantData.GetUrlWithOutWWWAddHttp("a.example/p"));
        assertEquals("https://a.example", ConstantData.GetUrlWithOutWWWAddHttp("https://a.example"));
    }

    @Test
    public void menuLinkTextLosesItsHtml() {
        LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).get();
        assertEquals("Rider guide", activity.removeHtml("<b>Rider guide</b>"));
        // &amp; and &nbsp; become spaces, not the characters they stand for. "Fares &amp; passes"
        // keeps the spaces on both sides, so three spaces appear in a row.
        assertEquals("Fares   passes", activity.removeHtml("Fares &amp; passes"));
        assertEquals("Night bus", activity.removeHtml("Night&nbsp;bus"));
    }

    // the SOAP answers of the topic service
    @Test
    public void cleanedAnswersGiveTopicsAndMessagesWithMissingValuesEmpty() throws Exception {
        String answer = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                + "<GetTopicsResponse xmlns=\"http://ServiceContracts.RideSystems.net/2009/06/\">"
                + "<GetTopicsResult xmlns:a=\"http://DataContracts.SmartSync.RideSystems.net/2009/06/\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "<a:Topic><a:Description i:nil=\"true\"/><a:FullTopicUrl>harbor_pier_delays</a:FullTopicUrl>"
                + "<a:TopicId>21</a:TopicId><a:TopicStatusId>2</a:TopicStatusId></a:Topic>"
                + "<a:TopicMessage><a:InsertDateUtc>2026-12-16T09:40:00.000</a:InsertDateUtc>"
                + "<a:Message>Note: due at 10:30</a:Message><a:MessageId>9002</a:MessageId><a:TopicId>21</a:TopicId></a:TopicMessage>"
                + "</GetTopicsResult></GetTopicsResponse></s:Body></s:Envelope>";
        // cleanNamespaces removes the prefixes and namespace declarations, so XPath such as
        // //Topic matches without any namespace setup.
        Document document = new SAXReader().read(new StringReader(Utils.cleanNamespaces(answer)));

        Topic topic = Topic.fromDOM((Element) document.selectNodes("//Topic").get(0));
        // A nil Description, and fields missing from an element, read as empty strings, not null.
        assertEquals("", topic.getDescription());
        assertEquals("harbor_pier_delays", topic.getFullTopicUrl());
        assertEquals("21", topic.getTopicId());
        assertEquals("2", topic.getTopicStatusId());
        assertEquals("", topic.getMessageid());
        Topic message = Topic.fromDOM((Element) document.selectNodes("//TopicMessage").get(0));
        assertEquals("9002", message.getMessageid());
        assertEquals("Note: due at 10:30", message.getMessage());
        assertEquals("2026-12-16T09:40:00.000", message.getInsertdateutc());
        assertEquals("21", message.getTopicId());
        assertEquals("", message.getFullTopicUrl());
    }

    @Test
    public void messageStateKeepsReadAndDeletedAgainstUnread() throws Exception {
        // An agency is selected before any message state is read or written.
        ConstantData.setSelectedAgency(app, agency("Harbor Shuttle"));
        String unread = "" + ConstantData.messageSatus.UNREAD, read = "" + ConstantData.messageSatus.READ,
                deleted = "" + ConstantData.messageSatus.DELETED;
        // An id never stored reads as READ.
        assertEquals(read, ConstantData.getNotificationState(app, "1"));
        ConstantData.setNotificationState(app, "1", unread);
        assertEquals(unread, ConstantData.getNotificationState(app, "1"));
        ConstantData.setNotificationState(app, "1", read);
        // Once READ or DELETED is stored, a later UNREAD write is ignored; UNREAD is the only
        // state that later writes replace.
        ConstantData.setNotificationState(app, "1", unread);
        assertEquals(read, ConstantData.getNotificationState(app, "1"));
        ConstantData.setNotificationState(app, "1", deleted);
        ConstantData.setNotificationState(app, "1", unread);
        assertEquals(deleted, ConstantData.getNotificationState(app, "1"));

        List<Topic> messages = new ArrayList<>(List.of(message("1"), message("2")));
        // Message 1 was set to DELETED above, so removeDeletedMsg drops it and keeps message 2.
        List<Topic> kept = Robolectric.buildActivity(LandingActivity.class).get().removeDeletedMsg(messages);
        assertEquals(1, kept.size());
        assertEquals("2", kept.get(0).getMessageid());
    }

    @Test
    public void topicNamesAreLettersDigitsAndFewMarks() {
        assertTrue(ConstantData.validateTopicName("harbor_pier_delays"));
        // Letters, digits, underscore, hyphen, dot, tilde and % pass. Slash, hash, space and the
        // empty string fail.
        assertTrue(ConstantData.validateTopicName("a-b.c~d%20"));
        assertFalse(ConstantData.validateTopicName("harbor/night#boat"));
        assertFalse(ConstantData.validateTopicName("with space"));
        assertFalse(ConstantData.validateTopicName(""));
    }

    @Test
    public void messageTimesReadAsTimeAgo() {
        SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        server.setTimeZone(TimeZone.getTimeZone("GMT"));
        long now = System.currentTimeMillis();
        // Server times are GMT. A time in the future reads "Just now", 20 s back reads "Less than
        // a minute", and 5 min 1 s back reads "5m ago". Text that does not parse gives "00:00".
        assertEquals("Just now", ConstantData.getNotificationTimeFromServer(server.format(new Date(now + MINUTE))));
        assertEquals("Less than a minute", ConstantData.getNotificationTimeFromServer(server.format(new Date(now - 20000))));
        assertEquals("5m ago", ConstantData.getNotificationTimeFromServer(server.format(new Date(now - 5 * MINUTE - 1000))));
        assertEquals("00:00", ConstantData.getNotificationTimeFromServer("yesterday"));

        SimpleDateFormat feed = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        // Ten days back shows day, month and time. 400 days back shows day, month and two-digit
        // year.
        Date tenDays = new Date(now - 10 * DAY);
        assertEquals(new SimpleDateFormat("d,MMM h:mm a", Locale.US).format(tenDays),
                ConstantData.getNotificationTimeForAnnouncement(feed.format(tenDays)));
        Date longAgo = new Date(now - 400 * DAY);
        assertEquals(new SimpleDateFormat("d,LLL yy", Locale.US).format(longAgo),
                ConstantData.getNotificationTimeForAnnouncement(feed.format(longAgo)));
    }

    @Test
    public void storedRemindersAreAddedReplacedAndRemoved() {
        assertTrue(ConstantData.getAlertFromPref(app).isEmpty());
        // With false the reminder is appended, so Library and then Pier are stored.
        ConstantData.setAlertToPref(app, alert("1797541503123", "Library"), false);
        ConstantData.setAlertToPref(app, alert("1797541509999", "Pier"), false);
        // With true the stored reminder with the same id is replaced, and the new entry ends up
        // last: [Pier, Main St].
        ConstantData.setAlertToPref(app, alert("1797541503123", "Main St"), true);
        List<StopAlert> stored = ConstantData.getAlertFromPref(app);
        assertEquals(2, stored.size());
        assertEquals("Main St", stored.get(1).getStopName());

        StopAlert weekly = alert("1797541500000", "Ferry");
        weekly.setSchedualAlert(true);
        weekly.setWeeklySchedualAlertDays(List.of(2, 6));
        weekly.setFireatmilisecondofday(1797541500000L);
        ConstantData.setAlertToPref(app, weekly, false);
        // Index 0 removes Pier from [Pier, Main St, Ferry]. The weekly Ferry reminder keeps its
        // flag, days and fire time through the round trip.
        ConstantData.removeAlertToPrefSchedule(app, 0);
        stored = ConstantData.getAlertFromPref(app);
        assertEquals(2, stored.size());
        assertEquals("Main St", stored.get(0).getStopName());
        assertTrue(stored.get(1).isSchedualAlert());
        assertEquals(List.of(2, 6), stored.get(1).getWeeklySchedualAlertDays());
        assertEquals(1797541500000L, stored.get(1).getFireatmilisecondofday());

        // Stored text that is not JSON reads as an empty list.
        prefs().edit().putString(ConstantData.SET_ALERT_PREF, "not json").apply();
        assertTrue(ConstantData.getAlertFromPref(app).isEmpty());
    }

    @Test
    public void alarmIdsComeFromTheReminderTimeAndDay() {
        // Both codes are fixed numbers taken from the id's digits, one without a day and one for
        // day 3. An id that is not a number gives 0 for both.
        assertEquals(150312, ConstantData.getNonScheduleNotificationID("1797541503123"));
        assertEquals(1503123, ConstantData.getScheduleNotificationID("1797541503123", 3));
        assertEquals(0, ConstantData.getNonScheduleNotificationID("soon"));
        assertEquals(0, ConstantData.getScheduleNotificationID("soon", 3));
    }

    @Test
    public void arrivalTimesReadFromJsonDates() {
        // The millisecond count inside /Date(...)/ is formatted with timeFormatForStopAlert. Any
        // other text gives "Date issue".
        assertEquals(ConstantData.timeFormatForStopAlert.format(new Date(1797541503123L)),
                ConstantData.getDateFromJsonForNotification("/Date(1797541503123)/"));
        assertEquals("Date issue", ConstantData.getDateFromJsonForNotification("soon"));
    }

    // J18
    @Test
    public void ratingIsAskedAnHourAfterTheFirstLaunchAndRateOpensTheStore() throws Exception {
        // The first launch only records the current time as the rating start, about 2 s in, and
        // shows no dialog.
        open("Riverside Transit");
        idleFor(2100);
        assertEquals(System.currentTimeMillis(), prefs().getLong(ConstantData.Key_RatingDateAndStatus, 0), 5000);
        assertNull(latestAlert());

        // Moving that start 61 minutes back, past the hour, makes the next start show the prompt.
        prefs().edit().putLong(ConstantData.Key_RatingDateAndStatus, System.currentTimeMillis() - 61 * MINUTE).apply();
        start();
        idleFor(2100);
        AlertDialog rate = latestAlert();
        assertEquals("If you enjoy using Example Shuttle, would you like to rate it?", message(rate));
        click(rate.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted().getDataString());
        // After Rate the stored value becomes 1, the same value that No thanks leaves, which stops
        // later prompts.
        assertEquals(1, prefs().getLong(ConstantData.Key_RatingDateAndStatus, 0));
    }

    @Test
    public void ratingWaitsAnHourGoesToTheWebWithoutAStoreAndEndsWithNoThanks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 59 minutes is still under the hour, so no dialog is shown.
        prefs().edit().putLong(ConstantData.Key_RatingDateAndStatus, System.currentTimeMillis() - 59 * MINUTE).apply();
        ConstantData.displayRatingDialog(activity);
        assertNull(latestAlert());

        prefs().edit().putLong(ConstantData.Key_RatingDateAndStatus, System.currentTimeMillis() - 61 * MINUTE).apply();
        String web = "http://play.google.com/store/apps/details?id=" + app.getPackageName();
        // With activity checking on and only a browser resolving the web URL, Rate opens the web
        // address instead of the market link.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        ConstantData.displayRatingDialog(activity);
        click(latestAlert().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(web, shadowOf(app).getNextStartedActivity().getDataString());

        prefs().edit().putLong(ConstantData.Key_RatingDateAndStatus, System.currentTimeMillis() - 61 * MINUTE).apply();
        ConstantData.displayRatingDialog(activity);
        AlertDialog ask = latestAlert();
        // No thanks also stores 1. Asking again adds no dialog, so the latest dialog is still the
        // earlier one.
        click(ask.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(1, prefs().getLong(ConstantData.Key_RatingDateAndStatus, 0));
        ConstantData.displayRatingDialog(activity);
        assertEquals(ask, latestAlert());
    }
}
